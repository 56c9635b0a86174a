/*
 * Runs the generic CommendFixThemer pass, then tints the six top-level settings row icons with
 * iconColor through tintViewsByColor.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsTheme extends CommendFixThemer {
    public SettingsTheme(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyDarkModeFix(activity);
    }

    private void applyDarkModeFix(Activity activity) {
        // Rebuilt on each applyTheme call, so the icons are tinted again on every resume. To add a
        // row icon, add its name string.
        List<String> viewIds = new ArrayList<>();
        viewIds.add("settings_account_info_icon");
        viewIds.add("settings_chat_icon");
        viewIds.add("settings_notifications_icon");
        viewIds.add("settings_data_usage_icon");
        viewIds.add("settings_help_icon");
        viewIds.add("settings_tell_a_friend_icon");
        tintViewsByColor(activity,viewIds, ThemeUtils.iconColor);
    }
}
