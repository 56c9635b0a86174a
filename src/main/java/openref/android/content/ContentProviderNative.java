package openref.android.content;

import android.os.IInterface;

import openref.RefClass;
import openref.RefStaticMethod;

/**
 * Mirror of android.content.ContentProviderNative: a provider binder as its IContentProvider.
 */
public class ContentProviderNative {
    public static Class<?> TYPE = RefClass.load(ContentProviderNative.class, "android.content.ContentProviderNative");
    public static RefStaticMethod<IInterface> asInterface;
}
