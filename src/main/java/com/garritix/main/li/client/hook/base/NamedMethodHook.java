package com.garritix.main.li.client.hook.base;

/**
 * A method hook for the method of the given name.
 */
public class NamedMethodHook extends MethodHook {
    private final String name;

    public NamedMethodHook(String name) {
        this.name = name;
    }

    @Override
    public String getMethodName() {
        return name;
    }
}
