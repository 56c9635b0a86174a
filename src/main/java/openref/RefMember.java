package openref;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Common base of the Ref* member mirrors: finds the member named like the mirror field.
 */
public abstract class RefMember {

    static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Takes the parameter types from @MethodParams when the mirror field has it, else the first
     * method of that name.
     */
    static Method findMethod(Class<?> cls, Field mirrorField) throws NoSuchMethodException {
        String name = mirrorField.getName();
        MethodParams params = mirrorField.getAnnotation(MethodParams.class);
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name)
                        && (params == null || java.util.Arrays.equals(params.value(), m.getParameterTypes()))) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static RuntimeException unwrap(Throwable e) {
        Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
        return cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
    }
}
