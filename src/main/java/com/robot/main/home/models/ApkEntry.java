package com.robot.main.home.models;

public class ApkEntry extends ApkKind {
    public static final int CODE_PENDING = 100;
    public static final int CODE_DONE = 101;

    public String label;
    public int size;
    public boolean selected;
    public int progress;

    @Override
    public int getAppType() {
        // Always the lite type, unlike ApkData, which returns TYPE_FULL.
        return TYPE_LITE;
    }
}
