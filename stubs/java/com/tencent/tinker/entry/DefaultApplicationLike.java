/*
 * Stand-in for Tinker's DefaultApplicationLike (hot-patch library, not served by a registry):
 * the delegate that the Tinker application class creates and forwards its life cycle to.
 */
package com.tencent.tinker.entry;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public class DefaultApplicationLike {
    private final Application application;

    public DefaultApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                  long applicationStartElapsedTime, long applicationStartMillisTime,
                                  Intent tinkerResultIntent) {
        // Drops all but the application; Tinker's ApplicationLike keeps every argument for its
        // getters.
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public void onBaseContextAttached(Context base) {
    }

    public void onCreate() {
    }
}
