/*
 * Reads the Facebook-login CMS payload and, when "enable" is true, saves the package names in
 * datas.facebook_login_list together with datas.version through RecommendDao. A missing "enable"
 * counts as false. A missing datas object or version stops parsing with a JSONException that is
 * only printed, and if the list key is absent nothing is saved. parse always returns null.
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

public class FacebookLoginManager extends CmsManager {
    private Context context;

    public FacebookLoginManager(Context context) {
        super(CmsConfig.facebookLoginKey);
        this.context = context;
    }

    @Override
    protected CmsResult parse(String data, boolean cache) {
        try {
            LogUtils.debug("cms", "needfacebook data is == " + data);
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.optBoolean("enable", false)) {
                JSONObject datas = jsonObject.getJSONObject("datas");
                if (datas != null) {
                    // Version is read before the list, so a payload without it saves nothing even
                    // when the list is present.
                    int version = datas.getInt("version");
                    List packageList = new ArrayList<>();
                    if (datas.has("facebook_login_list")) {
                        JSONArray jsonArray = datas.getJSONArray("facebook_login_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A non-string element such as 42 is converted to "42" by getString.
                            packageList.add(jsonArray.getString(i));
                        }
                        // An empty list is still saved with its version.
                        RecommendDao.saveFbLoginPackages(this.context, packageList, version);
                        LogUtils.debug("cms", "needfacebook_login size is " + packageList.size());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
