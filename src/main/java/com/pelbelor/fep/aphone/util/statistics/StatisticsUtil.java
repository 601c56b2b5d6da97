/*
 * Keeps one static session start on the monotonic clock. When a session closes, its whole seconds
 * are added to a per-user, per-day counter in private preferences. endSession reads
 * StatisticsManager for both the foreground flag and the user, so it closes nothing while the app
 * counts as in the foreground.
 */
package com.pelbelor.fep.aphone.util.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.pelbelor.fep.aphone.util.StatisticsManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import zhl.common.oauth.OauthApplicationLike;
import zhl.common.utils.LogUtil;

/**
 * Times how long the app is used, on this device only: a session opens when a screen resumes and
 * closes when a screen stops with the app no longer in the foreground (moving from one screen to
 * the next keeps it open). A closed session's seconds are added to the day's total of the user
 * StatisticsManager counts for, in the "statistics" preferences under "study_time_<user>_<yyyyMMdd>".
 */
public class StatisticsUtil {

    private static final String PREFS = "statistics";

    /** SystemClock.elapsedRealtime() when the open session began, 0 when none is open. */
    private static long sessionStart;

    public static void startSession() {
        // Repeated starts while a session is open keep the first start time, so moving between
        // screens does not reset it.
        if (sessionStart == 0) {
            sessionStart = SystemClock.elapsedRealtime();
        }
    }

    public static void endSession() {
        StatisticsManager manager = StatisticsManager.getInstance();
        if (sessionStart == 0 || manager.isInForeground()) {
            return;
        }
        // Example: 125,900 ms gives 125 s, and the remainder is dropped.
        long seconds = (SystemClock.elapsedRealtime() - sessionStart) / 1000;
        sessionStart = 0;
        // The session is closed even with no user, so its time is discarded rather than carried
        // over.
        if (manager.getUserId() == 0) {
            return;
        }
        String key = "study_time_" + manager.getUserId() + "_"
                + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        SharedPreferences prefs = OauthApplicationLike.getOauthApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long total = prefs.getLong(key, 0) + seconds;
        prefs.edit().putLong(key, total).apply();
        LogUtil.info("StatisticsUtil", "本次使用" + seconds + "秒，今日共" + total + "秒");
    }
}
