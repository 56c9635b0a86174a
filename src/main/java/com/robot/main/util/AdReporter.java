package com.robot.main.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.applovin.sdk.AppLovinAd;
import com.robot.ui.statistics.ReportService;

/**
 * Ad unit ids, slot positions and the ad events, reported through ReportService.
 */
public class AdReporter {
    // Slot positions: home banner, install dialog secondary slot, launch loading screen (its
    // secondary slot and the interstitial before a launch), home interstitial.
    public static final int positionHomeBanner = 1;
    public static final int positionInstallDialog = 2;
    public static final int positionLaunchLoading = 3;
    public static final int positionHomeInterstitial = 4;

    // AdMob units (Google's public test ids): banner (also the secondary slot), interstitial.
    public static final String admobBannerUnit = "ca-app-pub-3940256099942544/6300978111";
    public static final String admobInterstitialUnit = "ca-app-pub-3940256099942544/1033173712";
    // Facebook placements: banner, interstitial.
    public static final String fbBannerPlacement = "IMG_16_9_APP_INSTALL#000000000000000_000000000000001";
    public static final String fbInterstitialPlacement = "IMG_16_9_APP_INSTALL#000000000000000_000000000000002";

    public static final String bannerLoadFb = "banner_load_fb";
    public static final String bannerLoadSuccFb = "banner_load_succ_fb";
    public static final String bannerLoadErrFb = "banner_load_err_fb";
    public static final String bannerClickFb = "banner_click_fb";
    public static final String bannerDisplayFb = "banner_display_fb";
    public static final String bannerLoadAdmob = "banner_load_admob";
    public static final String bannerLoadSuccAdmob = "banner_load_succ_admob";
    public static final String bannerLoadErrAdmob = "banner_load_err_admob";
    public static final String bannerClickAdmob = "banner_click_admob";
    public static final String bannerDisplayAdmob = "banner_display_admob";

    public static final String interstLoadFb = "interst_load_fb";
    public static final String interstLoadSuccFb = "interst_load_succ_fb";
    public static final String interstLoadErrFb = "interst_load_err_fb";
    public static final String interstClickFb = "interst_click_fb";
    public static final String interstClickFbStartLoading = "interst_click_fb_start_loading";
    public static final String interstDisplayFb = "interst_display_fb";
    public static final String interstDisplayFbStartLoading = "interst_display_fb_start_loading";
    public static final String interstLoadAdmob = "interst_load_admob";
    public static final String interstLoadSuccAdmob = "interst_load_succ_admob";
    public static final String interstLoadErrAdmob = "interst_load_err_admob";
    public static final String interstClickAdmob = "interst_click_admob";
    public static final String interstClickAdmobStartLoading = "interst_click_admob_start_loading";
    public static final String interstDisplayAdmob = "interst_display_admob";
    public static final String interstDisplayAdmobStartLoading = "interst_display_admob_start_loading";

    public static final String secondaryLoadAdmob = "secondary_load_admob";
    public static final String secondaryLoadSuccAdmob = "secondary_load_succ_admob";
    public static final String secondaryLoadErrAdmob = "secondary_load_err_admob";
    public static final String secondaryDisplayAdmob = "secondary_display_admob";

    // AppLovin interstitial events; reportApplovinInterstitial adds the position.
    public static final String eventDisplay = "interst_display_applovin";
    public static final String eventClick = "interst_click_applovin";

    private static final String facebookAdId = "facebook_ad_id";
    private static final Uri attributionIdUri =
            Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");

    public static void reportSimpleEvent(String event) {
        ReportService.reportEvent(event);
    }

    public static void reportAdError(String event, String code) {
        ReportService.reportEvent(event, code);
    }

    /** The ad is the one shown or clicked; the value reported is the slot position. */
    public static void reportApplovinInterstitial(String event, AppLovinAd ad, int position) {
        ReportService.reportEvent(event, String.valueOf(position));
    }

    /**
     * Reports the Facebook attribution (ad) id the Facebook app publishes; nothing when the app is
     * missing.
     */
    public static void reportFacebookAdId(Context context) {
        try (Cursor cursor = context.getContentResolver()
                .query(attributionIdUri, new String[]{"aid"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                ReportService.reportEvent(facebookAdId, cursor.getString(0));
            }
        } catch (Exception e) {
            LogUtils.error("AdReporter", "no facebook attribution id: " + e);
        }
    }
}
