/*
 * Asks a URL-shortening service for a short form of a long URL. shortenUrl queues a task on
 * AppExecutor. That task POSTs a JSON body holding the URL, with a token header, reads the whole
 * reply and reports through the callback. The callback gets the short URL when the reply's Code is
 * "0" and its ShortUrl is non-empty, otherwise the reply's ErrMsg or the exception text. The
 * callback runs on whichever thread runs that task, not necessarily the caller's.
 */
package com.robot.main.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import com.robot.main.cms.AppExecutor;

public class DwzUtils {

    private static String TAG = "DwzUtils";

    private static DwzUtils instance;

    public static DwzUtils getInstance() {
        if (instance == null) {
            instance = new DwzUtils();
        }
        return instance;
    }

    final String url = ServerUrls.resolve("https://dwz.cn/admin/v2/create");

    final String token = "YOUR_DWZ_TOKEN";

    public  interface ShortUrlCallback {
         void onSuccess(String shortUrl);

         void onError(String error);
    }

    public void shortenUrl(final String longUrl, final ShortUrlCallback shortUrlCallback) {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "longurl is " + longUrl);
                // JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes
                // inside the URL, so the URL cannot break the JSON body.
                String str = "{\"url\":" + JSONObject.quote(longUrl) + "}";

                try {
                    URL requestUrl = new URL(url);
                    HttpURLConnection hc = (HttpURLConnection) requestUrl.openConnection();
                    hc.setDoOutput(true);
                    hc.setDoInput(true);
                    hc.setUseCaches(false);
                    hc.setInstanceFollowRedirects(true);
                    hc.setRequestMethod("POST");
                    hc.setRequestProperty("Content-Type", "application/json");
                    hc.setRequestProperty("Token", token);
                    // Every request property is set before connect, because headers cannot be
                    // changed once the connection is open.
                    hc.connect();
                    OutputStreamWriter writer = new OutputStreamWriter(hc.getOutputStream(), "UTF-8");
                    writer.append(str);
                    writer.flush();
                    writer.close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(hc
                            .getInputStream(), "UTF-8"));
                    String line = null;
                    String res = "";
                    // Lines are joined without separators. JSON treats newlines between tokens as
                    // insignificant and forbids raw newlines inside strings, so the parse is
                    // unaffected.
                    while ((line = reader.readLine()) != null) {
                        res += line;
                    }
                    reader.close();
                    LogUtils.debug(TAG, "res is " + res);
                    try {
                        JSONObject resultJson = new JSONObject(res);
                        // optString returns an empty string for a missing key. A reply without
                        // Code or ShortUrl therefore goes to onError, possibly with an empty
                        // message.
                        String code = resultJson.optString("Code");
                        String shortUrl = resultJson.optString("ShortUrl");
                        String errMsg = resultJson.optString("ErrMsg");

                        if ("0".equals(code) && !TextUtils.isEmpty(shortUrl)) {
                            shortUrlCallback.onSuccess(shortUrl);

                        } else {
                            shortUrlCallback.onError(errMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        shortUrlCallback.onError(e.toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    shortUrlCallback.onError(e.toString());
                }
            }
        });
    }
}
