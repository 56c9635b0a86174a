/*
 * Recolours the status text in each visible row of the screen's first ListView whenever that list
 * lays out. applyTheme runs the generic CommendFixThemer pass, finds and caches the list, and
 * registers this object as its layout listener. onLayoutChange then sets textColor on the
 * status_row view inside each child, and onDestroy removes the listener.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

public class StatusListTheme extends CommendFixThemer implements View.OnLayoutChangeListener{
    /**
     * Cached after the first successful search. It stays null, and no listener is added, if the
     * screen has no ListView.
     */
    private ViewGroup listView;
    public StatusListTheme(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyDarkModeFix(activity);
    }

    private void applyDarkModeFix(Activity activity) {
        if(listView==null)listView =(ViewGroup) findListView(activity);
        if(listView!=null){
            // The same object is passed on every applyTheme. View keeps a single copy of a layout
            // listener it already holds, so resumes do not stack calls.
            listView.addOnLayoutChangeListener(this);
        }
    }

    /**
     * Returns the first ListView in collectViews order, or null if the decor holds none.
     */
    private View findListView(Activity activity) {
        ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();
        if(decorView!=null){
            for(View childView:ThemeUtils.collectViews(decorView)){
                if(childView instanceof ListView){
                    return childView;
                }
            }
        }
        return null;
    }

    private void applyRowColors(ViewGroup listView){
        // status_row is resolved once per layout. A row with no view for that id is skipped by the
        // null check below.
        int viewId = getViewId(this.activity,"status_row");
        for(int i=0;i<listView.getChildCount();i++){
            TextView view = listView.getChildAt(i).findViewById(viewId);
            if(view!=null){
                view.setTextColor(ThemeUtils.textColor);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(listView!=null){
            listView.removeOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        applyRowColors(listView);
    }
}
