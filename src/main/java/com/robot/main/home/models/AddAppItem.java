package com.robot.main.home.models;

/**
 * The add tile kept at index 0 of the home grid: a helper tile of its own label. It has no package
 * (so no stored index and no menu); the adapter draws its icon from R.drawable.img_addapp and
 * tests for it before NewUserHelperItem.
 */
public class AddAppItem extends NewUserHelperItem {
    public AddAppItem() {
        super("添加应用");
    }
}
