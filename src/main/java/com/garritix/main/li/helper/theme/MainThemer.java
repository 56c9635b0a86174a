package com.garritix.main.li.helper.theme;

import android.app.Activity;

import com.garritix.main.li.helper.ui.ThemeSettings;

/**
 * The launch screen: the whole tree as ActivityThemer paints it, in day mode too.
 */
public class MainThemer extends ActivityThemer {

    public MainThemer(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }
}
