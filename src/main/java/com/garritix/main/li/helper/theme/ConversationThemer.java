/*
 * Themes a conversation screen on each resume. applyStyles colors the status bar, toolbar, input
 * area and entry text. It paints the wallpaper view and, 100 ms later, gives that view a drawable
 * named "background" from ThemeUtils.resPackage. It also hooks the emoji button so it is tinted
 * again on each of its layouts. observeGlobalLayout then replaces a decor-level global layout
 * listener that recolors "action_mode_bar" whenever that view is present. The row path through
 * onLayoutChange and styleChildren acts only on the view held in listGroup.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ColorHelper;
import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.helper.utils.ReflectUtils;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.List;

public class ConversationThemer extends BaseThemer implements View.OnLayoutChangeListener {
    private String logTag = "WAConversion";
    /**
     * Holds the current decor-level listener so the next resume can remove it before adding a new
     * one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Holds the current emoji button listener, replaced on each resume the same way.
     */
    private View.OnLayoutChangeListener emojiListener;

    public ConversationThemer(ThemeSettings themeSettings, final Activity activity) {
        super(themeSettings, activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStyles(this.activity);
        observeGlobalLayout();
    }

    private void observeGlobalLayout() {
        // Remove-then-add keeps repeated resumes from stacking global layout listeners on the
        // decor's observer.
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LibLog.d(logTag, "onGlobalLayout");

                // The lookup runs on every global layout. A bar that shows up later is colored on
                // the first layout after it appears.
                int actionId = getViewId(activity, "action_mode_bar");

                ViewGroup actionModeBar = activity.findViewById(actionId);
                if (actionModeBar != null) {
                    // Day mode uses a fixed color for the bar and leaves the status bar alone.
                    // Otherwise the status bar takes primaryColor and the bar takes
                    // backgroundColor.
                    if (ThemeSettings.themeMode.equals("day")) {
                        actionModeBar.setBackgroundColor(Color.parseColor("#285C56"));
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity.getWindow().setStatusBarColor(ThemeUtils.primaryColor);
                        actionModeBar.setBackgroundColor(ThemeUtils.backgroundColor);
                    }
                }
            }
        };
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void applyStyles(final Activity activity) {
        // This colors this.activity's window, which is the same activity onResume passes in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) this.activity.getWindow().setStatusBarColor(ThemeUtils.primaryColor);

        final Resources res = activity.getResources();
        ViewGroup toolbar = activity.findViewById(ThemeUtils.getResId(res, "toolbar"));
        if (toolbar != null) {
            toolbar.setBackgroundColor(ThemeUtils.primaryColor);
        }

        final int wallpaperId = ThemeUtils.getResId(res, "conversation_background");

        int inputId = ThemeUtils.getResId(res, "input_layout_content");
        int entryId = ThemeUtils.getResId(res, "entry");

        ViewGroup inputGroup = activity.findViewById(inputId);
        View entryView = activity.findViewById(entryId);

        if (inputGroup != null) {
            inputGroup.setBackgroundColor(ThemeUtils.primaryColor);
        }
        // The entry view is cast straight to EditText before its text is set to white.
        if (entryView != null) {
            ((EditText) entryView).setTextColor(Color.parseColor("#FFFFFF"));
        }

        final View conversationBg = activity.findViewById(wallpaperId);
        LibLog.e(logTag, "conversationBg is "+conversationBg);

        if (conversationBg != null) {
            conversationBg.setBackgroundColor(ThemeUtils.primaryColor);
            // The drawable is resolved by name through this activity's resources, but in
            // ThemeUtils.resPackage.
            final Drawable drawable = res.getDrawable(res.getIdentifier("background", "drawable", ThemeUtils.resPackage));

            LibLog.e(logTag, "drawable is "+drawable);

            // The Handler uses the looper of the thread calling onResume, so setDrawable runs on
            // that thread 100 ms later. The posted task is not cancelled on pause or destroy.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Hand the wallpaper drawable to the background view reflectively
                    ReflectUtils.wrap(conversationBg).invoke("setDrawable", new Object[]{drawable});
                }
            }, 100);
        }
        int emojiId = getViewId(this.activity, "emoji_picker_btn");
        LibLog.e(logTag, "emojiBtnId is == "+emojiId);
        final View emojiBtn = this.activity.findViewById(emojiId);
        LibLog.e(logTag, "emojiBtn is == "+emojiBtn);

        if (emojiBtn  != null) {
            // Same remove-then-add pattern as the global listener, so only one emoji listener is
            // attached at a time.
            emojiBtn.removeOnLayoutChangeListener(emojiListener);
            emojiListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    LibLog.e(logTag, " emojiBtn onLayoutChange "+emojiBtn);
                    // The tint is applied again on every layout of the button, with the fixed
                    // emojiTint color.
                    ColorHelper.tintImage((ImageView)emojiBtn, emojiTint);
                }
            };
            emojiBtn.addOnLayoutChangeListener(emojiListener);
        }

    }

    /**
     * onLayoutChange acts only when the reporting view is this one.
     */
    private ViewGroup listGroup = null;
    /**
     * Fixed tint given to the emoji button by its layout listener.
     */
    private int emojiTint = Color.parseColor("#848D91");

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        LibLog.e(logTag, "onLayoutChange  :"+view);
        if (view == listGroup) {
            styleChildren(listGroup);
        }
    }

    /**
     * Returns the first direct child of "conversation_layout" that is a ListView, or null when the
     * group or such a child is missing.
     */
    private View findConversationList(final Activity activity) {
        int listId = getViewId(activity, "conversation_layout");
        final ViewGroup group = activity.findViewById(listId);

        if (group != null) {
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                if (child instanceof ListView) {
                    return group.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * In each row, text views turn white. Every other view is only logged together with its
     * current background.
     */
    private void styleChildren(ViewGroup group) {
        int count = group.getChildCount();
        getViewId(activity, "main_layout");
        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(i);
            List<View> views = ThemeUtils.collectViews(child);
            for (final View view : views) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(Color.parseColor("#FFFFFF"));
                } else  {
                    LibLog.e(logTag, "item child:"+ view.getBackground()+"  "+ view);
                }
            }
        }
    }

    /**
     * Cleanup here happens in onDestroy and covers only listGroup. The global and emoji listeners
     * are not removed in this method.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listGroup != null) {
            listGroup.removeOnLayoutChangeListener(this);
        }
    }

}
