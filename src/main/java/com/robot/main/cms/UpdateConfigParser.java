/*
 * Parses the app-update payload and hands it to the update check. A single shared instance is
 * built on first request. Its parse reads version, download URL, force flag, show interval, show
 * count and update text from "datas" when "enable" is true, and stores all but the force flag in
 * AppPreferences. It then calls UpdateManager.checkVersion with that flag, and any failure is
 * printed.
 */
package com.robot.main.cms;

import com.robot.main.update.UpdateManager;
import com.robot.main.util.AppPreferences;
import com.robot.main.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateConfigParser extends CmsManager {

  private static UpdateConfigParser instance;

  /**
   * Created lazily on first use, after CmsConfig.setEnvironment (the key is taken then).
   */
  public static UpdateConfigParser getInstance() {
    if (instance == null) {
      // The second null test inside the lock stops two threads that both saw null from each
      // building an instance.
      synchronized (UpdateConfigParser.class) {
        if (instance == null) {
          instance = new UpdateConfigParser();
        }
      }
    }
    return instance;
  }

  private UpdateConfigParser() {
    super(CmsConfig.updateKey);
  }

  @Override protected CmsResult parse(String data, boolean cache) {

    // The update check's Version rejects a version not of the form 1.2.3; such a payload shows
    // nothing.
    try {
      parseUpdate(data);
    } catch (JSONException | IllegalArgumentException e) {
      e.printStackTrace();
    }
    return null;
  }

  private void parseUpdate(String data) throws JSONException {
    JSONObject object = new JSONObject(data);
    LogUtils.error("cms", "parseJsonData == " + data);
    // getBoolean throws JSONException when "enable" is missing, which parse catches.
    if (object.getBoolean("enable")) {
      JSONObject datas = object.getJSONObject("datas");
      if (datas != null) {

        String version = datas.getString("version");
        String url = datas.getString("apk_url");
        boolean isMust = datas.getBoolean("isforce");
        int showTimeSpace = datas.getInt("show_interval");
        int showCount = datas.getInt("show_count");
        String showContent = datas.getString("update_content");

        AppPreferences.getInstance().putString("cms_apk_version", version);
        AppPreferences.getInstance().putString("cms_apk_url", url);
        AppPreferences.getInstance().putInt("update_show_count", showCount);
        AppPreferences.getInstance().putInt("update_show_interval", showTimeSpace);
        AppPreferences.getInstance().putString("cms_update_show_content", showContent);
        // Reached only after every preference above is written, and only when all six fields were
        // read.
        UpdateManager.getInstance().checkVersion(isMust);
      }
    }
  }
}
