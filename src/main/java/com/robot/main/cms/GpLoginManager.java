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
    protected CmsResult parse(String str, boolean z) {
        try {
            LogUtils.debug("cms", "needGplogin data is ==" + str);
            JSONObject jSONObject = new JSONObject(str);
            // A missing or false enable skips saving entirely.
            if (jSONObject.optBoolean("enable", false)) {
                // A missing datas throws JSONException and ends in the catch with nothing saved.
                JSONObject optJSONObject = jSONObject.getJSONObject("datas");
                if (optJSONObject != null) {
                    int optInt = optJSONObject.getInt("version");
                    List arrayList = new ArrayList<>();
                    // Only a present list is saved, even an empty one, together with version.
                    if (optJSONObject.has("gp_login_list")) {
                        JSONArray jSONArray = optJSONObject.getJSONArray("gp_login_list");
                        for (int i = 0; i < jSONArray.length(); i++) {
                            arrayList.add(jSONArray.getString(i));
                        }
                        RecommendDao.saveGpLoginPackages(this.context, arrayList, optInt);
                        LogUtils.debug("cms", "needGPLogin size is " + arrayList.size());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always null; the packages are kept through RecommendDao.
        return null;
    }
}
