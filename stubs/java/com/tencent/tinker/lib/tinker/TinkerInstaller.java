/*
 * Stand-in for Tinker's TinkerInstaller (hot-patch library, not served by a registry): installs the
 * Tinker instance. No patch is ever applied.
 */
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.entry.DefaultApplicationLike;

public class TinkerInstaller {
    public static Tinker install(DefaultApplicationLike applicationLike) {
        Tinker tinker = new Tinker();
        Tinker.create(tinker);
        return tinker;
    }
}
