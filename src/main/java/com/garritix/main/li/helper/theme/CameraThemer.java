/*
 * Reuses the base onResume colouring unchanged, so this screen gets a primary-colour status bar
 * and toolbar or action bar and nothing more.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;

import com.garritix.main.li.helper.ui.ThemeSettings;

public class CameraThemer extends BaseThemer {

    private String tag = "WACameraActivity";


    public CameraThemer(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
