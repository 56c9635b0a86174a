package com.robot.main.cms;

import android.content.Context;

import com.robot.main.util.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class RateConfigManager extends CmsManager {
	Context context;

	public RateConfigManager(Context context) {
		super(CmsConfig.rateKey);
		this.context = context;

	}

	private void parseRateConfig(String str) throws JSONException {
		JSONObject jSONObject = new JSONObject(str);

		// All three ints are read before any is stored, so one missing field leaves all three
		// preferences unchanged.
		if (jSONObject.optBoolean("enable", false)) {
			JSONObject optJSONObject = jSONObject.getJSONObject("datas");
			if (optJSONObject != null) {
				int optInt = optJSONObject.getInt("app_start_num");
				int optInt2 = optJSONObject.getInt("time_interval");
				int optInt3 = optJSONObject.getInt("rate_pop_num");
				// The stored names differ from the JSON ones: rate_pop_num goes to cloudrateCount,
				// and app_start_num to cloudlaunchAppCount.
				AppPreferences.getInstance().putInt("cloudrateCount", optInt3);
				AppPreferences.getInstance().putInt("cloudlaunchAppCount", optInt);
				AppPreferences.getInstance().putInt("cloudTimeInterval", optInt2);
			}
		}
	}

	@Override
	protected CmsResult parse(String str, boolean z) {
		try {
			parseRateConfig(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
