/*
 * Recolors the group info screen each time the activity resumes. The status bar and the
 * description card get the background color, the card's text turns white, and image views are left
 * alone. The first ListView in the window is kept and gets this object as a layout listener, so
 * its rows are recolored on every layout pass. onResume attaches the listener and onPause detaches
 * it, so recoloring only runs while the screen is resumed.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ColorHelper;
import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

public class GroupChatInfoTheme extends BaseThemer implements
        View.OnLayoutChangeListener {
    /**
     * The first ListView found in the window, kept across resumes; its layouts are the only ones
     * that trigger recoloring.
     */
    private ViewGroup listContainer;

    private String tag = "WAGroupChatInfo";

    public GroupChatInfoTheme(ThemeSettings conf, Activity activity) {
        super(conf, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyTheme(activity);
    }

    private void applyTheme(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.backgroundColor);
        }

        // The description card may not be present; when the id finds nothing, the header step is
        // skipped.
        ViewGroup headArea = activity.findViewById(ThemeUtils.getResId(activity.getResources(), "description_card"));
        if (headArea != null) {
            for (View view : ThemeUtils.collectViews(headArea)) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    // Image views keep their own backgrounds, so their content is not covered by a
                    // flat color.
                    if (view instanceof ImageView) continue;
                    view.setBackgroundColor(ThemeUtils.backgroundColor);
                }
            }
        }

        // The search runs only until a list is found; if the window has none yet, the next resume
        // tries again.
        if (listContainer == null) {
            listContainer = (ViewGroup) findListView(activity);
        }

        if (listContainer != null) {
            listContainer.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(view==listContainer){
            recolorChildren(listContainer);
        }
    }

    private View findListView(Activity activity) {
        for (View v : ThemeUtils.collectViews(activity.getWindow().getDecorView())) {
            if (v instanceof ListView) {
                return v;
            }
        }
        return null;
    }

    /**
     * Runs on each layout because rows can be created or rebound after the first pass. Every
     * attached row gets the background color, then its text views turn white, images get iconColor
     * and other views get a background tint.
     */
    private void recolorChildren(ViewGroup listView) {
        int count = listView.getChildCount();
        listView.setBackgroundColor(ThemeUtils.backgroundColor);
        for (int i = 0; i < count; i++) {
            View v = listView.getChildAt(i);
            v.setBackgroundColor(ThemeUtils.backgroundColor);
            for (View child : ThemeUtils.collectViews(v)) {
                if (child instanceof TextView) {
                    TextView text = (TextView) child;
                    text.setTextColor(Color.parseColor("#FFFFFF"));
                    ColorHelper.tintView(text, ThemeUtils.backgroundColor);
                } else if (child instanceof ImageView) {
                    ColorHelper.tintImage((ImageView) child, ThemeUtils.iconColor);
                } else {
                    ColorHelper.tintView(child, ThemeUtils.backgroundColor);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching here stops layout-driven recoloring while paused; applyTheme attaches it again
        // on the next resume.
        if (listContainer != null) {
            listContainer.removeOnLayoutChangeListener(this);
        }
    }
}
