package openref.android.app;

import openref.RefClass;
import openref.RefMethod;
import openref.RefStaticMethod;

/**
 * Mirror of android.app.ActivityThread.
 */
public class ActivityThread {
    public static Class<?> TYPE = RefClass.load(ActivityThread.class, "android.app.ActivityThread");
    public static RefStaticMethod<Object> currentActivityThread;
    public static RefMethod<String> getProcessName;
}
