/*
 * Null-checked tint setters; ColorStateList.valueOf gives one colour for every state, so pressed,
 * focused and disabled all look alike.
 */
package com.garritix.main.li.helper.ui;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;

/**
 * Tints; a null view is left alone.
 */
public class ColorHelper {

    public static void tintImage(ImageView view, int color) {
        if (view != null) {
            // The image tint recolours the drawable the view shows, not its background.
            view.setImageTintList(ColorStateList.valueOf(color));
        }
    }

    /**
     * Tints the view's background.
     */
    public static void tintView(View view, int color) {
        if (view != null) {
            view.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }
}
