/*
 * Forwards to android.util.Log. log writes at debug level under the "app" tag unless a tag is
 * given; info and e write at info and error levels.
 */
package zhl.common.utils;

import android.util.Log;

/**
 * Logging of the app under one default tag.
 */
public class LogUtil {
    private static final String TAG = "app";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
