package com.robot.main.util;

import android.content.Context;

import com.robot.ui.statistics.SignatureChecker;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Sends what the user wrote in a feedback dialog to the report server's feedback endpoint. */
public class FeedbackHelper {

    private static final String TAG = "FeedbackHelper";
    private static final OkHttpClient client = new OkHttpClient();

    /** POSTs form tk (the device token), title and content in the background; the outcome is only logged. */
    public static void sendFeedbackWithToken(Context context, String title, String content) {
        FormBody body = new FormBody.Builder()
                .add("tk", SignatureChecker.getToken(context))
                .add("title", title)
                .add("content", content)
                .build();
        Request request = new Request.Builder()
                .url(ServerUrls.resolve("http://report.example/feedback"))
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.debug(TAG, "feedback not sent: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtils.debug(TAG, "feedback answered " + response.code());
                response.close();
            }
        });
    }
}
