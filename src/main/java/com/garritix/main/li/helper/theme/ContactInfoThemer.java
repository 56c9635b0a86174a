/*
 * Darkens a contact-details style screen. After the base onResume it paints the status bar and the
 * "content" container with the background colour, finds the first ListView directly inside that
 * container, and registers itself as a global layout listener on the list's view tree. Each global
 * layout then recolours every descendant of the list's current children, skipping views with the
 * ids "header_placeholder" and "avatar". The listener is added on each resume and removed on
 * pause, and the list is cached in a field, so the search repeats only until it succeeds.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ColorHelper;
import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.List;

public class ContactInfoThemer extends BaseThemer implements View.OnLayoutChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

    private String tag = "WAContactInfo";
    /**
     * Cached after the first successful search; if no ListView was found it stays null, and the
     * next resume searches again.
     */
    private ViewGroup listView = null;

    public ContactInfoThemer(ThemeSettings settings, Activity activity) {
        super(settings, activity);

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyContentTheme(activity);
    }

    private void applyContentTheme(Activity activity) {
        // super.onResume ran first, so this background colour replaces the primary status bar
        // colour set by the base class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.backgroundColor);
        }
        ViewGroup content = activity.findViewById(ThemeUtils.getResId(activity.getResources(), "content"));
        if (content != null) {
            content.setBackgroundColor(ThemeUtils.backgroundColor);
        }
        if (listView == null) {
            listView = (ViewGroup) findContentListView(activity);
        }

        if (listView != null) {
            // Paired with the removal in onPause, so each resume adds one registration and each
            // pause drops it.
            listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    /**
     * Checks only the direct children of the "content" view, not deeper descendants, and returns
     * the first ListView among them. It returns null if there is no content view or no ListView
     * child.
     */
    private View findContentListView(Activity activity) {
        ViewGroup root = activity.findViewById(getViewId(activity, "content"));
        if (root != null) {
            int count = root.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = root.getChildAt(i);
                if (child instanceof ListView) {
                    return root.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Acts only when the changed view is the cached list, so it ignores any other view it
        // might be registered on.
        if (view == listView) {
            tintContentChildren(listView);
        }
    }

    /**
     * Resolves the two excluded ids once per call, then walks every descendant of each row the
     * list currently holds. The id check comes first, so the header placeholder and the avatar
     * keep their own look. After that, TextViews get the text colour, ImageViews are tinted with
     * the icon colour, and every other view gets the background colour.
     */
    private void tintContentChildren(ViewGroup listView) {
        int childCount = listView.getChildCount();
        int headerPlaceholderId = getViewId(activity, "header_placeholder");
        int avatarId = getViewId(activity , "avatar");
        for (int i = 0; i < childCount; i++) {
            View view = listView.getChildAt(i);
            List<View> views = ThemeUtils.collectViews(view);
            for (View child : views) {
                if (child.getId() == headerPlaceholderId || child.getId() == avatarId) {
                    continue;
                }
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(ThemeUtils.textColor);
                } else if (child instanceof ImageView) {
                    ColorHelper.tintImage((ImageView) child, ThemeUtils.iconColor);
                } else {
                    child.setBackgroundColor(ThemeUtils.backgroundColor);
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (listView != null) {
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Runs after every layout of the list's tree, so rows added or reused while scrolling are
        // recoloured as well. listView is non-null here because the listener is registered only on
        // a list that was found.
        tintContentChildren(listView);
    }

}
