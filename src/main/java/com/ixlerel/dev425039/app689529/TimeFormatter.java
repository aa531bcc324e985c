/*
 * Static helper; Locale.US keeps the digits ASCII whatever the device locale.
 */
package com.ixlerel.dev425039.app689529;

import java.util.Locale;

/**
 * Formats a play time in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    static String format(int millis) {
        // Negative input counts as zero and parts of a second are dropped. For example 3,725,400
        // ms is 3725 s: 1 hour, 62 % 60 = 2 minutes and 5 seconds, shown as "1:02:05".
        int totalSeconds = Math.max(millis, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
