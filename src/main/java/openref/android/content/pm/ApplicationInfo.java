package openref.android.content.pm;

import openref.RefClass;
import openref.RefObject;

/**
 * Mirror of android.content.pm.ApplicationInfo's hidden fields.
 */
public class ApplicationInfo {
    public static Class<?> TYPE = RefClass.load(ApplicationInfo.class, "android.content.pm.ApplicationInfo");
    public static RefObject<String> primaryCpuAbi;
}
