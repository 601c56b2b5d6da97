/*
 * Stand-in for Umeng share's UMShareAPI (share SDK, not served by a registry): the share entry
 * that keeps the app's share options. Share results reach the listener directly (ShareAction), so
 * an activity result carries nothing for it.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    private final Context context;
    private UMShareConfig shareConfig = new UMShareConfig();

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        // Only stored; nothing here reads it, while Umeng applies it to later sharing and
        // authorisation.
        shareConfig = config;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        android.util.Log.d("UMShareAPI", "activity result " + requestCode + "/" + resultCode + " in " + context.getPackageName());
    }
}
