/*
 * Cuts text to a length limit in which a non-ASCII character weighs double.
 */
package com.evvaro.trueshare.util;

public class TextUtil {

    /**
     * Cuts text to at most maxLength units, where a character outside ASCII counts two (so 512
     * holds 256 Chinese characters).
     */
    public static String truncate(String text, int maxLength) {
        if (text == null) {
            return null;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 0x80 ? 1 : 2;
            if (length > maxLength) {
                // Cuts before the character that crosses the limit: "ab你好" with 4 counts 1, 2, 4,
                // 6 and returns "ab你".
                return text.substring(0, i);
            }
        }
        return text;
    }
}
