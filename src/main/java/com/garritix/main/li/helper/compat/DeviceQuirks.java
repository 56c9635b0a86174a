package com.garritix.main.li.helper.compat;

import android.os.Build;

/**
 * Device and OS version differences the engine works around.
 */
public class DeviceQuirks {

    /**
     * Meizu's Flyme, the ROM the engine treats apart (NotificationClient does not wrap its
     * notification views either).
     */
    public static boolean isQuirkyDevice() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /**
     * From Android 10 a RemoteViews click holds its PendingIntent in a RemoteResponse
     * (SetOnClickResponse); before, in SetOnClickPendingIntent.
     */
    public static boolean usesRemoteResponse() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
