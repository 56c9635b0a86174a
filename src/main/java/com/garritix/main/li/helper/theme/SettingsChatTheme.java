/*
 * Runs the generic CommendFixThemer pass, then tints the wallpaper, chat backup and chat history
 * preference icons with iconColor.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsChatTheme extends CommendFixThemer {
    public SettingsChatTheme(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyDarkModeFix(activity);
    }

    private void applyDarkModeFix(Activity activity) {
        // The names are handed over again on each applyTheme, so the tint is reapplied on every
        // resume.
        List<String> viewIds = new ArrayList<>();
        viewIds.add("wallpaper_preference_icon");
        viewIds.add("chat_backup_preference_icon");
        viewIds.add("chat_history_preference_icon");
        tintViewsByColor(activity,viewIds, ThemeUtils.iconColor);
    }
}
