/*
 * Thin wrappers over the default SharedPreferences. Each call resolves the preferences through the
 * application context, so any context works. Writes use apply, which updates memory at once and
 * saves to disk in the background.
 */
package com.pelbelor.fep.aphone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings and small saved values, in the default SharedPreferences.
 */
public class PreferenceUtils {

    /**
     * The application context makes an activity and a service reach the same preferences file.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply returns before the disk write finishes, but a read right after already sees the
        // new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        // A key saved under another type throws ClassCastException rather than returning defValue.
        return prefs(context).getString(key, defValue);
    }

    /** The saved text, or "" when there is none. */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }
}
