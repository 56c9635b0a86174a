package com.garritix.main.li.helper.theme;

import android.app.Activity;

import com.garritix.main.li.helper.ui.ThemeSettings;

/**
 * The user's own status list: the generic pass of CommendFixThemer.
 */
public class MyStatusesThemer extends CommendFixThemer {

    public MyStatusesThemer(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }
}
