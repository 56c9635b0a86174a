/*
 * Adds one step to the base onResume: on Lollipop and later it then sets the status bar to
 * ThemeUtils.backgroundColor, replacing the primary colour the base class just set, while the
 * toolbar or action bar keeps the primary colour.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.os.Build;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

public class StatusBarThemer extends BaseThemer {

    public StatusBarThemer(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStatusBar(activity);
    }

    private void applyStatusBar(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.backgroundColor);
        }
    }
}
