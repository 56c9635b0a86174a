/*
 * Stands in for the CMS/auth SDK's dgb.config.AuthTokenProvider (not served; the code also named it
 * dgb.auth, auth.token and identity.device.AuthTokenProvider: those callers now use this class, or, for
 * the token, com.robot.ui.statistics.SignatureChecker.getToken). requestData asks the CMS endpoint of
 * the URL the app gave StatAgent.Config.cmsUrl: GET cmsUrl + "/cms/data?key=<key>", whose body is the
 * key's data as the server keeps it.
 */
package dgb.config;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import dgb.stats.StatAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AuthTokenProvider {
    private static final String TAG = "AuthTokenProvider";
    private static final ExecutorService FETCHER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "cms-fetch");
        t.setDaemon(true);
        return t;
    });

    public interface CmsDataListener {
        /** Called on the SDK's own thread with the key asked and its data. */
        void onDataArrive(String key, String data);
    }

    /** The listener hears only an answer (200); a key the server has no data for, or no network, is logged. */
    public static void requestData(final String key, final CmsDataListener listener) {
        final StatAgent.Config config = StatAgent.getConfig();
        if (config == null) {
            Log.w(TAG, "no cmsUrl before StatAgent.init; " + key + " not asked");
            return;
        }
        FETCHER.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(config.cmsUrl + "/cms/data?key="
                        + URLEncoder.encode(key, "UTF-8")).openConnection();
                if (connection.getResponseCode() != 200) {
                    Log.w(TAG, key + " answered " + connection.getResponseCode());
                    connection.disconnect();
                    return;
                }
                String data;
                try (InputStream in = connection.getInputStream()) {
                    data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                listener.onDataArrive(key, data);
            } catch (Exception e) {
                Log.w(TAG, key + " not fetched: " + e);
            }
        });
    }

    /** An id of this device made of its build fields and ANDROID_ID: Base64 of their MD5, the same each call. */
    public static String getPseudoUniqueId(Context context) {
        String id = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(md5, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
