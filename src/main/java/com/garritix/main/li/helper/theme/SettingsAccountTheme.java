/*
 * Runs the generic CommendFixThemer pass, then uses tintViewsByColor to tint the six account
 * preference icons with iconColor.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsAccountTheme extends CommendFixThemer {
    public SettingsAccountTheme(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyDarkModeFix(activity);
    }

    private void applyDarkModeFix(Activity activity) {
        // The list is rebuilt on every applyTheme. To tint another row icon, add its name string
        // here.
        List<String> viewIds = new ArrayList<>();
        viewIds.add("privacy_preference_icon");
        viewIds.add("security_preference_icon");
        viewIds.add("two_step_verification_preference_icon");
        viewIds.add("change_number_preference_icon");
        viewIds.add("request_account_info_preference_icon");
        viewIds.add("delete_account_preference_icon");
        tintViewsByColor(activity,viewIds, ThemeUtils.iconColor);
    }
}
