package app.log;

import android.util.Log;

/**
 * The app's logging facade over android.util.Log. Methods without a tag log under "Reader" and
 * take a String.format pattern with its arguments.
 */
public final class Logger {
    private static final String TAG = "Reader";

    private Logger() {
    }

    /**
     * args go through String.format, so a literal % must be written %%. Pass free text as an
     * argument: log("%s", text).
     */
    public static void log(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }

    /**
     * Logged as given, without formatting.
     */
    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable throwable, String format, Object... args) {
        Log.e(TAG, String.format(format, args), throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
