/*
 * Themes a document picker screen on each resume. applyStyles sets the status bar and does one
 * full pass over the decor tree, guarded by styled. That pass colors text and backgrounds and
 * attaches a permanent text-recoloring layout listener to every ListView it meets. It then
 * replaces a layout listener on "search_holder" that recolors the search field and status bar. No
 * listener is removed on pause.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.List;

public class DocumentPickerThemer extends BaseThemer {
    public DocumentPickerThemer(ThemeSettings themeSettings, final Activity activity) {
        super(themeSettings, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStyles(this.activity);
    }

    /**
     * Flips on the first resume, so the full-tree pass and the ListView hooks happen once per
     * themer instance.
     */
    private boolean styled = false;
    /**
     * Holds the last search listener so the next resume can remove it before attaching a new one.
     */
    private View.OnLayoutChangeListener searchListener;
    private void applyStyles(final Activity activity) {
        final Resources res = activity.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity.getWindow().setStatusBarColor(ThemeUtils.primaryColor);
        if (activity.getWindow().getDecorView() != null && !styled) {

            styled = true;

            List<View> views = ThemeUtils.collectViews(activity.getWindow().getDecorView());

            for (final View view : views) {

                if (view instanceof ListView) {

                    // This listener is attached once per ListView and never removed. On each
                    // layout it collects the list's whole subtree again and sets textColor on
                    // every text view, which covers rows added later.
                    view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View child, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            List<View> childViews = ThemeUtils.collectViews(child);
                            for (int i = 0; i < childViews.size(); i++) {
                                View childView = childViews.get(i);
                                if (childView != null && childView instanceof TextView)
                                    ((TextView) childView).setTextColor(ThemeUtils.textColor);
                            }
                        }
                    });
                }

                // This is a separate check from the ListView test above, so a ListView also falls
                // through to the background branch and gets primaryColor.
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(ThemeUtils.textColor);
                } else if (!(view instanceof ImageView) && !(view instanceof TextureView))  {
                    view.setBackgroundColor(ThemeUtils.primaryColor);
                }

            }

        }

        final ViewGroup searchHolder = activity.findViewById(ThemeUtils.getResId(res, "search_holder"));
        LibLog.d("WADocumentPickerActivity", "searchHolder is == "+searchHolder);
        if (searchHolder != null) {
            // Remove-then-add keeps one search listener attached across repeated resumes.
            searchHolder.removeOnLayoutChangeListener(searchListener);
            searchListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Runs on every layout of the holder. The status bar is reset only when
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
    }

}
