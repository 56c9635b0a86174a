/*
 * Accepts a package when any of its activities has a class name ending in "WXEntryActivity"; the
 * package name is only handed to the base class.
 */
package com.robot.main.home.filter;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

public class WeChatPackageFilter extends PackageFilter {
    public WeChatPackageFilter() {
        super("com.tencent.mm");
    }

    @Override
    public boolean accepts(PackageInfo packageInfo) {
        // activities is null when the PackageInfo was fetched without activity data, so such
        // packages are rejected.
        if (packageInfo.activities == null) {
            return false;
        }
        for (ActivityInfo activity : packageInfo.activities) {
            if (activity.name.endsWith("WXEntryActivity")) {
                return true;
            }
        }
        return false;
    }
}
