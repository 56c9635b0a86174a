/*
 * Parses the recommend-list payload and saves its two package lists to the database. When "enable"
 * is true and "datas".version is higher than the one saved in GlobalPrefs, both arrays go to
 * RecommendDao.saveRecommendPackages, the optional "recommend_count" goes to AppPreferences, and
 * the saved version is advanced. The returned CmsResult has updated true only after such a save,
 * and stays false otherwise.
 */
package com.robot.main.cms;

import android.content.Context;

import com.robot.main.db.RecommendDao;
import com.robot.main.util.AppPreferences;
import com.robot.main.util.GlobalPrefs;
import com.robot.main.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendListParser extends CmsManager {

  private Context context;

  public RecommendListParser(Context context) {
    super(CmsConfig.bannerKey);
    this.context = context;
  }

  @Override protected CmsResult parse(String data, boolean cache) {
    CmsResult result = new CmsResult();
    try {
      parseRecommendList(data, result);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  private void parseRecommendList(String data, CmsResult result) throws JSONException {
    JSONObject object = new JSONObject(data);
    if (object.optBoolean("enable", false)) {
      // A missing "datas" object throws JSONException, which parse catches, returning the result
      // with updated still false.
      JSONObject datas = object.getJSONObject("datas");
      if (datas != null) {

        int version = datas.getInt("version");

        // The default -1 lets any version of 0 or more through on first run; with 5 saved, an
        // incoming 5 or 4 returns early and an incoming 6 is stored.
        if (GlobalPrefs.getIntOrDefault(context, "recommend_list_version", -1) >= version) {
          result.updated = false;
          return;
        }

        // A missing array leaves an empty list, which saveRecommendPackages turns into no rows of
        // that type.
        List<String> freqList = new ArrayList<String>();
        if (datas.has("recommend_list")) {
          JSONArray jsonArray = datas.getJSONArray("recommend_list");
          for (int i = 0; i < jsonArray.length(); i++) {
            freqList.add(jsonArray.getString(i));
          }
        }

        List<String> otherList = new ArrayList<String>();
        if (datas.has("other_recommend_list")) {
          JSONArray jsonArray = datas.getJSONArray("other_recommend_list");
          for (int i = 0; i < jsonArray.length(); i++) {
            otherList.add(jsonArray.getString(i));
          }
        }

        if (datas.has("recommend_count")) {
          String value = datas.getString("recommend_count");
          AppPreferences.getInstance().putString("RECOMMEND_SHOW_COUNT", value);
        }
        LogUtils.error("cms", "thread name:" + Thread.currentThread().getName());

        RecommendDao.saveRecommendPackages(context, freqList, otherList, version);
        // The new version is recorded only once the package lists are saved, so a payload that
        // fails above is taken again when it comes back.
        GlobalPrefs.putInt(context, "recommend_list_version", version);

        LogUtils.error("cms",
            " freq pkg map size : " + RecommendDao.loadRecommendPackages(context, "freq").size());
        LogUtils.error("cms",
            " other pkg map size : " + RecommendDao.loadRecommendPackages(context, "other").size());

        result.updated = true;
      }
    }
  }
}
