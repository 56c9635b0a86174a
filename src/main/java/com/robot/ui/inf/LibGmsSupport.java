package com.robot.ui.inf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Google's own apps and services, which the add-apps list shows although they are system apps.
 */
public class LibGmsSupport {
    private static final Set<String> GMS_FAMILY = new HashSet<>(Arrays.asList(
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.google.android.gsf.login",
            "com.android.vending",
            "com.google.android.play.games",
            "com.google.android.backuptransport",
            "com.google.android.syncadapters.contacts",
            "com.google.android.syncadapters.calendar"));

    public static boolean isGmsFamilyPackage(String pkg) {
        return GMS_FAMILY.contains(pkg);
    }
}
