/*
 * After the base onResume, sets both the status bar and the "content" view's background to
 * ThemeUtils.backgroundColor, so the status bar ends in the background colour while the toolbar or
 * action bar keeps the primary colour set by the base class.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

public class TextStatusThemer extends BaseThemer{

    private String tag = "WATextStatusComposer";

    public TextStatusThemer(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyContentBackground(activity);
    }

    private void applyContentBackground(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.backgroundColor);
        }
        // The "content" id is resolved by name through ThemeUtils.getResId; when no view is found,
        // the background step is skipped and only the status bar changes.
        ViewGroup content = activity.findViewById( ThemeUtils.getResId(activity.getResources() , "content"));
        if( content != null){
            content.setBackgroundColor( ThemeUtils.backgroundColor);
        }
    }
}
