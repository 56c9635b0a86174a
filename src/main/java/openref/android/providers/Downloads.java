package openref.android.providers;

import openref.RefClass;
import openref.RefStaticObject;

/**
 * Mirror of android.provider.Downloads.Impl, the download provider's columns.
 */
public class Downloads {
    public static Class<?> TYPE = RefClass.load(Downloads.class, "android.provider.Downloads$Impl");
    public static RefStaticObject<String> COLUMN_DELETED;
}
