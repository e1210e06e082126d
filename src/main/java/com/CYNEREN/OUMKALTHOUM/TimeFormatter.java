package com.CYNEREN.OUMKALTHOUM;

import java.util.Locale;

/**
 * Formats the player's positions and durations for the time views.
 */
final class TimeFormatter {
    /**
     * Formats milliseconds as minutes and seconds, "m:ss"; minutes are not capped at 59, so
     * 3723000 gives "62:03". Values below one second, including -1 for unknown, give "0:00".
     */
    static String format(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
