/*
 * Registered as a Robolectric shadow of SoLoader; only the init(Context, int) overload is
 * replaced, and calls reaching it turn on test mode instead of running the normal setup.
 */
package com.pelbelor.fep.aphone;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric gives the app no native-library folder, which SoLoader.init reads; under test it
 * loads native libraries the JVM way instead.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
