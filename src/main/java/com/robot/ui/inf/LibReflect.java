/*
 * Exposes the reflection helper's method-description formatter as one static call.
 */
package com.robot.ui.inf;

import com.garritix.main.li.helper.utils.ReflectUtils;

import java.lang.reflect.Method;

public class LibReflect {
    public static String getMethodDetails(Method method) {
        return ReflectUtils.getMethodDetails(method);
    }
}
