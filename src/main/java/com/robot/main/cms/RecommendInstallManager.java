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
    protected CmsResult parse(String str, boolean z) {
        try {
            LogUtils.debug("cms", "CmsRecomendInstallManager data is " + str);
            JSONObject jSONObject = new JSONObject(str);
            String optString = jSONObject.getString("rule-name");
            String optString2 = jSONObject.getString("version");
            // Same preferences file as CmsHtmlLinkManager, but with different keys.
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("APK_TEST_MMODE", 0);
            String string = sharedPreferences.getString("APP_HOME_RECOMMEND_TEST_CURRENT", "");
            // Replaced only when no version is stored or the new one is strictly higher: stored 2,
            // incoming 5 replaces; 5 again keeps it. A non-numeric version stores nothing.
            int newVersion = Integer.parseInt(optString2);
            if (TextUtils.isEmpty(string) || newVersion > Integer.parseInt(string)) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Stored upper-cased in the default locale, so rule_a is read back as RULE_A.
                edit.putString("APP_HOME_RECOMMEND_TEST_MMODE", optString.toUpperCase());
                edit.putString("APP_HOME_RECOMMEND_TEST_CURRENT", optString2);
                EditorUtils.apply(edit);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }
}
