/*
 * Supplies shared lifecycle behaviour and view-lookup helpers for per-screen themers that recolour
 * an Activity's existing views at runtime. Every hook except onResume is empty, so subclasses
 * override only what they need. onResume paints the status bar (Lollipop and later) and the
 * toolbar with ThemeUtils.primaryColor, or the action bar when there is no toolbar. Views are
 * found by resource entry name through getViewId, and the tint helpers then resolve each one with
 * findViewById and pass it to ColorHelper. setRequestLayoutListener and notifyParentRefresh work
 * as a pair: the first makes a ParentLayoutWrapper the view's parent, and the second fires that
 * wrapper's listener only once it is in place.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.garritix.main.li.helper.ui.ColorHelper;
import com.garritix.main.li.helper.ui.ParentLayoutWrapper;
import com.garritix.main.li.helper.ui.ThemeDelegate;
import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.helper.utils.ReflectUtils;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.List;

public class BaseThemer extends ThemeDelegate {


    public BaseThemer(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.primaryColor);
        }

        // The ids are resolved by name in the Activity's own package on every resume;
        // getIdentifier returns 0, not View.NO_ID, for a name it does not know.
        int toolbarId = getViewId(activity, "toolbar");
        ViewGroup toolbar = activity.findViewById(toolbarId);

        int actionBarId = getViewId(activity, "action_bar");
        ViewGroup actionBar = activity.findViewById(actionBarId);
        // When both views are present the toolbar is coloured; the action bar is coloured only as
        // a fallback.
        if ( toolbar != null) {
            toolbar.setBackgroundColor(ThemeUtils.primaryColor);
        } else if (actionBar != null) {
            actionBar.setBackgroundColor(ThemeUtils.primaryColor);
        }
        LibLog.e("titlebar" , " title:" + toolbar + " action:" + actionBar);
    }

    /**
     * Maps an entry name such as "toolbar" to a resource of type "id" in the Activity's package;
     * the result stays View.NO_ID only if the lookup throws.
     */
    protected int getViewId(Activity activity, String name) {
        int id = View.NO_ID;
        Resources r = activity.getResources();
        try {
            id = r.getIdentifier(name, "id", activity.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Color.parseColor throws IllegalArgumentException on an unknown string, so a bad hex aborts
     * before any view is touched; for example, "#FFFFFF" becomes opaque white.
     */
    protected void tintViewsByColorHex(Activity activity, List<String> ids, String hex) {
        int color = Color.parseColor(hex);
        tintViewsByColor(activity, ids, color);
    }

    /**
     * Each name is resolved and tinted on its own; a name whose id comes back as View.NO_ID is
     * skipped, and the loop goes on with the rest.
     */
    protected void tintViewsByColor(Activity activity, List<String> ids, int color) {
        for (String id : ids) {
            int viewId = getViewId(activity, id);
            if( viewId == View.NO_ID){
                continue;
            }
            ImageView imageView = activity.findViewById(viewId);
            ColorHelper.tintImage(imageView, color);
        }
    }

    protected void tintImageByHex(Activity activity, String id , String hex) {
        int color = Color.parseColor(hex);
        tintImageById(activity, id, color);
    }

    protected void tintViewByHex(Activity activity, String id, String hex) {
        int color = Color.parseColor(hex);
        tintViewById(activity, id, color);
    }

    /**
     * Accepts any View found under the name, while tintImageById below casts the found view to
     * ImageView.
     */
    protected void tintViewById(Activity activity, String id, int color) {
        int viewId = getViewId(activity, id);
        if( viewId == View.NO_ID){
            return ;
        }
        View view = activity.findViewById(viewId);
        ColorHelper.tintView(view, color);
    }

    protected void tintImageById(Activity activity, String id, int color) {
        int viewId = getViewId(activity, id);
        if( viewId == View.NO_ID){
            return ;
        }
        ImageView imageView = activity.findViewById(viewId);
        ColorHelper.tintImage(imageView, color);
    }

    /**
     * Builds a wrapper around the current parent, but installs it only when a parent exists and is
     * not already a wrapper. ReflectUtils then writes the wrapper into the view's mParent field.
     * The instanceof check keeps a second call from wrapping a wrapper.
     */
    protected void setRequestLayoutListener(ViewGroup view, ParentLayoutWrapper.ParentLayoutListener listener) {
        ParentLayoutWrapper wrap = new ParentLayoutWrapper(view.getParent());
        LibLog.e("setRequestLayoutListener" , " parent :"  + view.getParent());
        if( view.getParent() != null && !(view.getParent() instanceof ParentLayoutWrapper)){
            wrap.setListener(listener);
            // swap the view's parent for the wrapper via reflection
            ReflectUtils.wrap(view).setField("mParent", wrap);
        }
    }

    /**
     * Does nothing unless setRequestLayoutListener has already replaced this view's parent with a
     * wrapper.
     */
    protected void notifyParentRefresh(ViewGroup view){
        ViewParent parent = view.getParent();
        if(parent instanceof ParentLayoutWrapper){
            ((ParentLayoutWrapper) parent).notifyListener();
        }
    }

    @Override
    public void onCreate() {}

    @Override
    public void onStart() {}

    @Override
    public void onRestart() {}

    @Override
    public void onPostResume() {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {}

    @Override
    public void onPause() {}
}
