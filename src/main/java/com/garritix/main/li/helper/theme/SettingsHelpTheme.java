/*
 * Runs the generic CommendFixThemer pass, then tints the FAQ, contact, terms and about preference
 * icons on the help settings screen with iconColor.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsHelpTheme extends CommendFixThemer {
    public SettingsHelpTheme(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyDarkModeFix(activity);
    }

    private void applyDarkModeFix(Activity activity) {
        // Rebuilt on each applyTheme call. To tint another help row icon, add its name string to
        // this list.
        List<String> viewIds = new ArrayList<>();
        viewIds.add("faq_preference_icon");
        viewIds.add("contact_us_preference_icon");
        viewIds.add("terms_and_privacy_preference_icon");
        viewIds.add("about_preference_icon");
        tintViewsByColor(activity,viewIds, ThemeUtils.iconColor);
    }
}
