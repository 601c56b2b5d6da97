package com.pelbelor.fep.aphone.util;

import android.app.Application;
import android.content.Context;

/**
 * Set-up of the textbook reader. The reader SDK itself is not part of this build; what the app
 * does at start-up is keep the application context the reader's screens are opened with.
 */
public class RJReaderHelper {

    private static Context appContext;

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }
}
