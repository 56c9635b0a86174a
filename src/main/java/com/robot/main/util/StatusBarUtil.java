package com.robot.main.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.robot.main.R;

/**
 * Colours the status bar to match a screen's title bar. darkIcons is true on light bars (dark
 * status icons, API 23+) and false on coloured ones.
 */
public class StatusBarUtil {

    private static final String BAR_TAG = "StatusBarUtil.bar";

    /** The home screen's bar: white with dark icons. */
    public static void setup(Activity activity) {
        setStatusBarColor(activity, true, R.color.color_white);
    }

    public static void setStatusBarColor(Activity activity, boolean darkIcons, int colorRes) {
        Window window = prepare(activity, darkIcons);
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    /**
     * The bar shows the drawable (e.g. a title gradient): a view of the bar's height carrying it
     * sits at the top of the decor view, behind the now clear bar.
     */
    public static void setStatusBarDrawable(Activity activity, boolean darkIcons, int drawableRes) {
        Window window = prepare(activity, darkIcons);
        window.setStatusBarColor(Color.TRANSPARENT);
        ViewGroup decor = (ViewGroup) window.getDecorView();
        View bar = decor.findViewWithTag(BAR_TAG);
        if (bar == null) {
            bar = new View(activity);
            bar.setTag(BAR_TAG);
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            decor.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.getResources().getDimensionPixelSize(id)));
        }
        bar.setBackgroundResource(drawableRes);
    }

    public static void setStatusBarBackground(Activity activity, boolean darkIcons, int drawableRes) {
        setStatusBarDrawable(activity, darkIcons, drawableRes);
    }

    private static Window prepare(Activity activity, boolean darkIcons) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        return window;
    }
}
