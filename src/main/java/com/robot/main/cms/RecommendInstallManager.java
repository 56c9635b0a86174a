/*
 * Reads the home-recommend rule from the CMS payload, fields "rule-name" and "version", and when
 * the version is newer saves the upper-cased rule name and the version in the "APK_TEST_MMODE"
 * preferences. That file is shared with the html-link manager, but each keeps its own version key,
 * so the two advance separately. A missing field only prints a JSONException, and parse returns
 * null.
 */
package com.robot.main.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garritix.main.li.helper.utils.EditorUtils;
import com.robot.main.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendInstallManager extends CmsManager {
    private Context context;

    public RecommendInstallManager(Context context) {
        super(CmsConfig.recommendInstallKey);
        this.context = context;
    }

    @Override
    protected CmsResult parse(String data, boolean cache) {
        try {
            LogUtils.debug("cms", "CmsRecomendInstallManager data is " + data);
            JSONObject jsonObject = new JSONObject(data);
            String ruleName = jsonObject.getString("rule-name");
            String version = jsonObject.getString("version");
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("APK_TEST_MMODE", Context.MODE_PRIVATE);
            String oldVersion = sharedPreferences.getString("APP_HOME_RECOMMEND_TEST_CURRENT", "");
            // Replaced only when no version is stored or the new one is strictly higher: stored 2,
            // incoming 5 replaces; 5 again keeps it. A non-numeric version stores nothing.
            int newVersion = Integer.parseInt(version);
            if (TextUtils.isEmpty(oldVersion) || newVersion > Integer.parseInt(oldVersion)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The rule is stored upper-cased, so "abc" is saved as "ABC"; the version is
                // compared through the separate CURRENT key.
                editor.putString("APP_HOME_RECOMMEND_TEST_MMODE", ruleName.toUpperCase());
                editor.putString("APP_HOME_RECOMMEND_TEST_CURRENT", version);
                EditorUtils.apply(editor);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }
}
