/*
 * Stand-in for Tinker's Tinker (hot-patch library, not served by a registry): the installed
 * instance, holding the patch directory; with() refuses before TinkerInstaller.install ran.
 */
package com.tencent.tinker.lib.tinker;

import android.content.Context;

import java.io.File;

public class Tinker {
    private static Tinker instance;

    private final Context context;
    private final File patchDirectory;

    Tinker(Context context, File patchDirectory) {
        this.context = context;
        this.patchDirectory = patchDirectory;
    }

    public static Tinker with(Context context) {
        if (instance == null) {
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

    public Context getContext() {
        return context;
    }

    public File getPatchDirectory() {
        return patchDirectory;
    }
}
