/*
 * Supplies two persistent device markers. getToken returns a random UUID kept in the global_config
 * preferences and creates it on the first call. getFirstLaunchTime uses the modification time of a
 * hidden file at the external storage root and creates that file on the first call.
 */
package com.robot.ui.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.helper.utils.EditorUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * @Describe 签名校验
 */
public class SignatureChecker {
    private static final String TAG = "SignatureChecker";
    private static final String PREFS_FILE = "global_config";
    private static final String PREFS_KEY_UUID_TOKEN = "uuid_token";
    private static final String PREFS_KEY_SIGNATURE_TAG = "stag";


    public static final String SIGNATURE_CHECKSUM_DXD = "6q2f72pbvsundumlbh8qo54ta";
    public static final String SIGNATURE_CHECKSUM_DXR = "3ya3kmvchr0sy572vwothpb3c";
    public static final String SIGNATURE_CHECKSUM_OPDAD = "6w304eg7po98989y85j1xv24e";
    public static final String SIGNATURE_CHECKSUM_OPDAR = "757t9296uoa8tvegwr8ztj0rh";
    public static final String SIGNATURE_TAG_DXD = "d2";
    public static final String SIGNATURE_TAG_DXR = "r2";
    public static final String SIGNATURE_TAG_OPDAD = "d1";
    public static final String SIGNATURE_TAG_OPDAR = "r1";

    public static String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // An absent or empty value counts as missing, so a fresh UUID is generated and stored;
        // later calls return the stored one.
        String savedToken = prefs.getString(PREFS_KEY_UUID_TOKEN, "");
        if (!TextUtils.isEmpty(savedToken)) {
            LibLog.e("getToken---", savedToken);
            return savedToken;
        }
        String token = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(PREFS_KEY_UUID_TOKEN, token);
        EditorUtils.apply(editor);
        LibLog.e("getToken", token);
        return token;
    }

    /**
     * Built once at class initialization from the external storage root; it is public and
     * non-final, so callers can repoint it before getFirstLaunchTime runs.
     */
    public static String Robot_LAUNCHTIME_HIDDEN_FILE = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/.robot_launch";

    // 获取第一次安装的时间
    public static long getFirstLaunchTime() {
        // The file's timestamp stands in for the first-launch time. If the file exists, its
        // timestamp is returned; otherwise the file is created now and its new timestamp is
        // returned. If createNewFile throws, 1 is returned. If createNewFile returns normally but
        // the file is still absent, lastModified gives 0.
        File file = new File(Robot_LAUNCHTIME_HIDDEN_FILE);
        if (file.exists()) {
            return file.lastModified();
        } else {
            try {
                file.createNewFile();
                return file.lastModified();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return 1;
        }
    }
}
