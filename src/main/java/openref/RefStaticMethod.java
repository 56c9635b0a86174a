package openref;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Mirror of a static method; call rethrows what the method throws.
 */
public class RefStaticMethod<T> extends RefMember {
    private final Method method;

    public RefStaticMethod(Class<?> cls, Field mirrorField) throws NoSuchMethodException {
        method = findMethod(cls, mirrorField);
    }

    @SuppressWarnings("unchecked")
    public T call(Object... args) {
        try {
            return (T) method.invoke(null, args);
        } catch (Throwable e) {
            throw unwrap(e);
        }
    }
}
