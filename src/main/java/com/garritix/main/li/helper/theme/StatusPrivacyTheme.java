/*
 * Recolours the status privacy screen on each applyTheme call. It sets the status bar colour on
 * Lollipop and later, then goes through the views collectViews returns for the decor. Text gets
 * textColor, images are left as they are, and every other view is painted with backgroundColor.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

public class StatusPrivacyTheme extends BaseThemer{
    private String tag = "WAStatusPrivacyActivity";
    public StatusPrivacyTheme(ThemeSettings settings, Activity activity) {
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
                // TextureView is not excluded here, so one would get backgroundColor. EditText
                // fields fall under TextView, and their hint colour is left unchanged.
                if (childView instanceof TextView) {
                    ((TextView) childView).setTextColor(ThemeUtils.textColor);
                } else if (childView instanceof ImageView) {
                }else{
                    childView.setBackgroundColor(ThemeUtils.backgroundColor);
                }
            }
        }
    }
}
