package com.robot.main.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.robot.main.R;
import com.robot.main.util.AdReporter;

/**
 * The secondary ad slot (the native_content container of the launch loading screen and the install
 * dialog): an AdMob view, given to the listener when a position is set, and only once it has loaded,
 * so on no fill the container stays empty.
 */
public class PlacementAd extends AdSlot {
    private final Context context;
    private PlacementListener listener;
    private AdView adView;

    public interface PlacementListener {
        void addSecondaryView(View view);
    }

    public PlacementAd(Context context) {
        this.context = context;
    }

    public void setListener(PlacementListener listener) {
        this.listener = listener;
    }

    /** Each load() replaces the previous view. */
    public void load() {
        if (adView != null)
            adView.destroy();
        final AdView view = new AdView(context);
        adView = view;
        view.setAdSize(AdSize.BANNER);
        view.setAdUnitId(AdReporter.admobBannerUnit);
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AdReporter.reportSimpleEvent(AdReporter.secondaryLoadSuccAdmob);
                view.setTag(R.id.ad_loaded_tag_id, true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdReporter.reportAdError(AdReporter.secondaryLoadErrAdmob, "" + errorCode);
            }
        });
        view.loadAd(new AdRequest.Builder().build());
        AdReporter.reportSimpleEvent(AdReporter.secondaryLoadAdmob);
    }

    @Override
    public void setPosition(int position) {
        super.setPosition(position);
        if (adView != null && listener != null && adView.getTag(R.id.ad_loaded_tag_id) != null) {
            listener.addSecondaryView(adView);
            AdReporter.reportSimpleEvent(AdReporter.secondaryDisplayAdmob);
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
