/*
 * Recolors every view in the activity's window each time the activity resumes. applyStyles picks
 * the status, background and text colors from ThemeUtils. When ThemeSettings.themeMode equals
 * "day", it switches to a day palette. It then colors the status bar and walks the views collected
 * under the decor view. After that walk, and only in day mode, the view with resource name
 * "eula_accept" gets its text color set again.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.List;

public class ActivityThemer extends BaseThemer {

    public ActivityThemer(ThemeSettings themeSettings, Activity activity) {
        super(themeSettings, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStyles(this.activity);
    }

    private void applyStyles(final Activity activity) {

        int statusColor = ThemeUtils.primaryColor;
        int backColor = ThemeUtils.primaryColor;
        int textColor = ThemeUtils.textColor;

        // Day mode inverts the palette: ThemeUtils.textColor becomes the status and background
        // color, and text turns black (#000000).
        if (ThemeSettings.themeMode.equals("day")) {
            statusColor = ThemeUtils.textColor;
            backColor = ThemeUtils.textColor;
            textColor = Color.parseColor("#000000");
        }

        activity.getResources();
        // setStatusBarColor exists only from Lollipop on, so older versions leave the status bar
        // as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity.getWindow().setStatusBarColor(statusColor);
        if (activity.getWindow().getDecorView() != null) {
            List<View> views = ThemeUtils.collectViews(activity.getWindow().getDecorView());
            for (final View view : views) {
                // Text views get only a text color. Image and texture views are skipped so their
                // content is not covered. Every other view, containers included, gets backColor as
                // its background.
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(textColor);
                } else if (!(view instanceof ImageView) && !(view instanceof TextureView))  {
                    view.setBackgroundColor(backColor);
                }

            }
        }

        // This must run after the walk. The loop has just set this view's text to black, and this
        // step overrides that for the one view.
        if (ThemeSettings.themeMode.equals("day")) {
            int continueId = getViewId(activity, "eula_accept");
            View continueView = activity.findViewById(continueId);
            if (continueView instanceof TextView) {
                ((TextView)continueView).setTextColor(ThemeUtils.textColor);
            }
        }
    }
 }
