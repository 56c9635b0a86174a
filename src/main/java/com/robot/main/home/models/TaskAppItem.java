package com.robot.main.home.models;

import android.graphics.drawable.Drawable;

/**
 * A clone app in the task manager and whitelist lists: its label and icon from the package manager,
 * the memory its processes use (KB) and whether it is on the whitelist.
 */
public class TaskAppItem {
    public String label;
    public long memory;
    public Drawable icon;
    public String packageName;
    public boolean selected;

    public TaskAppItem(String label, Long memory, Drawable icon, String packageName, boolean selected) {
        this(label, icon, packageName);
        this.memory = memory;
        this.selected = selected;
    }

    public TaskAppItem(String label, Drawable icon, String packageName) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
    }
}
