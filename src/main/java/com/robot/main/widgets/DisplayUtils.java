package com.robot.main.widgets;

import android.content.res.Resources;

/** dp to px at the device's density. */
public class DisplayUtils {

    public static float dp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float dp2px(float dp) {
        return dp(dp);
    }
}
