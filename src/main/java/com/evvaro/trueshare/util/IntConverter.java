/*
 * Turns a number, or text holding one, into an Integer; null in gives null out.
 */
package com.evvaro.trueshare.util;

/**
 * Gson reads every number of an untyped map as a Double; this turns such values (or their text)
 * into an Integer.
 */
public class IntConverter {

    public static Integer toInteger(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            // intValue truncates toward zero: 3.9 gives 3 and -3.9 gives -3.
            return ((Number) value).intValue();
        }
        // Text is read as a double first, so "12.0" works; text that is not a number throws
        // NumberFormatException.
        return (int) Double.parseDouble(value.toString().trim());
    }
}
