package openref;

import java.lang.reflect.Field;

/**
 * Mirror of an instance field.
 */
public class RefObject<T> extends RefMember {
    private final Field field;

    public RefObject(Class<?> cls, Field mirrorField) throws NoSuchFieldException {
        field = findField(cls, mirrorField.getName());
    }

    @SuppressWarnings("unchecked")
    public T get(Object receiver) {
        try {
            return (T) field.get(receiver);
        } catch (Throwable e) {
            return null;
        }
    }

    public void set(Object receiver, T value) {
        try {
            field.set(receiver, value);
        } catch (Throwable e) {
            // a failed write leaves the field as it was
        }
    }
}
