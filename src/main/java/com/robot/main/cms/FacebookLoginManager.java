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
    protected CmsResult parse(String str, boolean z) {
        try {
            LogUtils.debug("cms", "needfacebook data is == " + str);
            JSONObject jSONObject = new JSONObject(str);
            // Nothing is saved unless enable is true; a missing enable counts as false.
            if (jSONObject.optBoolean("enable", false)) {
                // getJSONObject throws when datas is missing, which ends in the catch with nothing
                // saved.
                JSONObject optJSONObject = jSONObject.getJSONObject("datas");
                if (optJSONObject != null) {
                    // version is required and is stored along with the list.
                    int optInt = optJSONObject.getInt("version");
                    List arrayList = new ArrayList<>();
                    // Without the list key nothing is saved; an empty list is still saved with its
                    // version.
                    if (optJSONObject.has("facebook_login_list")) {
                        JSONArray jSONArray = optJSONObject.getJSONArray("facebook_login_list");
                        for (int i = 0; i < jSONArray.length(); i++) {
                            arrayList.add(jSONArray.getString(i));
                        }
                        RecommendDao.saveFbLoginPackages(this.context, arrayList, optInt);
                        LogUtils.debug("cms", "needfacebook_login size is " + arrayList.size());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always null; the list is kept through RecommendDao.
        return null;
    }
}
