/*
 * Static wrappers over the Baidu PushManager, each run with the application context from
 * OauthApplicationLike. The calls go in this order: startPush to bind, setTag once the user is
 * known, and unregister on sign-out.
 */
package com.pelbelor.fep.aphone.broadcast;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;

import java.util.Collections;

import zhl.common.oauth.OauthApplicationLike;

/**
 * The app's use of the push service (Baidu push, see PushConfig): it binds the app with its key,
 * and tags the device with the signed-in user's id so that the user's messages reach it.
 */
public class PushHelper {

    private static final String API_KEY = "YOUR_BAIDU_PUSH_API_KEY";
    /** PushConstants.LOGIN_TYPE_API_KEY: the app binds with its API key. */
    private static final int LOGIN_TYPE_API_KEY = 0;

    public static void startPush() {
        PushManager.startWork(context(), LOGIN_TYPE_API_KEY, API_KEY);
    }

    /** Tags the device with the tag (the user id). */
    public static void setTag(String tag) {
        // Wraps the single tag in a one-element list, the form PushManager.setTags takes.
        PushManager.setTags(context(), Collections.singletonList(tag));
    }

    /** On sign-out: removes the user's tag and unbinds, so the user's messages stop coming. */
    public static void unregister(String userId) {
        // Tags are deleted before stopWork, while the binding is still active.
        PushManager.delTags(context(), Collections.singletonList(userId));
        PushManager.stopWork(context());
    }

    private static Context context() {
        return OauthApplicationLike.getOauthApplicationContext();
    }
}
