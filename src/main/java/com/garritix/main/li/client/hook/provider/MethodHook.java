package com.garritix.main.li.client.hook.provider;

import android.content.AttributionSource;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * A hook on one method of a provider interface (InterfaceHook.methodHooks): call runs
 * MethodOverrider's flow over the real method. Subclasses override handleCall (true after
 * setResult skips the real call) and afterInvoke.
 */
public class MethodHook extends MethodOverrider {

    /**
     * A hook that passes the call through.
     */
    public static MethodHook create() {
        return new MethodHook();
    }

    public Object call(Object who, Method method, Object[] args, Context context) throws Throwable {
        return invoke(who, method, args, context, null);
    }

    /**
     * The calling package a provider call carries first: a String, or from Android 12 the
     * AttributionSource's package; null for anything else.
     */
    static String callingPackageOf(Object arg) {
        if (arg instanceof String) {
            return (String) arg;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && arg instanceof AttributionSource) {
            return ((AttributionSource) arg).getPackageName();
        }
        return null;
    }

    /**
     * The calling-package argument with pkg in its place: a String or null gives pkg, an
     * AttributionSource the same source (uid, attribution tag) with pkg; anything else is kept.
     */
    static Object withCallingPackage(Object arg, String pkg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && arg instanceof AttributionSource) {
            AttributionSource source = (AttributionSource) arg;
            return new AttributionSource.Builder(source.getUid()).setPackageName(pkg)
                    .setAttributionTag(source.getAttributionTag()).build();
        }
        return arg == null || arg instanceof String ? pkg : arg;
    }
}
