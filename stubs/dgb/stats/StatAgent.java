/*
 * Stands in for the stats SDK dgb.stats.StatAgent (not served): each report goes, off the main thread, as one
 * JSON object {"type": "start" | "alive" | "event", "key", "value" (text or object), "pkg", "ts"} in a POST
 * to Config.reportUrl + "/api/data" (the local server's report endpoint, localserver.LocalServer).
 */
package dgb.stats;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatAgent {
    private static final String TAG = "StatAgent";
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stat-agent");
        t.setDaemon(true);
        return t;
    });
    private static volatile Config config;

    public static class Config {
        public Context context;
        public boolean debug;
        public String env;
        public String reportUrl;
        public String cmsUrl;
        public boolean enabled;
    }

    public static void init(Config config) {
        StatAgent.config = config;
    }

    /** The config given to init, or null before it (the SDK's CMS part reads cmsUrl from it). */
    public static Config getConfig() {
        return config;
    }

    public static void reportStart(Context context) {
        send(context, "start", null, null);
    }

    public static void reportAlive(Context context) {
        send(context, "alive", null, null);
    }

    public static void reportEvent(Context context, String key, String value) {
        send(context, "event", key, value);
    }

    public static void reportEvent(Context context, String key, JSONObject value) {
        send(context, "event", key, value);
    }

    private static void send(Context context, String type, String key, Object value) {
        final Config c = config;
        if (c == null || !c.enabled) {
            return;
        }
        final String body;
        try {
            body = new JSONObject().put("type", type).put("key", key).put("value", value)
                    .put("pkg", context.getPackageName()).put("ts", System.currentTimeMillis()).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        SENDER.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(c.reportUrl + "/api/data").openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() != 200) {
                    Log.w(TAG, "report " + key + " answered " + connection.getResponseCode());
                }
                connection.disconnect();
            } catch (Exception e) {
                Log.w(TAG, "report " + key + " not sent: " + e);
            }
        });
    }
}
