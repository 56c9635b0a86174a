package openref.android.os;

import openref.RefClass;

/**
 * Mirror of android.os.Bundle.
 */
public class Bundle {
    public static Class<?> TYPE = RefClass.load(Bundle.class, "android.os.Bundle");
}
