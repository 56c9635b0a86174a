package com.garritix.main.li.client.system;

import com.garritix.main.li.client.hook.provider.ProxyBase;

/**
 * Typed proxies over an engine service interface.
 */
public class TypedProxy {

    /**
     * A T that forwards every call (asBinder too, so it reaches the real binder) to base, and
     * throws what base throws; null for a null base.
     */
    public static <T> T createProxy(Class<T> type, Object base) {
        return base == null ? null : type.cast(new ProxyBase(base).getProxy());
    }
}
