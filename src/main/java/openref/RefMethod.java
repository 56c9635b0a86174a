package openref;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Mirror of an instance method; call rethrows what the method throws.
 */
public class RefMethod<T> extends RefMember {
    private final Method method;

    public RefMethod(Class<?> cls, Field mirrorField) throws NoSuchMethodException {
        method = findMethod(cls, mirrorField);
    }

    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        try {
            return (T) method.invoke(receiver, args);
        } catch (Throwable e) {
            throw unwrap(e);
        }
    }
}
