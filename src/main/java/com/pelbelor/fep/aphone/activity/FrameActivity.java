/*
 * Hosts the main screen, where three tab images switch among three fragments kept in a list,
 * showing one at a time in the content container. On creation it builds the fragments and selects
 * the tab named by the intent extra (default 0). It then consumes any saved push-message or ad
 * jump, starts the update service and push registration, asks for runtime permissions, and starts
 * the tracker, database and statistics. EventBus events switch tabs, finish on logout, or ask for
 * a fresh login when the token expires. onNewIntent repeats the jump handling and tab selection
 * for a running instance, and onDestroy stops services and downloads.
 */
package com.pelbelor.fep.aphone.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qiyukf.unicorn.api.Unicorn;
import com.umeng.socialize.UMShareAPI;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.home.WelcomeActivity;
import com.pelbelor.fep.aphone.broadcast.PushHelper;
import com.pelbelor.fep.aphone.broadcast.PushReceiver;
import com.pelbelor.fep.aphone.config.UserManager;
import com.pelbelor.fep.aphone.dao.DbHelper;
import com.pelbelor.fep.aphone.download.DownloadTask;
import com.pelbelor.fep.aphone.download.ResourceDownloader;
import com.pelbelor.fep.aphone.event.AccountEvent;
import com.pelbelor.fep.aphone.event.StudyStartEvent;
import com.pelbelor.fep.aphone.entity.JumpOpEntity;
import com.pelbelor.fep.aphone.entity.MessageEn;
import com.pelbelor.fep.aphone.sync.DataSync;
import com.pelbelor.fep.aphone.fragment.home.HomeCourseFragment;
import com.pelbelor.fep.aphone.fragment.home.HomeStudyFragment;
import com.pelbelor.fep.aphone.fragment.me.MainMeFragment;
import com.pelbelor.fep.aphone.helper.CatalogLockHelper;
import com.pelbelor.fep.aphone.service.ApkUpdateService;
import com.pelbelor.fep.aphone.ui.ConfirmDialog;
import com.pelbelor.fep.aphone.util.KefuUtil;
import com.pelbelor.fep.aphone.util.JumpOpHelper;
import com.pelbelor.fep.aphone.util.PreferenceUtils;
import com.pelbelor.fep.aphone.util.RequestRecord;
import com.pelbelor.fep.aphone.util.ServiceHelper;
import com.pelbelor.fep.aphone.util.StatisticsManager;
import com.pelbelor.fep.aphone.util.statusbar.StatusBarUtil;
import com.pelbelor.qlyy.aphone.R;

import java.util.ArrayList;
import java.util.List;

import zhl.common.base.BaseActivity;
import zhl.common.base.BaseFragment;
import zhl.common.oauth.TokenExpiredEvent;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.Response;
import zhl.common.utils.JsonHp;

public class FrameActivity extends TrackedActivity implements RequestCallback {

    /**
     * Intent extra key holding the tab index to show; both onCreate and onNewIntent read it with a
     * default of 0, so an intent without it lands on the first tab.
     */
    public static final String EXTRA_CHANGE_FRAGMENT = "changeFragment";

    /**
     * Index of the second tab; a StudyStartEvent also switches here.
     */
    public static final int TAB_DATA_INDEX = 1;

    @ViewInject(R.id.iv_calendar) ImageView calendarTab;
    @ViewInject(R.id.iv_data) ImageView dataTab;
    @ViewInject(R.id.iv_me) ImageView meTab;

    /**
     * Set by the first back press and cleared 2000 ms later; only a press while it is true reaches
     * super.onBackPressed and leaves the screen.
     */
    private Boolean exitConfirmed = false;
    /**
     * Time of the last system permission request; onRequestPermissionsResult measures the reply
     * delay against it.
     */
    private long lastPermissionRequestTime = 0L;
    private ConfirmDialog permissionDialog;
    private ConfirmDialog logoutDialog;

