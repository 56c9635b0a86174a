/*
 * Sends the coins value given at construction to the "users/coins" path through ApiClient. A
 * successful reply is only logged, and a failure is shown to the user as a short toast.
 */
package com.robot.main.home;

import android.content.Context;
import android.widget.Toast;

import com.robot.main.util.ApiClient;
import com.robot.main.util.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class CoinsSubmitter {
    private Context context;
    private String coins;

    public CoinsSubmitter(Context context, String coins) {
        this.context = context;
        this.coins = coins;
    }


    public void submitCoins() {
        // LinkedHashMap keeps parameters in insertion order.
        HashMap<String, String> params = new LinkedHashMap<>();
        String path = String.format("%s/%s", "users", "coins");
        params.put("coins", coins);
        ApiClient.getInstance(context).request(path, 2, params, new ApiClient.Callback<String>() {
            @Override
            public void onSuccess(String msg) {
                LogUtils.debug("onReqSuccess", "result is " + msg);
            }

            @Override
            public void onFailure(String error) {
                // Uses the constructor's context, which must still be able to show a toast when
                // the reply arrives.
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
