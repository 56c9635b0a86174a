/*
 * Parses the share-content A/B test payload into the "APK_TEST_MMODE" preferences file.
 * "shareContent_rule", "share_content" and "version" must all be present. The rule is stored
 * upper-cased and the content as given, both with the version, and only when that version is
 * higher than the stored "content_test_version". A failed parse is printed and stores nothing.
 */
package com.robot.main.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garritix.main.li.helper.utils.EditorUtils;
import com.robot.main.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareContentAbTestParser extends CmsManager {

  private Context context;

  public ShareContentAbTestParser(Context context) {
    super(CmsConfig.cmsKey);
    this.context = context;
  }

  @Override protected CmsResult parse(String data, boolean cache) {

    try {
      LogUtils.debug("cms", "CmsShareContentAbtestManaget data is " + data);
      JSONObject jsonObject = new JSONObject(data);
      String contentRule = jsonObject.getString("shareContent_rule");
      String configContent = jsonObject.getString("share_content");
      String version = jsonObject.getString("version");
      SharedPreferences prefs = context.getSharedPreferences("APK_TEST_MMODE", Context.MODE_PRIVATE);
      String oldVersion = prefs.getString("content_test_version", "");
      // store only when the incoming version is newer
      int newVersion = Integer.parseInt(version);
      // With "3" stored, an incoming "4" is written and "3" or "2" is skipped.
      if (TextUtils.isEmpty(oldVersion) || newVersion > Integer.parseInt(oldVersion)) {
        // Versions are compared as integers; a non-numeric version stores nothing.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("share_content_rule", contentRule.toUpperCase());
        editor.putString("content_test_version", version);
        editor.putString("key_share_content", configContent);
        EditorUtils.apply(editor);
      }
    } catch (JSONException | NumberFormatException e) {
      e.printStackTrace();
    }
    // Returns no result; the preferences are the output.
    return null;
  }

}