    /**
     * Fragment currently shown; null until the first selectTab call, which switchFragment relies
     * on to choose a plain add.
     */
    private BaseFragment currentFragment;
    /**
     * Positions must match the tab indices used by selectTab: 0 calendar, 1 data, 2 me.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    private CatalogLockHelper sessionTracker = new CatalogLockHelper();

    public static void start( Context context ) {
        context.startActivity( new Intent( context, FrameActivity.class ) );
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added for contexts that are not a BaseActivity, since Android
     * requires it when a non-activity context such as a service starts an activity.
     */
    public static void startAtTab( Context context, int tab ) {
        Intent intent = new Intent( context, FrameActivity.class );
        intent.putExtra( EXTRA_CHANGE_FRAGMENT, tab );
        if ( !( context instanceof BaseActivity ) ) {
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        }
        context.startActivity( intent );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        openFullScreenModel();

        StatusBarUtil.setTransparent( this, true );
        setContentView( R.layout.frame_acitivity );
        // Injection must come before initComponentEvent, which sets listeners on the injected tab
        // views.
        ViewUtils.inject( this );
        EventBus.getDefault().register( this );
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        // The list is filled before selectTab runs below, because selectTab reads fragments by
        // index.
        fragments = new ArrayList<>();
        fragments.add( HomeStudyFragment.newInstance() );
        fragments.add( HomeCourseFragment.newInstance() );
        fragments.add( MainMeFragment.newInstance( "我的" ) );

        selectTab( getIntent().getIntExtra( EXTRA_CHANGE_FRAGMENT, 0 ) );

        calendarTab.setOnClickListener( this );
        dataTab.setOnClickListener( this );
        meTab.setOnClickListener( this );
    }

