package openref.android.app;

import android.graphics.drawable.Icon;

import openref.RefClass;
import openref.RefObject;

/**
 * Mirror of android.app.Notification's hidden icon fields.
 */
public class NotificationM {
    public static Class<?> TYPE = RefClass.load(NotificationM.class, "android.app.Notification");
    public static RefObject<Icon> mSmallIcon;
    public static RefObject<Icon> mLargeIcon;
}
