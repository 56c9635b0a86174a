/*
 * Colours a document picker screen for dark mode each time applyTheme runs. The first run walks
 * the decor's views once. Text gets textColor, images and texture views are left alone, and
 * everything else gets backgroundColor. Each ListView also gets a layout listener that recolours
 * the text in its rows as they are laid out. Every run sets the status bar colour and replaces the
 * search bar listener, which on each layout paints the search holder and its search_src_text
 * field.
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

public class DocumentPickerTheme extends BaseThemer{
    /**
     * applyTheme runs on every resume. Without this flag, each run would add another layout
     * listener to every ListView.
     */
    private boolean colored = false;
    /**
     * The listener now on search_holder, kept so that the next applyTheme can remove it before
     * adding a new one.
     */
    private View.OnLayoutChangeListener searchListener;
    public DocumentPickerTheme(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyColors(activity);
    }

    private void applyColors(Activity activity) {
        Resources res = activity.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set on every run, not just the first, so the status bar colour comes back on each
            // resume.
            activity.getWindow().setStatusBarColor(ThemeUtils.backgroundColor);
        }
        if (activity.getWindow().getDecorView() != null) {
            // Views are walked only once; list rows are recolored on each layout
            if (!colored) {
                colored = true;
                for (View childView : ThemeUtils.collectViews(activity.getWindow().getDecorView())) {
                    // A ListView also reaches the final branch below, so it gets backgroundColor
                    // as well as this listener.
                    if (childView instanceof ListView) {
                        childView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                // The ListView's views are collected anew on each layout, so rows
                                // created or reused after the first pass also get textColor.
                                List<View> allViews = ThemeUtils.collectViews(childView);
                                for (int i = 0;i<allViews.size();i++){
                                    View itemView = allViews.get(i);
                                    if(itemView!=null && itemView instanceof TextView){
                                        ((TextView)itemView).setTextColor(ThemeUtils.textColor);
                                    }
                                }
                            }
                        });
                    }
                    if (childView instanceof TextView) {
                        ((TextView) childView).setTextColor(ThemeUtils.textColor);
                    } else if (childView instanceof ImageView || childView instanceof TextureView) {

                    } else {
                        // Any view that is not text, an image or a texture view gets
                        // backgroundColor, containers included.
                        childView.setBackgroundColor(ThemeUtils.backgroundColor);
                    }
                }
            }
        }
        //搜索
        ViewGroup searchHolder = activity.findViewById(ThemeUtils.getResId(res, "search_holder"));
        LibLog.d("WADocumentPickerActivity", "searchHolder is == " + searchHolder);
        // Not guarded by colored: every applyTheme call puts a new listener on search_holder in
        // place of the last one.
        if (searchHolder != null){
            searchHolder.removeOnLayoutChangeListener(searchListener);
            searchListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    // Runs on every layout of the holder, so colours the screen resets are painted
                    // back. The text and hint colours here are fixed values, not taken from
                    // ThemeUtils.
                    searchHolder.setBackgroundColor(ThemeUtils.backgroundColor);
                    View searchView = searchHolder.findViewById(ThemeUtils.getResId(res,"search_src_text"));
                    if (searchView instanceof EditText){
                        EditText searchTextView = (EditText)searchView;
                        searchTextView.setTextColor(Color.parseColor("#FFFFFF"));
                        searchTextView.setHintTextColor(Color.parseColor("#A9A9A9"));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activity.getWindow().setStatusBarColor(ThemeUtils.backgroundColor);
                        }

                    }
                }
            };
            searchHolder.addOnLayoutChangeListener(searchListener);
        }
    }
}
