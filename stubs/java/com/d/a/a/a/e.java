package com.d.a.a.a;

/**
 * Stand-in for the text helper the app calls under this obfuscated name: a(text) tells whether the
 * text is null or empty.
 */
public class e {
    public static boolean a(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
