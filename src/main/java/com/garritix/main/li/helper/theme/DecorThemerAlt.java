/*
 * On each resume, tints every image under the activity's decor view with ThemeUtils.iconColor and
 * sets the hint and text colors of every text view to ThemeUtils.textColor. The pass runs once per
 * resume with no listener, so views created later keep their colors until the next resume.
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

public class DecorThemerAlt extends CommendFixThemer {

    public DecorThemerAlt(ThemeSettings themeSettings, Activity activity) {
        super(themeSettings, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyDarkModeFix(this.activity);
    }

    private void applyDarkModeFix(final Activity activity) {

        // The decor view is read at resume time. Views added afterwards are not covered until the
        // next resume.
        View decor = activity.getWindow().getDecorView();
        if (decor != null) {
            List<View> views = ThemeUtils.collectViews(decor);
            for (final View view : views) {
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
