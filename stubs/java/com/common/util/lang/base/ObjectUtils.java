package com.common.util.lang.base;

/**
 * Stand-in for an outside utility library's ObjectUtils: isEmpty is true for null and for empty
 * text.
 */
public class ObjectUtils {
    public static boolean isEmpty(Object object) {
        return object == null || (object instanceof CharSequence && ((CharSequence) object).length() == 0);
    }
}
