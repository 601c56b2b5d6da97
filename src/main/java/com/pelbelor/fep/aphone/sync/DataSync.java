/*
 * Checks the notification setting for the signed-in user against the last value the server
 * accepted. Request 203 is sent only when they differ, and the accepted value is stored per user
 * in private preferences. A failed or rejected send stores nothing, so the next call tries again.
 */
package com.pelbelor.fep.aphone.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.pelbelor.fep.aphone.OwnApplicationLike;

import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.RequestSender;
import zhl.common.request.Response;

/**
 * Brings the server up to date with what changed on the device while the app was away: whether
 * it may show notifications (request 203, as the app reports at start), which the user may have
 * switched in the system settings. A value is sent only when it differs from the last one the
 * server took for this user.
 */
public class DataSync {

    private static final String PREFS = "data_sync";

    public static void sync() {
        final long userId = OwnApplicationLike.getUserId();
        // User id 0 is treated as no user, and nothing is sent.
        if (userId == 0) {
            return;
        }
        final int enabled;
        // Above KITKAT the system setting is read. At KITKAT or below, notifications always count
        // as enabled (1).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            enabled = OwnApplicationLike.isNotificationEnabled() ? 1 : 0;
        } else {
            enabled = 1;
        }
        // One key per user, e.g. "notification_42", so switching users sends that user's own
        // value.
        final String key = "notification_" + userId;
        // -1 is the default when nothing was stored, and it never equals 0 or 1, so a user's first
        // sync always sends.
        if (prefs().getInt(key, -1) == enabled) {
            return;
        }
        RequestSender.send(RequestFactory.create(203, enabled), new RequestCallback() {
            @Override
            public void onSuccess(Request request, Response response) {
                if (response.isSuccess()) {
                    // Stored only when the server accepts it, so the next comparison is against
                    // what the server holds.
                    prefs().edit().putInt(key, enabled).apply();
                }
            }

            @Override
            public void onFailure(Request request, String message) {
                // Sent again on the next resume.
            }
        });
    }

    private static SharedPreferences prefs() {
        return OwnApplicationLike.getOauthApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
