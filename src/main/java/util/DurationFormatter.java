package util;

import java.util.Locale;

/**
 * Formats workout durations and times of day for display.
 */
public class DurationFormatter {
    /** A duration in milliseconds as m:ss, or h:mm:ss from one hour on. */
    public String format(double millis) {
        long seconds = (long) (millis / 1000);
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** A time of day on the 24 hour clock as HH:mm. */
    public String format(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
