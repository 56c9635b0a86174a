/*
 * After the generic CommendFixThemer pass, gives the registration name field textColor for both
 * typed text and hint, and tints the emoji button with iconColor.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.widget.EditText;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

public class RegisterNameTheme extends CommendFixThemer {
    public RegisterNameTheme(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyDarkModeFix(activity);
    }

    private void applyDarkModeFix(Activity activity) {
        EditText nameEditText = activity.findViewById(getViewId(activity,"registration_name"));
        // When no registration_name view is found this step is skipped. The screen still gets the
        // generic pass and the emoji tint.
        if(nameEditText!=null){
            nameEditText.setHintTextColor(ThemeUtils.textColor);
            nameEditText.setTextColor(ThemeUtils.textColor);
        }
        tintImageById(activity,"emoji_btn",ThemeUtils.iconColor);
    }
}
