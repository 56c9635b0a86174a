package com.garritix.main.li.client.system;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Typed proxies over an engine service interface.
 */
public class DialogActionCallback {

    /**
     * A T that forwards every call (asBinder too, so it reaches the real binder) to base, and
     * throws what base throws; null for a null base.
     */
    @SuppressWarnings("unchecked")
    public static <T> T createProxy(Class<T> type, final Object base) {
        if (base == null) {
            return null;
        }
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    return method.invoke(base, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }
}
