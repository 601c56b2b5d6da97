/*
 * One boolean per key in the guide_shown preferences: unknown keys read as false, and
 * setGuideShown only writes true, so nothing here resets a guide.
 */
package zhl.common.utils;

import android.content.Context;

/**
 * Remembers which screens have shown their one-time guide.
 */
public class GuideUtils {
    private static final String PREFS = "guide_shown";

    public static boolean isGuideShown(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setGuideShown(Context context, String key) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
    }
}
