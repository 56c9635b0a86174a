/*
 * Sets the text color of every TextView under "main_layout" to ThemeUtils.textColor one second
 * after each resume. The Handler comes from an instance initializer, and one shared Runnable is
 * posted on resume. onPause cancels that Runnable if the second has not yet passed.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.List;

public class DelayedTextThemer extends CommendFixThemer {
    public DelayedTextThemer(ThemeSettings themeSettings, Activity activity) {
        super(themeSettings, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts one run after 1000 ms, and a pause before then cancels it.
        handler.postDelayed(styleTask, 1000);
    }

    /**
     * A single Runnable instance is used so that removeCallbacks in onPause matches exactly the
     * task that was posted.
     */
    private Runnable styleTask =new Runnable() {
        @Override
        public void run() {
            applyDarkModeFix(activity);
        }
    };
    private void applyDarkModeFix(final Activity activity) {

        // If the view "main_layout" is absent, the pass does nothing.
        View mainLayout =  activity.findViewById(getViewId(activity, "main_layout"));

        if (mainLayout != null) {
            List<View> views = ThemeUtils.collectViews(mainLayout);
            for (final View view : views) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(ThemeUtils.textColor);
                }
            }
        }
    }

    private Handler handler;

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(styleTask);
    }

    {
        // Runs during construction. new Handler() binds to the constructing thread's looper, so
        // the themer must be built on a thread that has one.
        handler = new Handler();
    }
}
