package com.garritix.main.li.helper.theme;

import android.app.Activity;

import com.garritix.main.li.helper.ui.ThemeSettings;

/**
 * The full-screen preview of picked media: only the bars, the picture stays as it is.
 */
public class MediaPreviewThemer extends StatusBarThemer {

    public MediaPreviewThemer(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }
}
