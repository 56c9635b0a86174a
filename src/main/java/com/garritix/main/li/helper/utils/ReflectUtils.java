/*
 * Each wrap call binds one target. setField and invoke search the target's class chain for members
 * by name and open private ones with setAccessible, so they reach superclass members too. Failures
 * come back as RuntimeException. getMethodDetails is a separate static formatter.
 */
package com.garritix.main.li.helper.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Reflection on one object: wrap(obj).setField(name, value), wrap(obj).invoke(name, args).
 */
public class ReflectUtils {
    private final Object target;

    private ReflectUtils(Object target) {
        this.target = target;
    }

    public static ReflectUtils wrap(Object target) {
        return new ReflectUtils(target);
    }

    /**
     * Sets the field of that name, declared in the object's class or a superclass.
     */
    public ReflectUtils setField(String name, Object value) {
        // The search starts at the runtime class, so a subclass field shadows a superclass field
        // of the same name.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                // A value of the wrong type makes Field.set throw IllegalArgumentException, which
                // is not caught here and reaches the caller.
                field.set(target, value);
                return this;
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        // The NoSuchFieldException is only thrown after every class up to Object has been
        // searched.
        throw new RuntimeException(new NoSuchFieldException(name));
    }

    /**
     * Calls the first method of that name, in the object's class or a superclass, whose
     * parameters take the given (object) arguments.
     */
    public Object invoke(String name, Object[] args) {
        // args must not be null; pass an empty array for a method with no parameters.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            // getDeclaredMethods returns methods in no fixed order, so when two overloads both
            // accept the arguments, which one runs is not defined.
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    } catch (Exception e) {
                        // An exception thrown by the called method itself arrives here as the
                        // cause of an InvocationTargetException, and both end up wrapped.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException(new NoSuchMethodException(name + Arrays.toString(args)));
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument matches any parameter type. For example, args {null} fits both
            // foo(String) and foo(Integer).
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * E.g. "android.os.Binder.transact(int, android.os.Parcel, android.os.Parcel, int)".
     */
    public static String getMethodDetails(Method method) {
        // Names come from Class.getName, so nested classes show with a $ and arrays in the JVM
        // form, for example byte[] as [B.
        StringBuilder sb = new StringBuilder(method.getDeclaringClass().getName())
                .append('.').append(method.getName()).append('(');
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(types[i].getName());
        }
        return sb.append(')').toString();
    }
}
