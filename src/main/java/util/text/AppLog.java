/*
 * Wraps string building and concatenation for composing log text, and writes debug lines to the
 * Android log under one shared tag.
 */
package util.text;

import android.util.Log;

/**
 * Small string helpers for log messages and URLs.
 */
public class AppLog {
    public static final String TAG = "RenbeTec";

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder message(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String join(String a, String b) {
        return a + b;
    }

    /**
     * The label and the value are joined with no separator, so the label must carry its own
     * spacing.
     */
    public static void log(String label, String value) {
        Log.d(TAG, label + value);
    }
}
