package openref;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the reflection mirrors. A mirror class declares static fields of the Ref* types named
 * after members of a framework class; load() fills each of them. A member missing on this
 * Android version leaves its field null, and a missing class leaves them all null.
 */
public final class RefClass {

    private RefClass() {
    }

    /**
     * Fills the Ref* fields of mirror from the class realName and returns that class, or null
     * when it does not exist.
     */
    public static Class<?> load(Class<?> mirror, String realName) {
        Class<?> real;
        try {
            real = Class.forName(realName, false, RefClass.class.getClassLoader());
        } catch (Throwable e) {
            return null;
        }
        for (Field field : mirror.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || !RefMember.class.isAssignableFrom(field.getType())) {
                continue;
            }
            try {
                Constructor<?> ctor = field.getType().getConstructor(Class.class, Field.class);
                field.setAccessible(true);
                field.set(null, ctor.newInstance(real, field));
            } catch (Throwable e) {
                // the member is not there on this version: the mirror field stays null
            }
        }
        return real;
    }
}
