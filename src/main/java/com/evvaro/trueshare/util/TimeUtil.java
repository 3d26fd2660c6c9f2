/*
 * Formats the current time and computes countdowns in milliseconds from server times.
 */
package com.evvaro.trueshare.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the server writes them ("yyyy-MM-dd HH:mm:ss"), and the cart countdowns: an item is
 * held for a number of minutes from the time given; all countdowns are in milliseconds.
 */
public class TimeUtil {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String now() {
        // A new SimpleDateFormat is made on each call, since that class is not thread-safe.
        return new SimpleDateFormat(FORMAT, Locale.CHINA).format(new Date());
    }

    public static long minutesToMillis(int minutes) {
        // The long literal keeps the product from overflowing int.
        return minutes * 60000L;
    }

    /**
     * Milliseconds left until maxTime plus the given minutes; zero or less once passed, or when
     * maxTime cannot be read. maxTime is a server time or epoch milliseconds.
     */
    public static long getRemainingMillis(String maxTime, int minutes) {
        long start;
        try {
            // Text made only of digits is taken as epoch milliseconds; anything else must match
            // FORMAT.
            start = maxTime.matches("\\d+") ? Long.parseLong(maxTime)
                    : new SimpleDateFormat(FORMAT, Locale.CHINA).parse(maxTime).getTime();
        } catch (ParseException | NullPointerException e) {
            // A null or unparsable maxTime counts as already passed.
            return 0;
        }
        // Example: a start of 12:00:00 plus 30 minutes, read at 12:20:00, leaves 600000.
        return start + minutesToMillis(minutes) - System.currentTimeMillis();
    }
}
