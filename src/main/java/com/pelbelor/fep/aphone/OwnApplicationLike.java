/*
 * Runs application-wide setup and offers shared static helpers, acting as a Tinker
 * application-like delegate for the real Application. onBaseContextAttached installs the Tinker
 * patch machinery first. onCreate then sets up image loading, requests, sharing, analytics and the
 * customer-service SDK, and reports notification status for a logged-in user. The static helpers
 * read the current user with defaults filled in, wrap the parent's login and logout, and post work
 * to a Handler that exists only after onCreate has run.
 */
package com.pelbelor.fep.aphone;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.webkit.CookieSyncManager;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.qiyukf.unicorn.api.Unicorn;
import com.tencent.tinker.lib.tinker.Tinker;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.broadcast.PushHelper;
import com.pelbelor.fep.aphone.config.ThirdPartyKeys;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.entity.UserGoldEntity;
import com.pelbelor.fep.aphone.request.ApiFactory;
import com.pelbelor.fep.aphone.request.RequestConfig;
import com.pelbelor.fep.aphone.util.RJReaderHelper;
import com.pelbelor.fep.aphone.util.ScoreUtils;
import com.pelbelor.fep.aphone.util.DensityUtil;
import com.pelbelor.fep.aphone.util.KefuUtil;
import com.pelbelor.fep.aphone.util.KefuImageLoader;
import com.pelbelor.fep.aphone.util.GuideHelper;
import com.pelbelor.fep.aphone.util.tinker.TinkerManager;
import com.pelbelor.qlyy.aphone.R;
import com.pelbelor.image.loader.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zhl.common.base.BaseFragment;
import zhl.common.oauth.OauthApplicationLike;
import zhl.common.request.RequestFactory;
import zhl.common.request.RequestManager;
import zhl.common.share.ShareHelper;
import zhl.common.utils.analytics.PageHitUtils;

public class OwnApplicationLike extends OauthApplicationLike {

    /**
     * Created in onCreate. Until then it is null, and runOnUIThread and runOnUIThreadDelayed drop
     * their runnables without running them.
     */
    private static Handler mainHandler;

    /**
     * Filled from DensityUtil.getNeedUpdate near the start of onCreate; it is null before that.
     */
    public static String NEED_UPDATE = null;

