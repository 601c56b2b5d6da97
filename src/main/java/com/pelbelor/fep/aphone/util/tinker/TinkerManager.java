/*
 * Holds the application object and a retry switch in static fields for a one-time Tinker setup.
 * prepare reads the stored application, so setApplicationLike must run before it. install takes
 * its own argument and returns at once when Tinker is already installed.
 */
package com.pelbelor.fep.aphone.util.tinker;

import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;

/**
 * Installs Tinker (hot patches) for the application, once: setApplicationLike, prepare (the patch
 * directory), setRetryEnabled, then install. With retry enabled a failed install is tried once more.
 */
public class TinkerManager {

    private static DefaultApplicationLike applicationLike;
    private static boolean retryEnabled;

    public static void setApplicationLike(DefaultApplicationLike appLike) {
        applicationLike = appLike;
    }

    /** Creates the directory patches are kept in ("tinker" in the app's files). */
    public static void prepare() {
        // Throws a NullPointerException if setApplicationLike has not been called yet.
        File dir = new File(applicationLike.getApplication().getFilesDir(), "tinker");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void setRetryEnabled(boolean enabled) {
        retryEnabled = enabled;
    }

    public static void install(DefaultApplicationLike appLike) {
        if (Tinker.isTinkerInstalled()) {
            return;
        }
        try {
            TinkerInstaller.install(appLike);
        } catch (RuntimeException e) {
            if (!retryEnabled) {
                throw e;
            }
            TinkerInstaller.install(appLike);
        }
    }
}
