/*
 * Recolors a participant list on every global layout while the activity is resumed. On resume it
 * finds the list once, if not yet found, and registers this object with the list's
 * ViewTreeObserver. onPause unregisters it. Each callback runs styleRows, which gives the list
 * primaryColor as background and then colors the text and images in each current row.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ColorHelper;
import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.List;

public class GroupCallThemer extends CommendFixThemer implements ViewTreeObserver.OnGlobalLayoutListener {
    public GroupCallThemer(ThemeSettings themeSettings, Activity activity) {
        super(themeSettings, activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // findListView only locates the list: it returns the first ListView in
        // collectViews order, or null. The lookup is retried on each resume until it
        // succeeds.
        if (participantList == null) {
            participantList = (ViewGroup)findListView(this.activity);
            LibLog.e("WAGroupCallParticipantPicker", " list : "+participantList);
        }

        if (participantList != null) {
            // Global layout callbacks fire for layouts anywhere in the tree, not only the list's,
            // so rows are restyled often.
            participantList.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private View findListView(final Activity activity) {

        // The decor view is cast to ViewGroup before its views are collected.
        ViewGroup decor = (ViewGroup)activity.getWindow().getDecorView();
        if (decor  != null) {
            List<View> views = ThemeUtils.collectViews(decor);
            for (final View view : views) {
                if (view instanceof ListView) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Kept across resumes, so both registration and removal use the same list.
     */
    private ViewGroup participantList;


    @Override
    public void onPause() {
        super.onPause();
        if (participantList != null) {
            participantList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        // This is registered only when participantList is non-null, so the list exists whenever
        // the callback runs.
        styleRows(participantList);
    }

    private void styleRows(ViewGroup group) {

        // The list's own background is set first. Each direct child is then treated as a row, and
        // its whole subtree is colored.
        group.setBackgroundColor(ThemeUtils.primaryColor);
        int count= group.getChildCount();
        for (int i=0;i<count;i++) {
            View row =  group.getChildAt(i);
            List<View> views = ThemeUtils.collectViews(row);
            for (final View view : views) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(ThemeUtils.textColor);
                } else if (view instanceof ImageView) {
                    ColorHelper.tintImage((ImageView)view, ThemeUtils.iconColor);
                }
            }
        }
    }
}