    public OwnApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }


    /**
     * 获取用户信息 内容
     */
    public static UserEntity getUserInfo() {
        // Never returns null: a missing entity becomes a fresh UserEntity. Defaults are written
        // into the object getUserEntity returned, so the zero fields stay changed on that object.
        UserEntity entity = (UserEntity) getUserEntity();
        if (entity != null) {
            // 未设置时填充默认值
            if (entity.book_type == 0) {
                // Each zero field gets its own default. For example, book_type 0 becomes 3, while
                // a non-zero grade_id such as 5 is kept.
                entity.book_type = 3;
            }
            if (entity.exercise_type == 0) {
                entity.exercise_type = 2;
            }

            if (entity.grade_id == 0) {
                entity.grade_id = 3;
            }
            if (entity.volume == 0) {
                entity.volume = 1;
            }
            // A null userGold is replaced, so callers can read it without a null check.
            if (entity.userGold == null) {
                entity.userGold = new UserGoldEntity();
            }
        }
        if (entity == null) {
            entity = new UserEntity();
        }
        return entity;
    }

    public static void runOnUIThread(Runnable runnable) {
        // Queues onto the looper of the thread that ran onCreate.
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    public static void runOnUIThreadDelayed(Runnable runnable, int delay) {
        if (mainHandler != null) {
            // The delay is in milliseconds, as Handler.postDelayed takes it.
            mainHandler.postDelayed(runnable, delay);
        }
    }

    public static void loginOut(Context context) {
        // The user id is read and passed to PushHelper.unregister as text (42 becomes "42") before
        // the parent logout runs.
        PageHitUtils.clear();
        PushHelper.unregister("" + getUserId());
        OauthApplicationLike.loginOut(context);
    }

    public static void loginUser(UserEntity entity) {
        boolean isLoginWithNewUser = false;
        if (getUserInfo() == null || (getUserInfo().user_id != entity.user_id)) {
            isLoginWithNewUser = true;
        }
        OauthApplicationLike.loginUser(entity);
    }

    /**
     * 判断是否开启通知
     *
     * @return true 标识已打开
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationEnabled() {
        // The app's uid and package name are read here because the app-ops check needs them
        // alongside the operation code.
        AppOpsManager appOps = (AppOpsManager) getOauthApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = getOauthApplicationContext().getApplicationInfo();
        String pkg = getOauthApplicationContext().getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            // checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection. The field is
            // static, so the argument passed to get is ignored.
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; any other mode returns false.
            return ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Any reflection failure is printed and then reported as disabled.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        NEED_UPDATE = DensityUtil.getNeedUpdate(getApplication());
        // 针对bbk平板做特殊处理
        compatibleBBKS2();
        initManService();
        ImageLoader.init(getApplication());
        RJReaderHelper.init(getApplication());
        // RequestManager must be initialised before registerApi here and before the request
        // executed further down.
        RequestManager.init(getApplication());
        RequestManager.registerApi(ApiFactory.class);
        RequestConfig.init(getApplication());
        TrackedActivity.setLoadingLayout(R.layout.loading_request_default);
        BaseFragment.setLoadingLayout(R.layout.loading_request_default);
        ScoreUtils.init();
        // From here on, runOnUIThread posts work; calls made earlier were dropped.
        mainHandler = new Handler();
        Config.DEBUG = false;
        // The same UMShareAPI.get call is used again below to attach the share configuration.
        UMShareAPI.get(getApplication());
        ShareHelper.setQQConfig(ThirdPartyKeys.QQ_APP_ID, ThirdPartyKeys.QQ_APP_KEY);
        ShareHelper.setWeChatConfig(ThirdPartyKeys.WECHAT_APP_ID, ThirdPartyKeys.WECHAT_APP_SECRET);
        UMShareConfig config = new UMShareConfig();
        config.setSinaAuthType(1);
        config.isNeedAuthOnGetUserInfo(true);
        config.isOpenShareEditActivity(true);
        UMShareAPI.get(getApplication()).setShareConfig(config);
        GuideHelper.init(getApplication());

        // Only a non-zero user_id sends request 203 carrying the notification state.
        if (getUserInfo().user_id != 0) {
            /**
             * 上报通知状态
             */
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                int isEnableNotification = isNotificationEnabled() ? 1 : 0;
                RequestManager.execute(RequestFactory.create(203, isEnableNotification));
            } else {
                RequestManager.execute(RequestFactory.create(203, 1));
            }
        }

        /**
         * 七鱼
         */
        Unicorn.init(getApplication(), "YOUR_UNICORN_APP_KEY", KefuUtil.buildOptions(),
                new KefuImageLoader(getOauthApplicationContext()));


    }

    private void compatibleBBKS2() {
        try {
            // Only model S2 from the matching manufacturer gets a CookieSyncManager instance, and
            // only when its incremental build does not start with V1.6.0. Any exception is printed
            // and ignored.
            if (("EEBBK".equals(Build.MANUFACTURER)) && "S2".equals(Build.MODEL) && !Build.VERSION.INCREMENTAL.startsWith("V1.6.0")) {
                CookieSyncManager.createInstance(getOauthApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initManService() {
        // Initialises the analytics service with both the Application and the application context.
        MANServiceProvider.getService().getMANAnalytics().init(getApplication(),getOauthApplicationContext());
    }

    @Override
    public void onBaseContextAttached(Context base) {
        // Tinker setup runs in this order: register this delegate, prepare, enable retry, install,
        // then bind Tinker to the Application. It happens at base-context attach, before onCreate.
        super.onBaseContextAttached(base);
        TinkerManager.setApplicationLike(this);
        TinkerManager.prepare();
        TinkerManager.setRetryEnabled(true);
        TinkerManager.install(this);
        Tinker.with(getApplication());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Forwards to the wrapped Application, since this delegate is not itself an Application.
        getApplication().registerActivityLifecycleCallbacks(callback);
    }

}
