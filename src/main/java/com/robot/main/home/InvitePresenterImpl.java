/*
 * Loads the user's invite code and invite levels from the server for a view and keeps them in the
 * "global_config" shared preferences. The view hands over its activity, then drives loading
 * through attach or the two reload methods. Each of these starts an asynchronous request whose
 * callback parses the JSON, updates the view and stores values. The levels callback compares the
 * new level with the one stored by the previous load to decide on a success toast, so the stored
 * "current_level" is state shared across loads.
 */
package com.robot.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.robot.main.home.models.InviteLevels;
import com.robot.main.util.ApiClient;
import com.robot.main.util.LogUtils;
import com.robot.main.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class InvitePresenterImpl implements InviteContract.Presenter {
    private Activity activity;
    private InviteContract.View view;

    /**
     * The activity returned by view.attach() is used for every request, toast and preference
     * access, so it must be available when the constructor runs.
     */
    public InvitePresenterImpl(InviteContract.View view) {
        this.view = view;
        this.activity = view.attach();
        // Registers this object with the view, which then drives it through attach,
        // reloadInviteCode and reloadInviteLevels.
        view.render(this);
    }


    @Override
    public void reloadInviteCode() {
        fetchInviteCode();
    }


    @Override
    public void reloadInviteLevels() {
        fetchInviteLevels();
    }

    @Override
    public void attach() {
        // Starts both loads; later, each reload method refreshes just one of them.
        fetchAll();
    }

    @Override
    public void detach() {

    }

    private void fetchAll() {
        fetchInviteCode();
        fetchInviteLevels();
    }


    /**
     * fetch the invite code from server
     */
    private void fetchInviteCode() {
        HashMap<String, String> params = new HashMap<>();
        // Builds the relative path users/vcodes. params stays empty, so the request carries no
        // extra fields.
        String path = String.format("%s/%s", "users", "vcodes");

        ApiClient.getInstance(activity).request(path, 0, params, new ApiClient.Callback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.debug("onReqSuccess", "result is " + result);
                final JSONObject object = JSONObject.parseObject(result);
                JSONObject dataObj = JSONObject.parseObject(object.getString("data"));

                final String vCode = dataObj.getString("vcode");//##邀请码
                // Only a non-empty code reaches the view and replaces the stored invite_code.
                // commit writes synchronously.
                if (!TextUtils.isEmpty(vCode)) {
                    view.onInviteCode(vCode);
                    activity.getSharedPreferences("global_config", Context.MODE_PRIVATE).edit()
                            .putString("invite_code", vCode).commit();
                }
            }

            // A failed code request leaves the view and the stored code unchanged.
            @Override
            public void onFailure(String errorMessage) {
            }
        });
    }

    /**
     * fetch the levels from server
     */
    private void fetchInviteLevels() {
        HashMap<String, String> params = new HashMap<>();
        String path = String.format("%s/%s", "users", "levels");

        // Read once here and captured by the callback for all its later reads and writes.
        final SharedPreferences prefs = activity.getSharedPreferences("global_config", Context.MODE_PRIVATE);

        ApiClient.getInstance(activity).request(path, 0, params, new ApiClient.Callback<String>() {

            @Override
            public void onSuccess(String result) {
                // Called on every successful response, before parsing, whatever the body contains.
                view.onRetry();

                LogUtils.debug("onReqSuccess", "result is " + result);

                final JSONObject object = JSONObject.parseObject(result);
                String data = object.getString("data");
                LogUtils.debug("InvitePresenterImpl", "data is == " + data);

                InviteLevels inviteLevels = new InviteLevels();

                // Stays empty if parsing fails; then no toast shows and "current_level" keeps the
                // stored level.
                String currentLevel = "";
                try {
                    org.json.JSONObject obj = new org.json.JSONObject(data);

                    currentLevel = obj.getString("current");

                    inviteLevels.setCurrent(currentLevel);

                    List<InviteLevels.InviteLevel> levels = new ArrayList<>();

                    String maxCoinCount = "";
                    JSONArray array = obj.getJSONArray("levels");
                    for (int i = 0; i < array.length(); i++) {
                        InviteLevels.InviteLevel level = new InviteLevels.InviteLevel();
                        org.json.JSONObject object1 = array.getJSONObject(i);

                        level.setName(object1.getString("level"));
                        level.setReward(object1.getString("minCount"));
                        // reward holds the level's minCount and description holds its maxCoins.
                        level.setDescription(object1.getString("maxCoins"));

                        levels.add(level);

                        // Ends as the last level's maxCoins. Levels with maxCoins 10 then 50 store
                        // 50, and an empty array stores an empty string.
                        maxCoinCount = object1.getString("maxCoins");
                    }

                    // Reached only if every level parsed, so a parse error keeps the previously
                    // stored max_coin_count.
                    prefs.edit().putString("max_coin_count", maxCoinCount).commit();
                    inviteLevels.setLevels(levels);

                } catch (JSONException e) {
                    // After an error the view still receives inviteLevels, possibly with current
                    // set but levels never set.
                    e.printStackTrace();
                }

                //若等级升级提示交友成功
                String current = prefs.getString("current_level", "");
                // Compares against the level stored by the previous load, so this runs before
                // onLevelsLoaded overwrites it. No toast appears on the first load, when nothing is
                // stored yet.
                if (!TextUtils.isEmpty(current) && !TextUtils.isEmpty(currentLevel) && !currentLevel.equals(current)) {
                    ToastUtils.showToast(activity, "邀请好友成功");
                }

                // 通知界面等级信息加载完毕
                view.onLevelsLoaded(inviteLevels);

                // Example: stored 2 and loaded 3 shows the toast above and then stores 3. Stored
                // empty and loaded 1 shows nothing and stores 1.
                if (!TextUtils.isEmpty(currentLevel)) {
                    prefs.edit().putString("current_level", currentLevel).commit();
                }

                // 数据存入sp里面
                prefs.edit().putString("sp_result_level", result).commit();

            }

            @Override
            public void onFailure(String errorMessage) {
                // On failure the view shows its network error before the message is shown.
                view.showNetworkError();
                ToastUtils.showToast(activity, errorMessage);
            }
        });
    }
}
