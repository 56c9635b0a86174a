package com.garritix.main.li.client.hook.provider;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The flow of a provider MethodHook: handleCall, then the hook or the real method, then
 * afterInvoke, keeping a short-circuit result in instance fields.
 */
public class MethodOverrider {
    private static final String TAG = "OverrideMethodH";

    private boolean handled = false;
    private Object result = null;

    /**
     * Synchronized because handled and result are shared fields; without it one call's setResult
     * could answer another. Both are reset at the start of every call.
     */
    public final synchronized Object invoke(Object receiver, Method method, Object[] args, Context context, MethodHook hook) throws Throwable {
        handled = false;
        result = null;
        // Short-circuits only when handleCall returns true and setResult was called; true
        // without setResult still runs the method.
        if (handleCall(receiver, method, args, context)) {
            if (handled)
                return result;
        }
        Object ret;
        if (hook != null)
            ret = hook.call(receiver, method, args, context);
        else
            ret = method.invoke(receiver, args);
        // Skipped on a short-circuit, but runs on every real result.
        ret = afterInvoke(receiver, method, args, ret, context);
        return ret;
    }

    protected void setResult(Object ret) {
        result = ret;
        handled = true;
    }

    protected boolean handleCall(Object who, Method method, Object[] args, Context context) {
        return false;
    }

    protected Object afterInvoke(Object who, Method method, Object[] args, Object result, Context context) {
        return result;
    }
}
