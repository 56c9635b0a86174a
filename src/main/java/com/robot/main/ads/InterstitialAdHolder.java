/*
 * Keeps interstitials from AdMob, Facebook and AppLovin ready and asks its InterstitialListener to
 * show the first one available. The constructor sets up the AdMob interstitial and the AppLovin
 * dialog. load() attaches event listeners and starts the AdMob and Facebook requests.
 * setPosition() or showIfReady() then records a position and picks Facebook, then AdMob, then
 * AppLovin. Event callbacks read the recorded position to choose which report to send, and each
 * close or dismiss notifies the listener and starts loading the next ad from that network.
 */
package com.robot.main.ads;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.garritix.main.li.helper.utils.LibLog;
import com.robot.main.BaseApplication;
import com.robot.main.util.AdReporter;

public class InterstitialAdHolder extends AdSlot {
    private String logTag = InterstitialAdHolder.class.getSimpleName();
    private InterstitialListener listener   ;
    private InterstitialAd fbInterstitial;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;

    private AppLovinInterstitialAdDialog appLovinDialog;
    private AppLovinAd appLovinAd;

    /**
     * From this class, show() gets one non-null ad source, or the dialog and ad together for
     * AppLovin, and returns whether something was shown. onClosed() fires after an AdMob close or
     * a Facebook dismiss.
     */
    public interface InterstitialListener {
        boolean show(com.google.android.gms.ads.InterstitialAd admInterstitial,
                     final InterstitialAd fbInterstitial,
                     AppLovinInterstitialAdDialog appLovinDialog,
                     AppLovinAd loadedAd);

        void onClosed();
    }

    /**
     * The AdMob interstitial and the AppLovin dialog are created once here and reused across
     * load() calls; only the Facebook interstitial is rebuilt in load().
     */
    public InterstitialAdHolder(Context context) {
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        admobInterstitial.setAdUnitId(AdReporter.admobInterstitialUnit);
        appLovinDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before any show, since the AdMob and Facebook ads only become loaded after these
     * requests. Calling it again replaces the AdMob listener and destroys and recreates the
     * Facebook interstitial.
     */
    public void load() {
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AdReporter.reportSimpleEvent(AdReporter.interstLoadSuccAdmob);
                LibLog.e(logTag, " onAdLoaded admob");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // positionLaunchLoading picks the "StartLoading" variant of each event, so that position is
                // counted apart from the others.
                if (position == AdReporter.positionLaunchLoading) {
                    AdReporter.reportSimpleEvent(AdReporter.interstClickAdmobStartLoading);
                } else {
                    AdReporter.reportSimpleEvent(AdReporter.interstClickAdmob);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdReporter.reportAdError(AdReporter.interstLoadErrAdmob, "" + errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (position == AdReporter.positionLaunchLoading) {
                    AdReporter.reportSimpleEvent(AdReporter.interstDisplayAdmobStartLoading);
                } else {
                    AdReporter.reportSimpleEvent(AdReporter.interstDisplayAdmob);
                }
            }

            // The listener is told first. A new request then starts right away so the next show
            // can find a loaded ad, and a load event is reported for each reload.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (listener != null){
                    listener.onClosed();
                }
                admobInterstitial.loadAd(new AdRequest.Builder().build());
                AdReporter.reportSimpleEvent(AdReporter.interstLoadAdmob);
                LibLog.e("inter-admob", " onAdClosed");
            }
        });
        admobInterstitial.loadAd(new AdRequest.Builder().build());
        AdReporter.reportSimpleEvent(AdReporter.interstLoadAdmob);

        if (fbInterstitial != null)
            fbInterstitial.destroy();
        fbInterstitial = new InterstitialAd(BaseApplication.getInstance(), AdReporter.fbInterstitialPlacement);
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (position == AdReporter.positionLaunchLoading) {
                    AdReporter.reportSimpleEvent(AdReporter.interstDisplayFbStartLoading);
                } else {
                    AdReporter.reportSimpleEvent(AdReporter.interstDisplayFb);
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (listener != null)
                    listener.onClosed();
                // Mirrors the AdMob close handling: notify the listener, then reload the same
                // Facebook interstitial object.
                fbInterstitial.loadAd();
                AdReporter.reportSimpleEvent(AdReporter.interstLoadFb);
                LibLog.e("inter-fb", " dissmissed");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (adError == null)
                    return;
                AdReporter.reportAdError(AdReporter.interstLoadErrFb, "" + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LibLog.e(logTag, " onAdLoaded fb");
                AdReporter.reportSimpleEvent(AdReporter.interstLoadSuccFb);
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (position == AdReporter.positionLaunchLoading) {
                    AdReporter.reportSimpleEvent(AdReporter.interstClickFbStartLoading);
                } else {
                    AdReporter.reportSimpleEvent(AdReporter.interstClickFb);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        fbInterstitial.loadAd();
        AdReporter.reportSimpleEvent(AdReporter.interstLoadFb);

        // AppLovin events pass the current position along to the reporter instead of choosing a
        // StartLoading variant here.
        appLovinDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                AdReporter.reportApplovinInterstitial(AdReporter.eventDisplay,null,position);
            }

            @Override
            public void adHidden(AppLovinAd ad) {
            }
        });
        appLovinDialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                AdReporter.reportApplovinInterstitial(AdReporter.eventClick,null,position);
            }
        });
    }

    /**
     * Records the position and at once shows the first loaded ad, discarding the boolean from
     * show(). If no ad is loaded nothing happens, but the position still applies to later
     * callbacks.
     */
    @Override
    public void setPosition(int position) {
        super.setPosition(position);
        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
            if (listener != null)
                listener.show(null, fbInterstitial, null, null);
        } else if (admobInterstitial != null && admobInterstitial.isLoaded()) {
            if (listener != null)
                listener.show(admobInterstitial, null, null, null);
        } else if (appLovinDialog != null && appLovinAd != null) {
            if (listener != null)
                listener.show(null, null, appLovinDialog, appLovinAd);
        }
    }


    /**
     * Calls super.setPosition rather than this.setPosition, because the override would already
     * show an ad and the show below would then run a second time. Returns false when no ad is
     * loaded or no listener is set, since a matched branch without a listener falls through to the
     * last line. Example: Facebook is loaded, a listener is set and show() returns true, so true
     * is returned.
     */
    public boolean showIfReady(int position) {
        super.setPosition(position);
        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
            if (listener != null)
                return listener.show(null, fbInterstitial, null, null);
        } else if (admobInterstitial != null && admobInterstitial.isLoaded()) {
            if (listener != null)
                return listener.show(admobInterstitial, null, null, null);
        } else if (appLovinDialog != null && appLovinAd != null) {
            if (listener != null)
                return listener.show(null, null, appLovinDialog, appLovinAd);
        }
        return false;
    }


    /**
     * Only the Facebook interstitial is destroyed and nulled. The AdMob interstitial and the
     * AppLovin dialog stay, and a later load() creates a new Facebook one.
     */
    public void destroy(){
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
            fbInterstitial = null;
        }
    }
}
