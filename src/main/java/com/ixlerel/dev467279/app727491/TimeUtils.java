/*
 * Turns a millisecond count into the text shown for track times.
 */
package com.ixlerel.dev467279.app727491;

import java.util.Locale;

public class TimeUtils {
    /**
     * Formats a time in milliseconds as minutes and two-digit seconds: 0 is "0:00", 61500 is
     * "1:01", an hour is "60:00".
     */
    public static String formatTime(int ms) {
        // Integer division drops the part below a second, so 61999 ms still gives 1:01.
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
