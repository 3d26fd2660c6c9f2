/*
 * Small text helpers: numbers without trailing zeros, and a test for ASCII letters.
 */
package com.evvaro.trueshare.util;

import java.text.DecimalFormat;

public class FormatUtil {

    /**
     * At most two decimals, no trailing zeros: 10.0 gives "10", 9.5 gives "9.5".
     */
    public static String formatNumber(double number) {
        return new DecimalFormat("0.##").format(number);
    }

    public static boolean containsLetter(String text) {
        // (?s) lets the dot match line breaks, so a letter on any line counts; null gives false.
        return text != null && text.matches("(?s).*[A-Za-z].*");
    }
}
