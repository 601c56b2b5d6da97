/*
 * A started service that runs at most one version check for each start, then stops itself with
 * that start's id. The check runs only when the intent's action matches, updates are wanted and a
 * day has passed since the last success. A reply stores the time and whether the server's version
 * code is above this build's. A pending request is cancelled if the service is destroyed first.
 */
package com.pelbelor.fep.aphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelbelor.english.aphone.AppConfig;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.entity.spoken.SpokenConfigEntity;
import com.pelbelor.fep.aphone.util.PreferenceUtils;

import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.RequestSender;
import zhl.common.request.Response;

/**
 * Checks whether a newer apk is out (ACTION_UPDATE): reads the latest version code from the
 * server's configuration (request 144, key "en_app_android_version") and sets "KEY_IS_APK_UPDATE"
 * when it is above this build's. It checks at most once a day ("KEY_LAST_REQUEST_APK_UPDATE", in
 * seconds; the main screen resets it to check at every start), not at all when the manifest's
 * NEED_UPDATE says "false", and stops itself when done.
 */
public class ApkUpdateService extends Service {

    /**
     * Intents with any other action stop the service at once.
     */
    public static final String ACTION_UPDATE = "com.pelbelor.fep.aphone.action.APK_UPDATE";

    private static final String CONFIG_KEY = "en_app_android_version";
    /**
     * 86400 seconds.
     */
    private static final int CHECK_INTERVAL_SECONDS = 24 * 3600;

    private Request pending;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The intent's action is read without a null check, so this service expects to be started
        // with an intent.
        if (!ACTION_UPDATE.equals(intent.getAction())
                || "false".equalsIgnoreCase(OwnApplicationLike.NEED_UPDATE)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Seconds since the epoch, stored as int like the preference.
        int now = (int) (System.currentTimeMillis() / 1000);
        int last = PreferenceUtils.getInt(this, "KEY_LAST_REQUEST_APK_UPDATE", 0);
        // 0 means never checked, or reset by the main screen. For example, a last check 3600 s ago
        // gives 3600 < 86400, and the service stops.
        if (last != 0 && now - last < CHECK_INTERVAL_SECONDS) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Kept in a field so that onDestroy can cancel it.
        pending = RequestFactory.create(144, CONFIG_KEY);
        RequestSender.send(pending, new RequestCallback() {
            @Override
            public void onSuccess(Request request, Response response) {
                pending = null;
                SpokenConfigEntity config = (SpokenConfigEntity) response.getData();
                // The time is stored only after a usable reply, so a failed check runs again at
                // the next start instead of waiting a day.
                if (response.isSuccess() && config != null) {
                    PreferenceUtils.putInt(ApkUpdateService.this, "KEY_LAST_REQUEST_APK_UPDATE",
                            (int) (System.currentTimeMillis() / 1000));
                    // For example, a value of " 120 " with VERSION_CODE 119 gives 120 > 119, so
                    // the flag is set; an equal or lower version clears it.
                    PreferenceUtils.putBoolean(ApkUpdateService.this, "KEY_IS_APK_UPDATE",
                            versionCode(config.value) > AppConfig.VERSION_CODE);
                }
                // stopSelf with this start's id stops the service only if no later start has come
                // in since.
                stopSelf(startId);
            }

            @Override
            public void onFailure(Request request, String message) {
                pending = null;
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
        super.onDestroy();
    }

    /**
     * A null or non-numeric value gives 0. That is never above the build's version, so a bad value
     * clears the update flag.
     */
    private static int versionCode(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
