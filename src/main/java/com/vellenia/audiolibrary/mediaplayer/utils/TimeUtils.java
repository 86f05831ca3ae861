/*
 * Formats a millisecond length as clock text.
 */
package com.vellenia.audiolibrary.mediaplayer.utils;

import java.util.Locale;

public class TimeUtils {

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour up. */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // Example: 3,725,000 ms is 3725 s, giving "1:02:05". 65,000 ms gives "01:05".
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
