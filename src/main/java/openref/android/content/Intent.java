package openref.android.content;

import openref.RefClass;
import openref.RefObject;

/**
 * Mirror of android.content.Intent.
 */
public class Intent {
    public static Class<?> TYPE = RefClass.load(Intent.class, "android.content.Intent");
    public static RefObject<android.os.Bundle> mExtras;
}
