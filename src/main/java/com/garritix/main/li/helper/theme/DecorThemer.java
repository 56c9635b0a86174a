/*
 * On each resume, walks every view under the activity's decor view. Images are tinted with
 * ThemeUtils.iconColor, and text views get both hint and text color set to ThemeUtils.textColor.
 * No listener is kept, so views added after the pass keep their colors until the next resume.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ColorHelper;
import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.List;

public class DecorThemer extends CommendFixThemer {

    public DecorThemer(ThemeSettings themeSettings, Activity activity) {
        super(themeSettings, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyDarkModeFix(this.activity);
    }

    private void applyDarkModeFix(final Activity activity) {
        View decor = activity.getWindow().getDecorView();
        if (decor != null) {
            List<View> views = ThemeUtils.collectViews(decor);
            for (final View view : views) {
                // ImageView and TextView are unrelated classes, so at most one branch applies to
                // any view. The order of the checks does not change the result.
                if (view instanceof ImageView) {
                    ColorHelper.tintImage((ImageView)view, ThemeUtils.iconColor);
                } else if (view instanceof TextView) {
                    ((TextView)view).setHintTextColor(ThemeUtils.textColor);
                    ((TextView)view).setTextColor(ThemeUtils.textColor);
                }
            }
        }
    }

}
