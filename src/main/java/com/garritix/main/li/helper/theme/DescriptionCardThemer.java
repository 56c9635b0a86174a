/*
 * Darkens a screen that holds a "description_card" view and a list. After the base onResume it
 * sets the status bar to the background colour, recolours every view under the card, and attaches
 * itself as a layout-change listener on the first ListView found anywhere under the decor view.
 * Each layout of that list repaints the list, each row and each row's descendants, so rows created
 * while scrolling turn dark too. The listener is removed in onPause, and the list reference is
 * cached across resumes.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ColorHelper;
import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.List;

public class DescriptionCardThemer extends BaseThemer implements View.OnLayoutChangeListener {

    private String tag = DescriptionCardThemer.class.getSimpleName();
    private ViewGroup listView;


    public DescriptionCardThemer(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyDescriptionCardTheme(activity);
    }

    private void applyDescriptionCardTheme(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.backgroundColor);
        }

        ViewGroup description = activity.findViewById(ThemeUtils.getResId(activity.getResources(), "description_card"));
        if (description != null) {
            List<View> views = ThemeUtils.collectViews(description);
            for (View view : views) {
                // Text is forced to opaque white rather than ThemeUtils.textColor; ImageViews are
                // skipped, and every other view gets the background colour.
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(Color.parseColor("#FFFFFF"));
                } else if (view instanceof ImageView) {
                } else {
                    view.setBackgroundColor(ThemeUtils.backgroundColor);
                }
            }
        }

        // Searched for only until found; if the decor view holds no ListView yet, the next resume
        // searches again.
        if(listView == null){
            listView = (ViewGroup)findListView(activity);
        }
        if ( listView != null) {
            // Registered on each resume and removed in onPause.
            listView.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(view == listView){
            tintListItems(listView);
        }
    }

    /**
     * Returns the first ListView in the order ThemeUtils.collectViews lists the decor view's
     * descendants, or null if there is none.
     */
    private View findListView(Activity activity){
        View decorView = activity.getWindow().getDecorView();
        List<View> views =  ThemeUtils.collectViews( decorView);
        for( View view : views ){
            if(view instanceof ListView){
                return view;
            }
        }
        return null;
    }

    /**
     * The list and each row first get a plain background colour. Inside each row, TextViews get
     * white text and a background tint via ColorHelper, ImageViews are tinted with the icon
     * colour, and all other views are tinted with the background colour.
     */
    private void tintListItems(ViewGroup list ){
        int childCount = list.getChildCount();
        list.setBackgroundColor( ThemeUtils.backgroundColor);
        for(int i = 0; i < childCount; i++){
            View child = list.getChildAt(i);
            child.setBackgroundColor(ThemeUtils.backgroundColor);
            List<View> views = ThemeUtils.collectViews(child);
            for(View view: views){
                if( view instanceof TextView ){
                    ((TextView)view).setTextColor(Color.parseColor("#FFFFFF"));
                    ColorHelper.tintView(view, ThemeUtils.backgroundColor);
                }else if(view instanceof ImageView ){
                    ColorHelper.tintImage((ImageView)view, ThemeUtils.iconColor);
                }else{
                    ColorHelper.tintView(view, ThemeUtils.backgroundColor);
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if( listView != null){
            listView.removeOnLayoutChangeListener(this);
        }
    }
}
