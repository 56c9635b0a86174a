/*
 * Adds profile-screen tints on top of the CommendFixThemer pass. The card icons get iconColor, and
 * the change-photo button is tinted.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileInfoTheme extends CommendFixThemer {
    public ProfileInfoTheme(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }
    @Override
    public void applyTheme() {
        super.applyTheme();
        applyDarkModeFix(activity);
    }

    private void applyDarkModeFix(Activity activity) {
        List<String> viewIds = new ArrayList<>();
        viewIds.add("name_card_icon");
        viewIds.add("name_card_edit_icon");
        viewIds.add("status_card_icon");
        viewIds.add("status_card_edit_icon");
        viewIds.add("phone_card_icon");
        tintViewsByColor(activity,viewIds, ThemeUtils.iconColor);
        // change_photo_btn gets two tints on every applyTheme. The view is first tinted from the
        // hex value, then its image is tinted with backgroundColor.
        tintViewByHex(activity,"change_photo_btn","#FFFFFFFF");
        tintImageById(activity,"change_photo_btn",ThemeUtils.backgroundColor);
    }
}
