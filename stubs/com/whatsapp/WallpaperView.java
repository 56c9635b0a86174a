/*
 * Stands in for the view behind WhatsApp's chat (id conversation_background), which takes its
 * wallpaper through setDrawable (ConversationThemer calls it by name).
 */
package com.whatsapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WallpaperView extends ImageView {

    public WallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }
}
