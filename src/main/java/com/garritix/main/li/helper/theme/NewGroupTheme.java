/*
 * Recolours the whole new group screen on each applyTheme call. It sets the status bar colour,
 * recolours every view collectViews returns for the decor, and finally tints the emoji button with
 * iconColor.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

public class NewGroupTheme extends BaseThemer{
    private String tag = "WANewGroup";
    public NewGroupTheme(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyColors(activity);
    }

    private void applyColors(Activity activity) {
        activity.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)activity.getWindow().setStatusBarColor(ThemeUtils.backgroundColor);
        if (activity.getWindow().getDecorView() != null) {
            for (View childView : ThemeUtils.collectViews(activity.getWindow().getDecorView())) {
                // EditText is a TextView, so it takes this branch. Its hint also gets textColor,
                // so hints look the same as typed text.
                if (childView instanceof TextView) {
                    ((TextView) childView).setTextColor(ThemeUtils.textColor);
                    if (childView instanceof EditText) {
                        ((EditText) childView).setHintTextColor(ThemeUtils.textColor);
                    }
                } else if (childView instanceof ImageView) {
                }else{
                    // Images keep their own look. Every other non-text view, containers included,
                    // gets backgroundColor.
                    childView.setBackgroundColor(ThemeUtils.backgroundColor);
                }
            }
        }
        //表情
        tintImageById(activity, "emoji_btn", ThemeUtils.iconColor);
    }
}
