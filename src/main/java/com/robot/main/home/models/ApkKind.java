/*
 * Base type whose subclasses report TYPE_LITE or TYPE_FULL from getAppType.
 */
package com.robot.main.home.models;

public abstract class ApkKind {
    public static final int TYPE_LITE = 1;
    public static final int TYPE_FULL = 2;

    public abstract int getAppType();
}
