/*
 * Loads a Facebook banner and an AdMob banner side by side and, when a position is set, hands one
 * of them to the BannerListener for display. load() destroys any previous pair and builds new
 * ones. It then attaches listeners that report load, error and click events and mark a loaded view
 * with a tag, and starts both requests. setPosition() must follow load(). It prefers the Facebook
 * view only once that view has loaded, otherwise gives the AdMob view, and reports a display event
 * only when the view it hands over carries the loaded tag.
 */
package com.robot.main.ads;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.garritix.main.li.helper.utils.LibLog;
import com.robot.main.BaseApplication;
import com.robot.main.R;
import com.robot.main.util.AdReporter;

public class BannerAd extends AdSlot {
    private String logTag = BannerAd.class.getSimpleName();
    private BannerListener listener                     ;
    private AdView         fbBanner                     ;
    private com.google.android.gms.ads.AdView admobBanner;

    /**
     * Set to the ad passed to onAdLoaded. setPosition compares it by reference with fbBanner, so a
     * banner replaced by a later load() no longer counts as loaded.
     */
    private Ad              fbLoadedAd                  ;

    public interface BannerListener {
        void addView(View view);
    }

    /**
     * The context argument is unused; both banners are built with the application instance.
     */
    public BannerAd(Context context) {
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (fbBanner != null)
            fbBanner.destroy();
        fbBanner = createFbBanner();
        fbBanner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A null error is ignored, with nothing logged or reported.
                if (adError == null)
                    return;

                LibLog.e(logTag, "fb onError " + adError.getErrorMessage());
                AdReporter.reportAdError(AdReporter.bannerLoadErrFb, "" + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LibLog.e(logTag, "fb onAdLoaded");
                AdReporter.reportSimpleEvent(AdReporter.bannerLoadSuccFb);
                fbLoadedAd = ad;
                // setPosition reads this tag to decide whether a display event is counted.
                fbBanner.setTag(R.id.ad_loaded_tag_id,true);
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdReporter.reportSimpleEvent(AdReporter.bannerClickFb);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LibLog.e(logTag, "fb onLoggingImpression");
            }
        });
        LibLog.e(logTag, "fb start load");
        fbBanner.loadAd();
        AdReporter.reportSimpleEvent(AdReporter.bannerLoadFb);

        // As with the Facebook view, the previous AdMob view is destroyed before a new one
        // replaces it.
        if (admobBanner != null)
            admobBanner.destroy();
        admobBanner = new com.google.android.gms.ads.AdView(BaseApplication.getInstance());
        admobBanner.setAdSize(AdSize.BANNER);
        admobBanner.setAdUnitId(AdReporter.admobBannerUnit);

        AdRequest request = new AdRequest.Builder().build();
        admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                LibLog.e(logTag, "admob onAdLoaded " + admobBanner);
                AdReporter.reportSimpleEvent(AdReporter.bannerLoadSuccAdmob);
                admobBanner.setTag(R.id.ad_loaded_tag_id,true);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AdReporter.reportSimpleEvent(AdReporter.bannerClickAdmob);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdReporter.reportAdError(AdReporter.bannerLoadErrAdmob, "" + errorCode);
            }
        });
        LibLog.e(logTag, "admob start load");
        admobBanner.loadAd(request);
        AdReporter.reportSimpleEvent(AdReporter.bannerLoadAdmob);

    }

    /**
     * The AdMob view is handed over even if it has not loaded yet; only its display event waits
     * for the loaded tag. With no listener, or before load(), nothing is added.
     */
    @Override
    public void setPosition(int position) {
        super.setPosition(position);
        // the Facebook banner is used once it has loaded, otherwise the AdMob banner
        if (fbBanner != null && fbBanner == fbLoadedAd) {
            if (listener != null){
                listener.addView(fbBanner);
                Object obj = fbBanner.getTag(R.id.ad_loaded_tag_id);
                if (obj instanceof Boolean && (boolean)obj){//only report the ad is loaded.
                    AdReporter.reportSimpleEvent(AdReporter.bannerDisplayFb);
                }
            }
        } else {
            if (admobBanner != null) {
                if (listener != null){
                    listener.addView(admobBanner);
                    Object obj = admobBanner.getTag(R.id.ad_loaded_tag_id);
                    if (obj instanceof Boolean && (boolean)obj) {
                        AdReporter.reportSimpleEvent(AdReporter.bannerDisplayAdmob);
                    }
                }
            }
        }
    }

    private AdView createFbBanner() {
        return new AdView(BaseApplication.getInstance(), AdReporter.fbBannerPlacement, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
    }

    /**
     * Destroys and nulls both views so a later load() builds fresh ones; views already added to a
     * container are not removed here.
     */
    public void destroy(){
        if (fbBanner != null){
            fbBanner.destroy();
            fbBanner = null;
        }
        if (admobBanner != null){
            admobBanner.destroy();
            admobBanner = null;
        }
    }
}
