/*
 * Tracks for statistics whether the app is in the foreground, shared by every activity extending
 * this class. Create and resume mark the app as foreground, notifying the statistics manager only
 * on a change, and resume starts a statistics session. Each stop recomputes the state from the
 * running process's importance and forces it false when the screen is off. It then notifies the
 * manager and ends the session.
 */
package com.pelbelor.fep.aphone.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import com.pelbelor.fep.aphone.util.StatisticsManager;
import com.pelbelor.fep.aphone.util.statistics.StatisticsUtil;

import java.util.List;

import zhl.common.base.BaseActivity;
import zhl.common.utils.LogUtil;

public class TrackedActivity extends BaseActivity {

    /**
     * Static, so it is shared by every tracked activity. It is set true on create and resume and
     * recomputed on each stop; the statistics manager is told of each change.
     */
    public static boolean inForeground;
    private PowerManager powerManager;
    private String packageName;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // Filled once per instance; onStop needs powerManager and isAppInForeground needs
        // packageName.
        if ( packageName == null ) {
            packageName = getApplicationContext().getPackageName();
        }
        if ( powerManager == null ) {
            powerManager = (PowerManager) getApplication().getSystemService( POWER_SERVICE );
        }
        // Marked before super.onCreate, so the state is set before any subclass onCreate code
        // runs.
        markForeground();
        super.onCreate( savedInstanceState );
    }

    @Override
    protected void onResume() {
        super.onResume();
        markForeground();

        StatisticsUtil.startSession();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Unlike markForeground, every stop notifies the manager, even when the value has not
        // changed.
        inForeground = isAppInForeground();
        if ( !inForeground ) {
            LogUtil.info( "StatisticsUtil", "进入后台" );
        }

        // A screen that is off counts as background even if the process still reports foreground
        // importance.
        if ( !powerManager.isScreenOn() && inForeground ) {
            LogUtil.info( "StatisticsUtil", "锁屏进入后台" );
            inForeground = false;
        }

        StatisticsManager.getInstance().onForegroundChanged( inForeground );

        StatisticsUtil.endSession();
        super.onStop();
    }

    private void markForeground() {
        if ( !inForeground ) {
            inForeground = true;
            StatisticsManager.getInstance().onForegroundChanged( true );
        }
    }

    // 本应用进程是否处于前台
    private boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService( Context.ACTIVITY_SERVICE );
        List<RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if ( runningProcesses != null ) {
            for ( RunningAppProcessInfo processInfo : runningProcesses ) {
                if ( processInfo.processName.equals( packageName ) ) {
                    if ( processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
