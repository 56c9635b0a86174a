/*
 * On each broadcast, sends an alive report, logs it, and reports the user level read from the
 * global_config preferences as the statue field of a statue_sucess_invite_friend event.
 */
package com.robot.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.robot.main.util.LogUtils;
import com.robot.ui.statistics.ReportService;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportAliveReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        ReportService.reportAlive();

        LogUtils.debug("ReportAliveReceiver", " alive.....");

        reportCurrentLevel(context);

    }

    private void reportCurrentLevel(Context context) {
        String current_level = context.getSharedPreferences("global_config", Context.MODE_PRIVATE).getString("current_level", "");
        // L1, L2 and L3 map to 1, 2 and 3. An empty, missing or other value, such as L4, keeps the
        // default 1.
        String user_level = "1";
        if (current_level.equals("L1")) {
            user_level = "1";
        } else if (current_level.equals("L2")) {
            user_level = "2";
        } else if (current_level.equals("L3")) {
            user_level = "3";
        }

        JSONObject level_params = new JSONObject();
        try {
            level_params.put("statue", user_level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even when put failed, in which case the event carries an empty object.
        ReportService.reportEvent("statue_sucess_invite_friend", level_params);
    }
}
