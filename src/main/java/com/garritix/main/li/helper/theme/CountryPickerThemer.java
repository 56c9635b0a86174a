/*
 * Recolors the rows of a country list on each of its layouts while the activity is resumed. On
 * resume it finds the list once, as the first ListView among the children of "title_toolbar"'s
 * parent. It then adds this object as the list's layout listener, and onPause removes it. Each
 * layout runs styleCountryRows over the list's current children, setting three named text views
 * per row to ThemeUtils.textColor.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.helper.utils.ThemeUtils;

public class CountryPickerThemer extends CommendFixThemer implements View.OnLayoutChangeListener {
    public CountryPickerThemer(ThemeSettings themeSettings, Activity activity) {
        super(themeSettings, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyDarkModeFix(this.activity);
    }

    private void applyDarkModeFix(final Activity activity) {
        // The list is searched for only until found. The stored reference is registered again on
        // each later resume.
        if (pickerList == null) {
            pickerList = (ViewGroup)findCountryList(activity);
        }

        if (pickerList != null) {
            pickerList.addOnLayoutChangeListener(this);
        }
    }

    /**
     * Scans the direct children of the toolbar's parent, which are the toolbar and its siblings,
     * and returns the first ListView. It returns null if the toolbar, its parent, or such a child
     * is missing. The parent is cast to ViewGroup.
     */
    private View findCountryList(final Activity activity) {
        View toolbar = activity.findViewById(getViewId(activity, "title_toolbar"));

        LibLog.e("WACountryPicker", "toolbar : "+toolbar);

        if (toolbar != null) {
            ViewParent parent = toolbar.getParent();
            ViewGroup rootView = null;

            if (parent != null)  {
                rootView = (ViewGroup) parent;
                int childCount = rootView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = rootView.getChildAt(i);
                    if (child instanceof ListView) {
                        return rootView.getChildAt(i);
                    }
                }
            }
        }


        return null;
    }


    /**
     * The three ids are resolved once per pass. In each row, findViewById searches only that row's
     * subtree, and any of the three views that is absent is skipped.
     */
    private void styleCountryRows(ViewGroup group) {
        int firstNameId = getViewId(activity, "country_first_name");
        int secondNameId = getViewId(activity, "country_second_name");
        int codeId = getViewId(activity, "country_code");

        // Only row views currently attached to the list are visited, so the pass runs again on
        // each layout as rows change.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            TextView firstName = child.findViewById(firstNameId);
            TextView secondName = child.findViewById(secondNameId);
            TextView code = child.findViewById(codeId);

            LibLog.e("WACountryPicker", "fn:"+ firstName + "   sn:"+ secondName + "  co:"+code);

            if (firstName != null) {
                firstName.setTextColor(ThemeUtils.textColor);
            }
            if (secondName != null) {
                secondName.setTextColor(ThemeUtils.textColor);
            }
            if (code != null) {
                code.setTextColor(ThemeUtils.textColor);
            }
        }
    }

    /**
     * Found on the first successful resume and kept for all later resume and pause calls.
     */
    private ViewGroup pickerList;


    @Override
    public void onPause() {
        super.onPause();
        if (pickerList != null) {
            pickerList.removeOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The listener is only ever added to pickerList, so the view argument is not checked.
        styleCountryRows(pickerList);
    }
}
