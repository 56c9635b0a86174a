package com.garritix.main.li.client.hook.check;

import android.content.pm.ApplicationInfo;

/**
 * Which apps of the device the add-apps list leaves out: system apps, which cannot run as clones.
 */
public class HookAppChecker {
    public static boolean shouldHide(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
