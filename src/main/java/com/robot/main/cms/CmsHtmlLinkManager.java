package com.robot.main.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garritix.main.li.helper.utils.EditorUtils;
import com.robot.main.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsHtmlLinkManager extends CmsManager {
    private Context context;

    public CmsHtmlLinkManager(Context context) {
        super(CmsConfig.htmlLinkKey);
        this.context = context;
    }

    @Override
    protected CmsResult parse(String str, boolean z) {
        try {
            LogUtils.debug("cms", "CmsHtmlLinkManager data is " + str);
            JSONObject jSONObject = new JSONObject(str);
            // getString throws when a key is missing, so both fields are required; if either is
            // missing the preferences are left untouched.
            String optString = jSONObject.getString("html_link");
            String optString2 = jSONObject.getString("version");
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("APK_TEST_MMODE", 0);
            String string = sharedPreferences.getString("KEY_TEST_VERSION", "");
            // The link is replaced only when none is stored or the version is strictly higher:
            // stored 3, incoming 3 keeps the old one. A non-numeric version stores nothing.
            int newVersion = Integer.parseInt(optString2);
            if (TextUtils.isEmpty(string) || newVersion > Integer.parseInt(string)) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("test_html_link", optString);
                edit.putString("KEY_TEST_VERSION", optString2);
                EditorUtils.apply(edit);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // Always null; the data lives only in preferences.
        return null;
    }
}
