package com.common.util.lang.text;

/**
 * Stand-in for an outside utility library's text ObjectUtils: isEmpty is true for null or empty
 * text.
 */
public class ObjectUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
