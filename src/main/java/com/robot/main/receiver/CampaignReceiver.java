/*
 * Turns the referrer extra of an incoming broadcast into an install_referrer report. The extra is
 * URL-decoded and split into key=value pairs. If any pair has the key utm_source, the whole
 * decoded string is reported as r; otherwise r is empty, and the current time goes in r_t. A
 * missing extra still reports, with an empty r, while a decoding failure ends the call before any
 * report.
 */
package com.robot.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.robot.main.util.TraceHelper;
import com.robot.main.util.LogUtils;
import com.robot.ui.statistics.ReportService;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Receives tracking information about campaign referral info
 */
public class CampaignReceiver extends BroadcastReceiver {

    private static final String TAG = "CampaignReceiver";

    private static final String REFERRER_KEY = "referrer";
    private static final String CAMPAIGN_PREFIX = "campaign_";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.info(TAG, "onReceive intent = " + intent);
        String referrer = intent.getStringExtra(REFERRER_KEY);
        String af_media_source = "";
        if (null != referrer) {
            try {
                // The one-argument decode uses the platform default charset and throws
                // IllegalArgumentException on a % that is not followed by two hex digits, which
                // returns before reporting.
                referrer = URLDecoder.decode(referrer);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            String[] params = referrer.split("&");
            for (String param : params) {
                // A pair counts only when it splits into exactly two parts. utm_source=a=b gives
                // three parts and utm_source= gives one, since split drops trailing empty strings,
                // so both are skipped. For utm_source=google&utm_medium=cpc the first pair matches
                // and the full string is kept.
                String[] af_confs = param.split("=");
                if (null != af_confs && af_confs.length == 2) {
                    if (af_confs[0].equals("utm_source")) {
                        af_media_source = referrer;
                        break;
                    }
                }
            }
            LogUtils.info(TAG, "referrer = " + referrer);
        }
        long af_referrerTime = System.currentTimeMillis();
        try {
            final JSONObject referrer_log = new JSONObject();
            referrer_log.put("r", af_media_source);
            referrer_log.put("r_t", af_referrerTime);
            ReportService.reportEvent("install_referrer", referrer_log);
            // The trace uses referrer itself, so a missing extra produces install_referrer-null.
            TraceHelper.trace("install_referrer-" + referrer);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
