package openref.android.content;

import android.os.IInterface;

import openref.RefClass;
import openref.RefMethod;

/**
 * Mirror of android.content.ContentProvider's hidden getIContentProvider (its binder end).
 */
public class ContentProvider {
    public static Class<?> TYPE = RefClass.load(ContentProvider.class, "android.content.ContentProvider");
    public static RefMethod<IInterface> getIContentProvider;
}
