/*
 * Themes the group member picker on each resume. The status bar gets the background color, and on
 * the first pass only, every view in the window is recolored and the ListView met there is kept.
 * The search holder gets a layout listener that recolors its text field, and two contact-row
 * labels get textColor. While resumed, the kept list's text is turned white on each of its
 * layouts. onPause detaches that list listener, while the search listener is swapped for a new one
 * on the next resume rather than removed.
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

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.helper.utils.ThemeUtils;

public class GroupMembersSelectorTheme extends BaseThemer implements
        View.OnLayoutChangeListener {
    /**
     * Set only during the one-time window walk; it stays null if the window has no ListView then,
     * and no later resume looks again because decorSet is already true.
     */
    private ViewGroup listContainer;
    /**
     * Guards the full-window walk so it runs once per instance, not on every resume.
     */
    private boolean decorSet = false;
    /**
     * The search holder listener added on the last resume, kept so the next resume can detach it
     * before adding a fresh one.
     */
    private View.OnLayoutChangeListener searchListener;
    private String tag = "WAGroupMembersSelector";

    public GroupMembersSelectorTheme(ThemeSettings conf, Activity activity) {
        super(conf, activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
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
        final Resources resources = activity.getResources();

        // decorSet is set before the walk and never reset, so views added to the window after the
        // first resume are not covered by this pass.
        if (activity.getWindow().getDecorView() != null && !decorSet) {
            decorSet = true;
            for (View v : ThemeUtils.collectViews(activity.getWindow().getDecorView())) {
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    if (v instanceof ImageView) continue;
                    v.setBackgroundColor(ThemeUtils.backgroundColor);
                }
                // A ListView is neither a TextView nor an ImageView, so it has already been given
                // the background color before being kept here. If the window holds several lists,
                // the last one visited is the one kept.
                if (v instanceof ListView) {
                    listContainer = (ViewGroup) v;
                }
            }
        }

        final ViewGroup searchHolder = activity.findViewById(
                ThemeUtils.getResId(resources, "search_holder"));
        LibLog.d(tag, "searchHolder is == " + searchHolder);
        if (searchHolder != null) {
            // Each resume puts a new listener in place of the last one. The search field can be
            // created or restyled after this point, so its colors are set again on each layout.
            searchHolder.removeOnLayoutChangeListener(searchListener);
            searchListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    searchHolder.setBackgroundColor(ThemeUtils.backgroundColor);
                    // The text field is looked up inside the holder on every layout, so a field
                    // created after the first pass is still found; anything that is not an
                    // EditText is left alone.
                    View searchText = searchHolder.findViewById(ThemeUtils.getResId(resources, "search_src_text"));
                    if (searchText instanceof EditText) {
                        EditText editText = (EditText) searchText;
                        editText.setTextColor(Color.parseColor("#FFFFFF"));
                        editText.setHintTextColor(Color.parseColor("#A9A9A9"));
                        // The status bar is set again on each search holder layout, with the same
                        // color applyTheme uses.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activity.getWindow().setStatusBarColor(ThemeUtils.backgroundColor);
                        }
                    }
                }
            };
            searchHolder.addOnLayoutChangeListener(searchListener);
        }

        // Looked up in the whole window, so only the first view with each id is recolored; list
        // rows get white text from recolorTextViews instead.
        View rowStatus = activity.findViewById(ThemeUtils.getResId(resources,
                "chat_able_contacts_row_status"));
        if (rowStatus != null) {
            ((TextView) rowStatus).setTextColor(ThemeUtils.textColor);
        }
        View name = activity.findViewById(ThemeUtils.getResId(resources,
                "chat_able_contacts_row_name"));
        if (name != null) {
            ((TextView) name).setTextColor(ThemeUtils.textColor);
        }

        // Attached on each resume and detached in onPause, so the list is recolored on layout only
        // while the picker is resumed.
        if (listContainer != null) {
            listContainer.addOnLayoutChangeListener(this);
        }

    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (view == listContainer) {
            recolorTextViews(listContainer);
        }
    }

    /**
     * Only text views inside the rows change; row backgrounds and images keep their colors. Each
     * layout pass covers every row attached at that moment, so rows rebound during scrolling get
     * white text again.
     */
    private void recolorTextViews(ViewGroup listContainer) {
        int count = listContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            for (View child : ThemeUtils.collectViews(listContainer.getChildAt(i))) {
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(Color.parseColor("#FFFFFF"));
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
