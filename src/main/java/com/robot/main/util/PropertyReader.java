package com.robot.main.util;

import java.lang.reflect.Method;

/** Reads system properties (android.os.SystemProperties, which the SDK hides). */
public class PropertyReader {

    private static PropertyReader instance;

    private final Method get;

    private PropertyReader() throws ReflectiveOperationException {
        get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
    }

    /** Throws when the system gives no access to its properties (RomUtils catches it). */
    public static synchronized PropertyReader getInstance() throws ReflectiveOperationException {
        if (instance == null) {
            instance = new PropertyReader();
        }
        return instance;
    }

    /** The property's value, or def when it is unset or empty. */
    public String getProperty(String key, String def) throws ReflectiveOperationException {
        String value = (String) get.invoke(null, key);
        return value == null || value.isEmpty() ? def : value;
    }
}
