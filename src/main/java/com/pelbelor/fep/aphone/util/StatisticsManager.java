/*
 * One shared instance holds the foreground flag and the counted user id that StatisticsUtil reads
 * when it closes a session. init binds the signed-in user and onForegroundChanged updates the flag
 * on screen stops. release closes the open session and then clears the user.
 */
package com.pelbelor.fep.aphone.util;

import com.pelbelor.fep.aphone.util.statistics.StatisticsUtil;

import zhl.common.oauth.OauthApplicationLike;
import zhl.common.utils.LogUtil;

/**
 * The app's side of the study-time statistics: whether the app is in the foreground, and whose
 * time is counted. The main screen binds it to the signed-in user when it starts (init) and
 * unbinds it when it closes (release); sessions are timed by StatisticsUtil.
 */
public class StatisticsManager {

    private static final StatisticsManager INSTANCE = new StatisticsManager();

    private boolean inForeground = true;
    /** The user whose time is counted, 0 when none is bound. */
    private long userId;

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    /** Counts the time of the signed-in user from now on; the main screen is in the foreground. */
    public void init() {
        userId = OauthApplicationLike.getUserId();
        inForeground = true;
    }

    /** Called on every screen stop with whether the app is still in the foreground. */
    public void onForegroundChanged(boolean foreground) {
        // Logs only on an actual change; the assignment below runs either way.
        if (inForeground != foreground) {
            LogUtil.info("StatisticsUtil", foreground ? "回到前台" : "进入后台");
        }
        inForeground = foreground;
    }

    /** Ends the open session and stops counting. */
    public void release() {
        // The flag must be false before endSession runs, because endSession does nothing while the
        // app counts as in the foreground. userId is cleared only afterwards, so the closing
        // session is still credited to the user.
        inForeground = false;
        StatisticsUtil.endSession();
        userId = 0;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public long getUserId() {
        return userId;
    }
}
