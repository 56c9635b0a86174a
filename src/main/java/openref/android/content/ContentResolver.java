package openref.android.content;

import android.os.IInterface;

import openref.MethodParams;
import openref.RefClass;
import openref.RefMethod;

/**
 * Mirror of android.content.ContentResolver's hidden acquireProvider(String authority).
 */
public class ContentResolver {
    public static Class<?> TYPE = RefClass.load(ContentResolver.class, "android.content.ContentResolver");
    @MethodParams(String.class)
    public static RefMethod<IInterface> acquireProvider;
}
