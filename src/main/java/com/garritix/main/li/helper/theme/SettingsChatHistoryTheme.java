/*
 * Colours the chat history settings screen whenever its window lays out. Each applyTheme call
 * registers a global layout listener on the decor. The listener gives text textColor, leaves
 * images and texture views alone, and paints every other view with backgroundColor.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;

public class SettingsChatHistoryTheme extends BaseThemer{
    private String tag = "WASettingsChatHistory";
    public SettingsChatHistoryTheme(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyColors(activity);
    }

    private void applyColors(final Activity activity) {
        // Because the colouring runs inside the listener rather than once, views added or laid out
        // again after resume are caught. The decor's observer sees layouts anywhere in the window.
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (activity.getWindow().getDecorView() != null) {
                    for (View childView : ThemeUtils.collectViews(activity.getWindow().getDecorView())) {
                        if (childView instanceof TextView) {
                            ((TextView) childView).setTextColor(ThemeUtils.textColor);
                        } else if(childView instanceof ImageView || childView instanceof TextureView){

                        }else{
                            // Any view that is not text, an image or a texture view gets
                            // backgroundColor, containers included.
                            childView.setBackgroundColor(ThemeUtils.backgroundColor);
                        }
                    }
                }
            }
        });
    }
}
