package com.garritix.main.li.helper.utils;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The night colours of the dark mode, the view-tree walk and the lookup of the cloned app's view
 * ids by name.
 */
public class ThemeUtils {
    /** Screens and list rows. */
    public static final int backgroundColor = Color.parseColor("#121B22");
    /** Toolbars, tabs, the status bar, the input bar. */
    public static final int primaryColor = Color.parseColor("#1F2C34");
    public static final int textColor = Color.parseColor("#E9EDEF");
    public static final int iconColor = Color.parseColor("#8696A0");

    /**
     * The package the cloned app's resources are in (its view ids, its drawables).
     */
    public static String resPackage = "com.whatsapp";

    /**
     * The root and all its descendants, parents before their children.
     */
    public static List<View> collectViews(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    /**
     * The id of that name in resPackage; 0 when there is none.
     */
    public static final int getResId(Resources res, String name) {
        return res.getIdentifier(name, "id", resPackage);
    }
}
