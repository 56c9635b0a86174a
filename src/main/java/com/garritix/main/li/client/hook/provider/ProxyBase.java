package com.garritix.main.li.client.hook.provider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A java.lang.reflect.Proxy over every interface the origin implements. Each call goes to
 * onInvoke, which calls the origin; what the origin throws reaches the caller as it was thrown.
 */
public class ProxyBase {
    private final Object origin;
    private final Object proxy;

    public ProxyBase(Object origin) {
        this.origin = origin;
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> c = origin.getClass(); c != null; c = c.getSuperclass()) {
            Collections.addAll(interfaces, c.getInterfaces());
        }
        proxy = Proxy.newProxyInstance(ProxyBase.class.getClassLoader(), interfaces.toArray(new Class<?>[0]),
                (p, method, args) -> {
                    try {
                        return onInvoke(method, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    protected Object onInvoke(Method method, Object[] args) throws Throwable {
        return method.invoke(origin, args);
    }

    public Object getOrigin() {
        return origin;
    }

    public Object getProxy() {
        return proxy;
    }
}
