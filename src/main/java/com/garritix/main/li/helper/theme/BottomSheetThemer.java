/*
 * Recolors the contents of the view named "bottom_sheet_parent" on each of its layouts while the
 * activity is resumed. onResume looks the sheet up again and registers this object as its layout
 * listener. onLayoutChange walks the sheet's views. onPause removes the listener from the sheet
 * found on the last resume.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ColorHelper;
import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.List;

public class BottomSheetThemer extends CommendFixThemer implements View.OnLayoutChangeListener {

    public BottomSheetThemer(ThemeSettings themeSettings, Activity activity) {
        super(themeSettings, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        int bottomSheetId = getViewId(activity, "bottom_sheet_parent");
        bottomSheet = activity.findViewById(bottomSheetId);
        // When the layout has no such view, findViewById gives null and no listener is added.
        // onPause then skips the removal.
        if (bottomSheet != null) {
            bottomSheet.addOnLayoutChangeListener(this);
        }
    }

    /**
     * Set on every resume, and read by onLayoutChange and onPause.
     */
    private ViewGroup bottomSheet;

    @Override
    public void onLayoutChange(View bottomSheet, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The parameter shadows the field, so the stored sheet is compared through
        // this.bottomSheet. Callbacks from any other view are ignored.
        if (bottomSheet == this.bottomSheet) {
            List<View> views = ThemeUtils.collectViews(bottomSheet);
            for (final View view : views) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(ThemeUtils.textColor);
                    // EditText extends TextView, so it gets the text color in the outer branch and
                    // its hint color here.
                    if (view instanceof EditText) {
                        ((EditText) view).setHintTextColor(ThemeUtils.textColor);
                    }
                } else if (view instanceof ImageView) {
                    // Image views are tinted twice, once through their image content and once
                    // through the view itself, both with iconColor.
                    ColorHelper.tintImage((ImageView)view, ThemeUtils.iconColor);
                    ColorHelper.tintView(view, ThemeUtils.iconColor);
                }
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener stops the sheet from calling back into this themer while the
        // activity is paused.
        if (bottomSheet != null) {
            bottomSheet.removeOnLayoutChangeListener(this);
        }

    }
}
