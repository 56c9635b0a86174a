package com.garritix.main.li.client.hook.binder;

import android.content.Context;
import android.os.IInterface;

import com.garritix.main.li.client.hook.provider.MethodHook;
import com.garritix.main.li.client.hook.provider.ProxyBase;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A proxy over a binder interface (a provider's IContentProvider): getInterface() answers each
 * method through the hook registered for its name, or passes it to the origin.
 */
public abstract class InterfaceHook extends ProxyBase {
    protected final Map<String, MethodHook> methodHooks = new HashMap<>();
    private final Context context;

    public InterfaceHook(Context context, IInterface origin, String name) {
        super(origin);
        this.context = context;
        registerHooks();
    }

    protected abstract void registerHooks();

    protected boolean isHookEnabled() {
        return true;
    }

    public IInterface getInterface() {
        return (IInterface) getProxy();
    }

    @Override
    protected Object onInvoke(Method method, Object[] args) throws Throwable {
        MethodHook hook = isHookEnabled() ? methodHooks.get(method.getName()) : null;
        return hook != null ? hook.call(getOrigin(), method, args, context) : super.onInvoke(method, args);
    }
}
