package openref;

import java.lang.reflect.Field;

/**
 * Mirror of a static field.
 */
public class RefStaticObject<T> extends RefMember {
    private final Field field;

    public RefStaticObject(Class<?> cls, Field mirrorField) throws NoSuchFieldException {
        field = findField(cls, mirrorField.getName());
    }

    @SuppressWarnings("unchecked")
    public T get() {
        try {
            return (T) field.get(null);
        } catch (Throwable e) {
            return null;
        }
    }

    public void set(T value) {
        try {
            field.set(null, value);
        } catch (Throwable e) {
            // a failed write leaves the field as it was
        }
    }
}
