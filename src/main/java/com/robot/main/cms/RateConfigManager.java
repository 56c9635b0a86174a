/*
 * Copies the rate-prompt thresholds from the CMS payload into AppPreferences when "enable" is
 * true; a missing or false flag writes nothing.
 */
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

	private void parseRateConfig(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);

		if (jsonObject.optBoolean("enable", false)) {
			JSONObject datas = jsonObject.getJSONObject("datas");
			if (datas != null) {
				// All three numbers are read before any write, so one missing field leaves all
				// three stored values unchanged.
				int launchAppCount = datas.getInt("app_start_num");
				int timeInterval = datas.getInt("time_interval");
				int rateCount = datas.getInt("rate_pop_num");
				AppPreferences.getInstance().putInt("cloudrateCount", rateCount);
				AppPreferences.getInstance().putInt("cloudlaunchAppCount", launchAppCount);
				AppPreferences.getInstance().putInt("cloudTimeInterval", timeInterval);
			}
		}
	}

	@Override
	protected CmsResult parse(String data, boolean cache) {
		try {
			parseRateConfig(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Values live only in AppPreferences; no result object is returned.
		return null;
	}

}
