package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garritix.main.li.helper.darkmode.ColorHelper;
import com.garritix.main.li.helper.darkmode.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

/**
 * Recolors the group info screen on each resume, then re-tints the list rows each time the list
 * lays out again, because rows are added or reused after the first pass.
 */
public class GroupChatInfoTheme extends BaseThemer implements
        View.OnLayoutChangeListener {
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
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(ThemeUtils.BACKGROUND_COLOR);
        }

        ViewGroup headArea = (ViewGroup) activity.findViewById(ThemeUtils.getIdentifier(activity.getResources(), "description_card"));
        if (headArea != null) {
            // Text turns white and image views keep their colors; every other view in the header
            // card gets the background color.
            for (View view : ThemeUtils.getChildViews(headArea)) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    if (view instanceof ImageView) continue;
                    view.setBackgroundColor(ThemeUtils.BACKGROUND_COLOR);
                }
            }
        }

        // The list is looked up once and kept. If no ListView exists yet, the lookup is tried
        // again on the next resume.
        if (listContainer == null) {
            listContainer = (ViewGroup) findListView(activity);
        }

        if (listContainer != null) {
            // This is paired with the removal in onPause, so only one registration is live while
            // the screen is visible.
            listContainer.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(view==listContainer){
            recolorChildren(listContainer);
        }
    }

    /**
     * Returns the first ListView among the window's descendants, or null if there is none.
     */
    private View findListView(Activity activity) {
        for (View v : ThemeUtils.getChildViews(activity.getWindow().getDecorView())) {
            if (v instanceof ListView) {
                return v;
            }
        }
        return null;
    }

    /**
     * Only rows attached at this moment are reached. Text gets white plus a tint, images get the
     * icon color, and all other views get the background tint.
     */
    private void recolorChildren(ViewGroup listView) {
        int count = listView.getChildCount();
        listView.setBackgroundColor(ThemeUtils.BACKGROUND_COLOR);
        for (int i = 0; i < count; i++) {
            View v = listView.getChildAt(i);
            v.setBackgroundColor(ThemeUtils.BACKGROUND_COLOR);
            for (View child : ThemeUtils.getChildViews(v)) {
                if (child instanceof TextView) {
                    TextView text = (TextView) child;
                    text.setTextColor(Color.parseColor("#FFFFFF"));
                    ColorHelper.tintText(text, ThemeUtils.BACKGROUND_COLOR);
                } else if (child instanceof ImageView) {
                    ColorHelper.tintImage((ImageView) child, ThemeUtils.ICON_COLOR);
                } else {
                    ColorHelper.tint(child, ThemeUtils.BACKGROUND_COLOR);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listContainer != null) {
            listContainer.removeOnLayoutChangeListener(this);
        }
    }
}
