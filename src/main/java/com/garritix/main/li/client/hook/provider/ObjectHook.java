/*
 * Passes origin to ProxyBase's constructor and adds no members.
 */
package com.garritix.main.li.client.hook.provider;

public class ObjectHook extends ProxyBase {

    public ObjectHook(Object origin) {
        super(origin);
    }
}
