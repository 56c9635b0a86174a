/*
 * True for a null array as well as a zero-length one.
 */
package com.garritix.main.li.helper.utils;

public class ArrayUtils {
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
