/*
 * Stand-in for the application class that Tinker's build step generates for OwnApplicationLike
 * (Tinker is not served by a registry): it names the ApplicationLike, which TinkerApplication
 * creates through its six-argument constructor.
 */
package com.pelbelor.fep.aphone;

import com.tencent.tinker.loader.app.TinkerApplication;

public class OwnApplication extends TinkerApplication {
    /** Tinker's "enable all" flags: dex, library and resource patches. */
    private static final int TINKER_ENABLE_ALL = 0x7;

    public OwnApplication() {
        super(TINKER_ENABLE_ALL, "com.pelbelor.fep.aphone.OwnApplicationLike");
    }
}
