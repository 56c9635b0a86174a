/*
 * Handles the Google Play login payload the same way: when "enable" is true, datas.gp_login_list
 * and datas.version go to RecommendDao. A missing "enable" counts as false. A missing datas object
 * or version is printed as a JSONException and ends parsing, and an absent list saves nothing. The
 * method returns null in every case.
 */
package com.robot.main.cms;

import android.content.Context;

import com.robot.main.db.RecommendDao;
import com.robot.main.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpLoginManager extends CmsManager {
    private Context context;

    public GpLoginManager(Context context) {
        super(CmsConfig.gpLoginKey);
        this.context = context;
    }

    @Override
    protected CmsResult parse(String data, boolean cache) {
        try {
            LogUtils.debug("cms", "needGplogin data is ==" + data);
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.optBoolean("enable", false)) {
                JSONObject datas = jsonObject.getJSONObject("datas");
                if (datas != null) {
                    // Read first, so a missing version saves nothing even when the list exists.
                    int version = datas.getInt("version");
                    List packageList = new ArrayList<>();
                    if (datas.has("gp_login_list")) {
                        JSONArray jsonArray = datas.getJSONArray("gp_login_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            packageList.add(jsonArray.getString(i));
                        }
                        // An empty array still saves its version along with an empty list.
                        RecommendDao.saveGpLoginPackages(this.context, packageList, version);
                        LogUtils.debug("cms", "needGPLogin size is " + packageList.size());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
