package com.garritix.main.li.helper.theme;

import android.app.Activity;

import com.garritix.main.li.helper.ui.ThemeSettings;

/**
 * The gallery picker: the generic pass of CommendFixThemer; the thumbnails (image views) keep their colours.
 */
public class MediaPickerThemer extends CommendFixThemer {

    public MediaPickerThemer(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }
}
