/*
 * Stand-in for Tinker's TinkerInstaller (hot-patch library, not served by a registry): installs the
 * Tinker instance over the application's patch directory. No patch is ever applied.
 */
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.entry.DefaultApplicationLike;

import java.io.File;

public class TinkerInstaller {
    public static Tinker install(DefaultApplicationLike applicationLike) {
        File dir = new File(applicationLike.getApplication().getFilesDir(), "tinker");
        Tinker tinker = new Tinker(applicationLike.getApplication(), dir);
        Tinker.create(tinker);
        return tinker;
    }
}
