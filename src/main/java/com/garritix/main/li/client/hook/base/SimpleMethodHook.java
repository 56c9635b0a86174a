package com.garritix.main.li.client.hook.base;

/**
 * A method hook that calls the service as is.
 */
public class SimpleMethodHook extends NamedMethodHook {

    public SimpleMethodHook(String name) {
        super(name);
    }
}
