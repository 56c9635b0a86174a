/*
 * Recolours a screen to dark colours on resume, before the base class runs, and keeps a search
 * field dark by listening to its layout changes. The first resume walks every view under the decor
 * view: TextViews get the text colour, ImageViews and TextureViews are left alone, and every other
 * view gets the background colour. A flag stops this walk from repeating on later resumes. If a
 * search holder is found by name, a layout-change listener recolours it and its text field each
 * time it is laid out. Because super.onResume runs afterwards, the status bar shows the primary
 * colour until the search listener next resets it.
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
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.List;

public class CommendFixThemer extends BaseThemer {

    private String tag = "WACommendFixDarkModule";
    /**
     * Set when the full-tree recolouring runs, so that walk happens only on the first resume of
     * this instance.
     */
    private boolean darkModeApplied = false;
    /**
     * Null before the first resume; afterwards it holds the listener to remove on the next resume.
     */
    private View.OnLayoutChangeListener searchListener;

    public CommendFixThemer(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void onResume() {
        // This order matters: the base class runs second, so its primary-colour status bar
        // overrides the background colour set in applyDarkModeFix.
        applyDarkModeFix(activity);
        super.onResume();
    }

    private void applyDarkModeFix(Activity activity){
        final Resources resources = activity.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.backgroundColor);
        }
        View decorView = activity.getWindow().getDecorView();
        if(decorView != null && !darkModeApplied){
            darkModeApplied = true;
            // EditText and Button extend TextView, so they take the text branch; layout containers
            // fall into the last branch and get the background colour.
            List<View> views = ThemeUtils.collectViews( activity.getWindow().getDecorView());
            for( View view : views){
                if( view instanceof TextView){
                    ((TextView) view).setTextColor(ThemeUtils.textColor);
                }else if(view instanceof ImageView){
                }else if(view instanceof TextureView){
                }else{
                    view.setBackgroundColor(ThemeUtils.backgroundColor);
                }
            }
        }

        // Both the holder and the text field are looked up by entry name through
        // ThemeUtils.getResId; the holder and resources are final so the anonymous listener can
        // capture them.
        final ViewGroup searchHolder = activity.findViewById( ThemeUtils.getResId(resources , "search_holder"));
        LibLog.d(tag , "searchHolder is == " + searchHolder );
        if( searchHolder != null){
            // The search colors are reapplied on every layout change of the holder; the listener
            // of an earlier resume is replaced, not kept beside the new one.
            searchHolder.removeOnLayoutChangeListener(searchListener);
            searchListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Runs on every layout pass of the holder, so the colours come back after each
                    // relayout; the status bar is reset only when the text field is an EditText.
                    searchHolder.setBackgroundColor( ThemeUtils.backgroundColor);
                    View search = searchHolder.findViewById( ThemeUtils.getResId(resources , "search_src_text"));
                    if(search instanceof  EditText){
                        ((EditText)search).setTextColor(Color.parseColor("#FFFFFF"));
                        ((EditText)search).setHintTextColor(Color.parseColor("#A9A9A9"));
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
