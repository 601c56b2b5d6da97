/*
 * Keeps one static context, filled by init; until init runs the field stays null.
 */
package com.pelbelor.fep.aphone.util;

import android.app.Application;
import android.content.Context;

/**
 * Set-up of the textbook reader: at start-up it keeps the application context the reader's screens
 * are opened with.
 */
public class RJReaderHelper {

    private static Context appContext;

    public static void init(Application application) {
        // The application-wide context outlives any screen, so holding it statically keeps no
        // activity alive.
        appContext = application.getApplicationContext();
    }
}