    /**
     * On first use a fragment is added, hiding the current one; later switches only hide and show,
     * so each fragment keeps its views and state. Choosing the fragment already shown does
     * nothing.
     */
    private void switchFragment( BaseFragment targetFragment ) {
        if ( currentFragment != targetFragment ) {
            if ( !targetFragment.isAdded() ) {
                if ( currentFragment != null ) {
                    getSupportFragmentManager().beginTransaction().hide( currentFragment ).add( R.id.fl_content_ql, targetFragment ).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().add( R.id.fl_content_ql, targetFragment ).commit();
                }
            } else {
                getSupportFragmentManager().beginTransaction().hide( currentFragment ).show( targetFragment ).commit();
            }
            currentFragment = targetFragment;
        }
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.iv_calendar:
                selectTab( 0 );
                break;
            case R.id.iv_data:
                selectTab( TAB_DATA_INDEX );
                break;
            case R.id.iv_me:
                selectTab( 2 );
                break;
        }
    }

    /**
     * The index must be 0, 1 or 2, otherwise fragments.get throws. All three images are cleared
     * first, so only the chosen one ends up selected.
     */
    private void selectTab( int index ) {
        calendarTab.setSelected( false );
        dataTab.setSelected( false );
        meTab.setSelected( false );

        switchFragment( fragments.get( index ) );
        switch ( index ) {
            case 0:
                calendarTab.setSelected( true );
                break;
            case TAB_DATA_INDEX:
                dataTab.setSelected( true );
                break;

            case 2:
                meTab.setSelected( true );
                break;
        }
    }

    @Override
    public void initComponentValue() {
        // Runs after the fragments exist, so a saved jump can open other screens over the tab
        // already selected.
        handlePendingJump();
        startBackgroundServices();
        requestPermissions( true );

        sessionTracker.start();

        DbHelper.getInstance().attach( this, 4 );
        StatisticsManager.getInstance().init();

        PreferenceUtils.putBoolean( context, "RJ_IS_PAY", true );
    }

    /**
     * When the intent carries the customer-service notification extra, the service screen opens
     * and the activity's intent is replaced by an empty one, so a later getIntent no longer sees
     * the extra.
     */
    private void handleUnicornIntent( Intent intent ) {
        if ( intent.hasExtra( "com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN" ) ) {
            Unicorn.openServiceActivity( this, KefuUtil.getServiceTitle(), KefuUtil.getConsultSource( this ) );
            setIntent( new Intent() );
        }
    }

    // 处理推送消息或广告保存的跳转
    private void handlePendingJump() {
        // A saved push message wins over a saved ad: when the message parses, both keys are
        // cleared, so the ad jump is dropped. A value that parses to null stays stored and is
        // tried again on the next call.
        String json = PreferenceUtils.getString( this, "key_open_msg_push", "" );
        String adInfo = PreferenceUtils.getString( this, "KEY_OPEN_AD_INFO", "" );

        if ( !TextUtils.isEmpty( json ) ) {
            MessageEn messageEn = PushReceiver.messageFromJson( json );
            if ( messageEn != null ) {
                JumpOpHelper.handleMessageJump( this, messageEn, false );
                PreferenceUtils.putString( this, "key_open_msg_push", "" );
                PreferenceUtils.putString( this, "KEY_OPEN_AD_INFO", "" );
            }
        } else if ( !TextUtils.isEmpty( adInfo ) ) {
            JumpOpEntity jumpOpEntity = JsonHp.getGson().fromJson( adInfo, JumpOpEntity.class );
            if ( jumpOpEntity != null ) {
                JumpOpHelper.handleJump( this, jumpOpEntity, false );
                PreferenceUtils.putString( this, "KEY_OPEN_AD_INFO", "" );
            }
        }
    }

    /**
     * The flags and the stored last-check time are reset before ApkUpdateService starts, so the
     * service starts from these values; the push tag is the user id turned into a string.
     */
    private void startBackgroundServices() {
        PreferenceUtils.putBoolean( this, "KEY_HAS_WIFI_NOTIFY", false );
        PreferenceUtils.putBoolean( this, "KEY_IS_APK_UPDATE", false );
        //重置最后一次apk版本检查时间
        PreferenceUtils.putInt( this, "KEY_LAST_REQUEST_APK_UPDATE", 0 );
        ServiceHelper.start( this, ApkUpdateService.ACTION_UPDATE, ApkUpdateService.class );
        PushHelper.startPush();
        PushHelper.setTag( OwnApplicationLike.getUserId() + "" );
    }

    /**
     * Called only from onDestroy; it stops the update service and cancels both kinds of download.
     */
    private void releaseServices() {
        ServiceHelper.stop( this, ApkUpdateService.class );
        ResourceDownloader.cancelAll();
        DownloadTask.cancelAll();
    }

    @Override
    public void onBackPressed() {
        if ( !exitConfirmed ) {
            exitConfirmed = true;
            Toast.makeText( this, "再按一次退出程序", Toast.LENGTH_LONG ).show();
            // After 2000 ms the flag resets, so two presses further apart each show the toast
            // again instead of exiting.
            handler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    exitConfirmed = false;
                }
            }, 2000 );
        } else {
            super.onBackPressed();
        }
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so the fragment change here is
     * done on the UI thread.
     */
    public void onEventMainThread( StudyStartEvent event ) {
        selectTab( TAB_DATA_INDEX );
    }

    public void onEventMainThread( AccountEvent event ) {
        // Only LOGIN_OUT finishes the screen; other account event types are ignored.
        switch ( event.type ) {
            case LOGIN_OUT:
                finish();
                break;
        }
    }

    public void onEventMainThread( TokenExpiredEvent event ) {
        // The dialog is built once and reused, so repeated token-expiry events only show it again
        // rather than stacking dialogs.
        if ( logoutDialog == null ) {
            logoutDialog = new ConfirmDialog( activity );
            // Not cancelable, so it closes only through one of its two buttons.
            logoutDialog.setCancelable( false );
            logoutDialog.setMessage( "您太久没有登录了，为了不影响使用请重新登录一次您的账号" );
            logoutDialog.setPositiveButton( "重新登录", new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Logs out, cancels downloads, opens the welcome screen and finishes this one,
                    // in that order.
                    OwnApplicationLike.loginOut( activity );
                    ResourceDownloader.cancelAll();
                    DownloadTask.cancelAll();
                    WelcomeActivity.start( activity );
                    finish();
                    logoutDialog.dismiss();

                }
            } );

            logoutDialog.setNegativeButton( "取消", new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    logoutDialog.dismiss();
                }
            } );
        }
        logoutDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps events from reaching an activity being torn down.
        EventBus.getDefault().unregister( this );
        StatisticsManager.getInstance().release();
        sessionTracker.stop();
        releaseServices();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The user refresh depends on RequestRecord reporting it due, while DataSync.sync runs on
        // every resume; both run before super.onResume.
        if ( RequestRecord.isDue( 2 ) ) {
            UserManager.refreshUser();
        }
        DataSync.sync();
        super.onResume();
    }

    /**
     * With isFirsrt true the explanation dialog is only shown; its confirm button calls back with
     * false, which makes the actual system request. Below API 23 nothing happens.
     */
    private void requestPermissions(boolean isFirsrt) {
        // 检测6.0权限
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO,
            };

            ArrayList<String> requestList = new ArrayList<String>();

            for ( String permission : permissions ) {
                if ( ContextCompat.checkSelfPermission( activity, permission ) != PackageManager.PERMISSION_GRANTED ) {
                    requestList.add( permission );
                }
            }

            // Only missing permissions are requested; for example, with just RECORD_AUDIO missing,
            // the request array holds that one entry.
            if ( requestList.size() > 0 ) {
                if ( isFirsrt ) {
                    showPermissionDialog();
                } else {

                    String[] request = new String[requestList.size()];
                    for ( int i = 0; i < requestList.size(); i++ ) {
                        request[i] = requestList.get( i );
                    }

                    lastPermissionRequestTime = System.currentTimeMillis();
                    ActivityCompat.requestPermissions( this, request, 0 );
                }
            }
        }
    }

    @SuppressLint( "Override" )
    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // A reply within 300 ms of the request gets a centered toast instead of the dialog.
        // Otherwise any denied entry reopens the explanation dialog, so the cycle repeats until
        // everything is granted or replies come back that fast.
        if ( ( System.currentTimeMillis() - lastPermissionRequestTime ) < 300 ) {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                Toast toast = Toast.makeText( this, R.string.permision_toast, Toast.LENGTH_LONG );
                toast.setGravity( Gravity.CENTER, 0, 0 );
                toast.show();
            }
        } else {
            switch ( requestCode ) {
                case 0:
                    // The break leaves only the loop, so the dialog is shown at most once per
                    // result.
                    for ( int i : grantResults ) {
                        if ( i != PackageManager.PERMISSION_GRANTED ) {
                            showPermissionDialog();
                            break;
                        }
                    }
                    break;
            }
        }
    }

    private void showPermissionDialog() {
        // A new dialog is built on each call and the field points at the latest one, which its
        // confirm button dismisses.
        permissionDialog = new ConfirmDialog( activity );
        permissionDialog.setCancelable( false );
        permissionDialog.setMessage( R.string.permision_tip );
        permissionDialog.setPositiveButton( "确定", new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                requestPermissions( false );
                permissionDialog.dismiss();
            }
        } );

        permissionDialog.show();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Forwards results to the Umeng share SDK, which receives the results of the share and
        // login screens it starts.
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data );
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );
        handleUnicornIntent( intent );
        handlePendingJump();
        // Unlike onCreate, a new intent without the extra moves back to tab 0.
        selectTab( intent.getIntExtra( EXTRA_CHANGE_FRAGMENT, 0 ) );
    }

    @Override
    public void onSuccess( Request r, Response response ) {
        // The request is completed only for a successful response; the loading dialog is hidden
        // either way.
        if( response.isSuccess() ) {
            r.complete();
        }

        hideLoadingDialog();
    }

    @Override
    public void onFailure( Request r, String errorMsg ) {
        hideLoadingDialog();
    }
}
