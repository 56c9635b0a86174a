/*
 * Darkens a screen built around a view named "header". After the base onResume it sets the status
 * bar to the background colour, paints the header background, gives its TextViews the text colour
 * and tints its ImageViews with the icon colour. The first ListView found under the header's
 * parent is cached, and a global layout listener is registered on its tree while the screen is
 * resumed and removed in onPause. On each global layout, only the list's parent is given the
 * background colour, not the list itself.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ColorHelper;
import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.List;

public class HeaderThemer extends BaseThemer  implements ViewTreeObserver.OnGlobalLayoutListener{
    private String tag = HeaderThemer.class.getSimpleName();
    private ViewGroup listContainer;

    public HeaderThemer(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyHeaderTheme(activity);
    }

    private void applyHeaderTheme(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.backgroundColor);
        }
        ViewGroup header = activity.findViewById(getViewId(activity , "header"));

        LibLog.e(tag, "header:" + header);
        if(header != null){
            ViewParent parent = header.getParent();
            // The list is searched for among the header parent's descendants, and only until it is
            // found; later resumes reuse the cached container.
            if( parent != null && listContainer == null){
                listContainer = (ViewGroup) findListView((ViewGroup) parent);
            }
            List<View> views = ThemeUtils.collectViews(header);
            header.setBackgroundColor(ThemeUtils.backgroundColor);
            for( View view : views){
                if( view instanceof TextView){
                    ((TextView) view).setTextColor(ThemeUtils.textColor);
                }else if(view instanceof ImageView){
                    ColorHelper.tintImage((ImageView) view, ThemeUtils.iconColor);
                }
            }
        }
        if( listContainer != null){
            listContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private View findListView(ViewGroup parent){
        List<View> views =  ThemeUtils.collectViews(parent);
        for( View view : views ){
            if(view instanceof ListView){
                return view;
            }
        }
        return null;
    }

    @Override
    public void onGlobalLayout() {
        // listContainer is non-null here because the listener is registered only after the
        // container has been found.
        tintParent(listContainer);
    }


    /**
     * Only the list's direct parent is painted, through a cast to ViewGroup; the list and its rows
     * keep their colours.
     */
    private void tintParent(ViewGroup list){
        ViewParent ancestor = list.getParent();
        if (ancestor != null) {
            ((ViewGroup) ancestor).setBackgroundColor(ThemeUtils.backgroundColor);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if( listContainer != null){
            listContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
