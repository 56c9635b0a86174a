/*
 * Themes a contact picker screen on each resume. applyStyles sets the status bar and does one full
 * pass over the decor tree, guarded by styled. It then replaces a layout listener on
 * "search_holder" that recolors the search field. Finally it registers this object on the ListView
 * found inside "contact_list". Each later layout of that list runs styleChildren over its current
 * rows, so rows added after the first pass are colored too. onPause detaches only the list
 * listener; the search listener stays until the next resume replaces it.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ColorHelper;
import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.List;

public class ContactPickerThemer extends BaseThemer implements View.OnLayoutChangeListener {

    private String logTag = "WAContactPicker";
    /**
     * Holds the last search listener so it can be removed before a new one is attached. It is null
     * on the first resume.
     */
    private View.OnLayoutChangeListener searchListener;

    public ContactPickerThemer(ThemeSettings themeSettings, final Activity activity) {
        super(themeSettings, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStyles(this.activity);
    }

    private void applyStyles(final Activity activity) {
        final Resources res = activity.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity.getWindow().setStatusBarColor(ThemeUtils.primaryColor);
        // styled flips once per themer instance, so the full-tree pass runs on the first resume
        // only. Later resumes redo only the status bar, search and list steps.
        if (activity.getWindow().getDecorView() != null && !styled) {
            styled = true;
            List<View> views = ThemeUtils.collectViews(activity.getWindow().getDecorView());
            for (final View view : views) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(ThemeUtils.textColor);
                } else if (!(view instanceof ImageView))  {
                    view.setBackgroundColor(ThemeUtils.primaryColor);
                }
            }
        }

        final ViewGroup searchHolder = activity.findViewById(ThemeUtils.getResId(res, "search_holder"));
        LibLog.d(logTag, "searchHolder is == "+searchHolder);
        if (searchHolder != null) {
            // Removing the previous listener first keeps each resume from adding one more search
            // listener to the holder.
            searchHolder.removeOnLayoutChangeListener(searchListener);
            searchListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // This runs on every layout of the holder. The status bar is reset only when
                    // "search_src_text" is found as an EditText.
                    searchHolder.setBackgroundColor(ThemeUtils.primaryColor);
                    View srcText = searchHolder.findViewById(ThemeUtils.getResId(res, "search_src_text"));
                    if (srcText instanceof EditText) {
                        EditText editText = (EditText) srcText;
                        editText.setTextColor(Color.parseColor("#FFFFFF"));
                        editText.setHintTextColor(Color.parseColor("#A9A9A9"));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity.getWindow().setStatusBarColor(ThemeUtils.primaryColor);
                    }
                }
            };
            searchHolder.addOnLayoutChangeListener(searchListener);
        }

        // The list is looked up only until it is found. After that the stored reference is reused
        // on every resume.
        if (contactList == null) {
            contactList = (ViewGroup)findContactList(this.activity);
        }
        if (contactList != null) {
            contactList.addOnLayoutChangeListener(this);
        }

    }

    /**
     * Checks only the direct children of "contact_list" and returns the first one that is a
     * ListView. For example, with children [FrameLayout, ListView] it returns the child at index
     * 1. It returns null when the group or such a child is missing.
     */
    private View findContactList(final Activity activity) {
        int listId = getViewId(activity, "contact_list");
        final ViewGroup group = activity.findViewById(listId);

        if (group != null) {
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                if (child instanceof ListView) {
                    return group.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Set once by findContactList and shared by applyStyles, onLayoutChange and onPause.
     */
    private ViewGroup contactList = null;

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the stored list triggers row styling.
        if (view == contactList) {
            styleChildren(contactList);
        }
    }

    private boolean styled = false;

    /**
     * For each row, every text view turns white, and the text view with id "title" also gets the
     * primary background. Every image gets white content tint and iconColor as view tint.
     */
    private void styleChildren(ViewGroup group) {
        int count = group.getChildCount();
        // The "title" id is resolved once per pass, not once per row.
        int titleId = getViewId(activity, "title");

        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(i);
            List<View> views = ThemeUtils.collectViews(child);
            for (final View view : views) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(Color.parseColor("#FFFFFF"));
                    if (view.getId() == titleId) {
                        view.setBackgroundColor(ThemeUtils.primaryColor);
                    }
                } else if (view instanceof ImageView)  {
                    ImageView imageView = (ImageView)view;
                    ColorHelper.tintImage(imageView, Color.parseColor("#FFFFFF"));
                    ColorHelper.tintView(view, ThemeUtils.iconColor);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This uses the list found earlier. The list is re-registered on the next resume.
        if (contactList != null) {
            contactList.removeOnLayoutChangeListener(this);
        }

    }
}
