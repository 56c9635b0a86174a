/*
 * Answers two permission questions. The first is whether a fixed per-package table lists a given
 * permission. The second is whether a package or permission counts as exempt, with the fine and
 * coarse location permissions never exempt on Android O and later.
 */
package com.garritix.main.core.client.permission;

import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionWhitelist {
    /**
     * Filled once in the static block, it maps a package name to the permissions it is granted; a
     * package missing from the map gets false for every permission.
     */
    private static Map<String, List<String>> packagePermissions = new HashMap<>();
    private static List<String> receiveSmsPermissions = new ArrayList<>();
    private static List<String> smsPermissions = new ArrayList<>();

    static {
        receiveSmsPermissions.add("android.permission.RECEIVE_SMS");
        smsPermissions.add("android.permission.RECEIVE_SMS");
        smsPermissions.add("android.permission.READ_SMS");
        packagePermissions.put("com.whatsapp", receiveSmsPermissions);
        packagePermissions.put("com.phonepe.app", smsPermissions);
    }

    public static boolean isPermissionGranted(String packageName, String permission) {
        List<String> perms = packagePermissions.get(packageName);
        if (perms == null || !perms.contains(permission)) {
            return false;
        }
        return true;
    }

    public static boolean isPermissionExempt(String pkg, String perm) {
        // This test runs first, so on API 26 and above the two location permissions return false
        // even for com.google.android.gms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ("android.permission.ACCESS_FINE_LOCATION".equals(perm) || "android.permission.ACCESS_COARSE_LOCATION".equals(perm))) {
            return false;
        }
        if (pkg.equals("com.google.android.gms")) {
            return true;
        }
        // This permission is exempt for any package, not just the one checked above.
        if ("com.google.android.providers.settings.permission.WRITE_GSETTINGS".equals(perm)) {
            return true;
        }
        return false;
    }
}
