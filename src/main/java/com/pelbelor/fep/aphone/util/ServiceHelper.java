/*
 * Thin wrappers over Context.startService and stopService that build an explicit intent for the
 * given service class.
 */
package com.pelbelor.fep.aphone.util;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops the app's own background services.
 */
public class ServiceHelper {

    /** Starts the service with the action as its intent's action. */
    public static void start(Context context, String action, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(action);
        context.startService(intent);
    }

    public static void stop(Context context, Class<?> serviceClass) {
        // No action is needed to stop: the explicit component alone names the service.
        context.stopService(new Intent(context, serviceClass));
    }
}
