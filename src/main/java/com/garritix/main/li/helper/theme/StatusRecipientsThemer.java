/*
 * Darkens a recipient-picker style screen on each resume. After the base class runs, it sets the
 * status bar to the background colour, hooks a layout-change listener onto the "search_holder"
 * view, and finds and caches the first ListView and the first ScrollView under the decor view. The
 * ScrollView is painted, and its TextViews given the text colour, directly on resume. The list is
 * handled through a global layout listener that repaints its background and row text after every
 * layout. That listener is registered on each resume and removed in onPause, while the search
 * listener is replaced on each resume instead.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.List;

public class StatusRecipientsThemer extends BaseThemer implements ViewTreeObserver.OnGlobalLayoutListener{


    private String tag = "WAStatusRecipientsActivity";
    private ViewGroup listView;
    private ViewGroup scrollView;
    /**
     * Holds the current search listener so the next resume can remove it before adding a fresh
     * one.
     */
    private View.OnLayoutChangeListener searchListener;

    public StatusRecipientsThemer(ThemeSettings settings, Activity activity) {
        super(settings, activity);

    }

    @Override
    public void onResume() {
        super.onResume();
        applyStatusBarAndSearch(activity);
        // Searched for only until found; a null result leaves the field null, so the next resume
        // tries again.
        if( listView == null) {
            listView = (ViewGroup) findListView(activity);
            LibLog.e("WAGroupCallParticipantPicker" , " list : " + listView);
        }

        if( listView != null){
            listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        // Cached like the list, but the recolouring below still runs on every resume, not only the
        // first.
        if(scrollView == null){
            scrollView = (ViewGroup)findScrollView(activity);
        }

        if(scrollView !=  null){
            List<View> views = ThemeUtils.collectViews(scrollView);
            scrollView.setBackgroundColor(ThemeUtils.backgroundColor);
            for( View view : views){
                if( view instanceof TextView){
                    ((TextView) view).setTextColor(ThemeUtils.textColor);
                }
            }
        }
    }

    /**
     * Returns the first ListView in the order ThemeUtils.collectViews gives the decor view's
     * descendants, or null if there is none.
     */
    private View findListView(Activity activity){
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        if( root != null){
            List<View> views = ThemeUtils.collectViews( root );
            for(View view : views){
                if( view instanceof ListView){
                    return view;
                }
            }
        }
        return null;
    }


    /**
     * Same scan as findListView but matching ScrollView, so the first successful resume walks the
     * decor view twice.
     */
    private View findScrollView(Activity activity){
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        if( root != null){
            List<View> views = ThemeUtils.collectViews( root );
            for(View view : views){
                if( view instanceof ScrollView){
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Looks up the holder and its text field by entry name. The listener recolours the holder
     * background on every layout of the holder; when the field is an EditText it also sets white
     * text, a grey hint, and the background status bar colour.
     */
    private void applyStatusBarAndSearch(Activity activity){
        final Resources resources = activity.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.backgroundColor);
        }
        final ViewGroup searchHolder = activity.findViewById( ThemeUtils.getResId(resources , "search_holder"));
        LibLog.d(tag , "searchHolder is == " + searchHolder );
        if( searchHolder != null){
            // Removing the earlier listener before adding the new one keeps one listener on the
            // holder across repeated resumes; on the first resume the field is still null.
            searchHolder.removeOnLayoutChangeListener(searchListener);
            searchListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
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


    @Override
    public void onPause() {
        super.onPause();
        if( listView != null){
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        // listView is non-null here because the listener is registered only after a successful
        // search.
        tintChildren(listView);
    }

    /**
     * Paints the list background and gives every TextView in the current rows the text colour;
     * ImageViews and all other views are left unchanged.
     */
    private void tintChildren(ViewGroup listView){
        listView.setBackgroundColor( ThemeUtils.backgroundColor);
        int childCount = listView.getChildCount();
        for(int i = 0; i < childCount; i++){
            View view = listView.getChildAt(i);
            List<View> views = ThemeUtils.collectViews(view);
            for( View child: views){
                if( child instanceof TextView){
                    ((TextView) child).setTextColor(ThemeUtils.textColor);
                }else if(child instanceof ImageView){
                }else{
                }
            }
        }
    }
}
