/*
 * Supplies the plugin's shortcut callbacks: the name becomes the given name followed by "+", and
 * getIcon returns null.
 */
package com.robot.main.home.apps;

import android.content.Context;
import android.graphics.Bitmap;

import com.robot.ui.inf.LibAppPluginOps;

public class ShortcutListener implements LibAppPluginOps.OnCreateShortcutListener {
    private Context context;
    private int size;

    public ShortcutListener(Context context, int size) {
        // The application context is kept so that holding this listener does not keep an Activity
        // alive.
        this.context = context.getApplicationContext();
        this.size = size;
    }

    @Override
    public String getName(String name) {
        return name + "+";
    }

    @Override
    public Bitmap getIcon(Bitmap icon) {
        return null;
    }
}
