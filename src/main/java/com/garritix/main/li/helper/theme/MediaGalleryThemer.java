package com.garritix.main.li.helper.theme;

import android.app.Activity;

import com.garritix.main.li.helper.ui.ThemeSettings;

/**
 * The chat's media, links and documents: the generic pass of CommendFixThemer.
 */
public class MediaGalleryThemer extends CommendFixThemer {

    public MediaGalleryThemer(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }
}
