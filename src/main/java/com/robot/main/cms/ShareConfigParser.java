/*
 * Copies share-popup settings from an enabled payload into AppPreferences: "app_start_num",
 * "time_interval" and "show_pop_num" from "datas" are stored as integers. No version check is
 * made, so each enabled payload overwrites the previous values.
 */
package com.robot.main.cms;

import android.content.Context;

import com.robot.main.util.AppPreferences;
import com.robot.main.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareConfigParser extends CmsManager {

  private Context context;

  public ShareConfigParser(Context context) {
    super(CmsConfig.adKey);
    this.context = context;
  }

  @Override protected CmsResult parse(String data, boolean cache) {

    try {
      JSONObject object = new JSONObject(data);
      if (object.optBoolean("enable")) {
        JSONObject datas = object.getJSONObject("datas");
        if (datas != null) {
          LogUtils.debug("share", datas.toString());
          // All three values are read before any is stored, so a missing or non-integer field
          // throws and leaves all three untouched.
          int launchAppCount = datas.getInt("app_start_num");
          int sharelaunchTimeInterval = datas.getInt("time_interval");
          int shareCount = datas.getInt("show_pop_num");
          AppPreferences.getInstance().putInt("cloudShareCount", shareCount);
          AppPreferences.getInstance().putInt("cloudSharelaunchAppCount", launchAppCount);
          AppPreferences.getInstance().putInt("cloudShareTimeInterval", sharelaunchTimeInterval);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }
}
