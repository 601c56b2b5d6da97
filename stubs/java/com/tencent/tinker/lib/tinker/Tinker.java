/*
 * Stand-in for Tinker's Tinker (hot-patch library, not served by a registry): the installed
 * instance; with() refuses before TinkerInstaller.install ran.
 */
package com.tencent.tinker.lib.tinker;

import android.content.Context;

public class Tinker {
    private static Tinker instance;

    public static Tinker with(Context context) {
        if (instance == null) {
            // Tinker throws its own TinkerRuntimeException here instead.
            throw new IllegalStateException("Tinker is not installed");
        }
        return instance;
    }

    static void create(Tinker tinker) {
        instance = tinker;
    }

    public static boolean isTinkerInstalled() {
        return instance != null;
    }
}
