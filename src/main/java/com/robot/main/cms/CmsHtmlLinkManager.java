/*
 * Parses the html-link CMS payload, a JSON object with "html_link" and "version", and saves both
 * to the "APK_TEST_MMODE" preferences when the version is newer. It keeps no result: parse returns
 * null, so registry listeners get null for this key. A missing field raises a JSONException that
 * is only printed.
 */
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
        // The key is copied from CmsConfig now, so an environment set later is not seen.
        super(CmsConfig.htmlLinkKey);
        this.context = context;
    }

    @Override
    protected CmsResult parse(String data, boolean cache) {
        try {
            LogUtils.debug("cms", "CmsHtmlLinkManager data is " + data);
            JSONObject jsonObject = new JSONObject(data);
            String htmlLink = jsonObject.getString("html_link");
            // Android's getString turns a number into text, so "version": 3 is read as "3".
            String version = jsonObject.getString("version");
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("APK_TEST_MMODE", Context.MODE_PRIVATE);
            String oldVersion = sharedPreferences.getString("KEY_TEST_VERSION", "");
            // The link is replaced only when none is stored or the version is strictly higher:
            // stored 3, incoming 3 keeps the old one. A non-numeric version stores nothing.
            int newVersion = Integer.parseInt(version);
            if (TextUtils.isEmpty(oldVersion) || newVersion > Integer.parseInt(oldVersion)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("test_html_link", htmlLink);
                editor.putString("KEY_TEST_VERSION", version);
                EditorUtils.apply(editor);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // The data is only saved to preferences; callers never get a parsed object back from this
        // manager.
        return null;
    }
}
