/*
 * Stand-in for Alibaba's mobile analytics (MAN, not served by a registry): writes the page hits it
 * is sent to the log once initialised; nothing leaves the device.
 */
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MANAnalytics {
    private boolean initialized;

    public void init(Application application, Context context) {
        initialized = application != null;
    }

    public synchronized void send(Map<String, String> hit) {
        if (initialized) {
            Log.d("MAN", String.valueOf(hit));
        }
    }
}
