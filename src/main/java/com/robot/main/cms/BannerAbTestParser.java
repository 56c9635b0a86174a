/*
 * Parses a banner A/B test payload and keeps its rule in the "APK_TEST_MMODE" preferences file.
 * The payload must be a JSON object with "banner_rule" and "version" strings. The rule is stored
 * upper-cased together with its version, and a later payload replaces it only when its version is
 * higher. Any parse failure is printed and leaves the stored values as they were.
 */
package com.robot.main.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garritix.main.li.helper.utils.EditorUtils;
import com.robot.main.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAbTestParser extends CmsManager {
    
    private Context context;

    public BannerAbTestParser(Context context) {
        super(CmsConfig.cmsEnvKey);
        this.context = context;
    }
    
    @Override
    protected CmsResult parse(String data, boolean cache) {
        try {
            LogUtils.debug("cms", "CmsShareBannerAbTestManager data is " + data);
            JSONObject jsonObject = new JSONObject(data);
            String bannerRule = jsonObject.getString("banner_rule");
            String version = jsonObject.getString("version");
            SharedPreferences prefs = context.getSharedPreferences("APK_TEST_MMODE", Context.MODE_PRIVATE);
            String oldVersion = prefs.getString("banner_test_version", "");
            // store only when the incoming version is newer
            int newVersion = Integer.parseInt(version);
            // Equal versions do not count as newer: with "12" stored, an incoming "12" writes
            // nothing.
            if (TextUtils.isEmpty(oldVersion) || newVersion > Integer.parseInt(oldVersion)) {
                // Versions are compared as integers, so "10" is newer than "9". A non-numeric
                // version stores nothing.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("share_abtest_rule", bannerRule.toUpperCase());
                editor.putString("banner_test_version", version);
                EditorUtils.apply(editor);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // No result object is produced; the stored preferences are the only output.
        return null;
    }
}
