/*
 * Timestamps in private preferences decide whether cached server data should be fetched again.
 * isDue reads the stored time for the signed-in user, a request id and a key. markRefreshed writes
 * the current time under the same key, so each user's records stay apart.
 */
package com.pelbelor.fep.aphone.util;

import android.content.Context;
import android.content.SharedPreferences;

import zhl.common.oauth.OauthApplicationLike;

/**
 * When data the app keeps was last fetched from the server, per user, by the request id and a key
 * (for example 106 and the lesson id). Data is due for a refresh when it was never fetched or was
 * fetched more than an hour ago, the same age the app's request cache allows (3600 seconds).
 * Checking does not mark: the caller marks the data refreshed once a fetch has been stored.
 */
public class RequestRecord {

    private static final String PREFS = "request_record";
    private static final long MAX_AGE_MS = 3600 * 1000L;

    public static boolean isDue(int id) {
        return isDue(id, 0);
    }

    public static boolean isDue(int id, int key) {
        // 0 is both the default for a missing record and the sign that the data was never fetched.
        long last = prefs().getLong(recordKey(id, key), 0);
        // Example: stored at 10:00:00 and checked at 11:00:01 gives 3,601,000 ms, above 3,600,000,
        // so the data is due; exactly one hour old is not yet due.
        return last == 0 || System.currentTimeMillis() - last > MAX_AGE_MS;
    }

    public static void markRefreshed(int id) {
        markRefreshed(id, 0);
    }

    public static void markRefreshed(int id, int key) {
        prefs().edit().putLong(recordKey(id, key), System.currentTimeMillis()).apply();
    }

    private static String recordKey(int id, int key) {
        // Example: user 7, id 106 and key 12 give "7_106_12"; the one-argument forms use key 0.
        return OauthApplicationLike.getUserId() + "_" + id + "_" + key;
    }

    private static SharedPreferences prefs() {
        return OauthApplicationLike.getOauthApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
