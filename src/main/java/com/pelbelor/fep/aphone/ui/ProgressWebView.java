/*
 * Loads authenticated pages in a WebView with a thin progress bar on top, swaps in an inflated
 * error layout when loading fails, and exposes two JavaScript interfaces: "zhlWebView" for
 * navigation, sharing, recharge and routing, and "zhlWebViewAudioPlayer" for audio. Every
 * constructor runs init, which configures settings, installs both clients and registers with
 * EventBus; destroy unregisters. The host must call setOnErrorExitActivity before loadPage,
 * because loadPage throws without it and many bridge methods use that activity to launch screens,
 * toast and share. Bridge calls arrive on a background thread, so most post a Runnable back to the
 * view, and results return to the page through loadUrl("javascript:...") calls such as
 * shareSuccess and rechargeMoneySuccess.
 */
package com.pelbelor.fep.aphone.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.qiyukf.unicorn.api.Unicorn;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.activity.course.CoursePathActivity;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.activity.recharge.RechargeHelper;
import com.pelbelor.fep.aphone.config.UserManager;
import com.pelbelor.fep.aphone.dao.ActivityOpener;
import com.pelbelor.fep.aphone.entity.JumpOpEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSerieEntity;
import com.pelbelor.fep.aphone.event.ChargeEvent;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.JumpOpHelper;
import com.pelbelor.fep.aphone.util.KefuUtil;
import com.pelbelor.fep.aphone.util.ShareCallback;
import com.pelbelor.fep.aphone.util.media.MediaStateHolder;
import com.pelbelor.fep.aphone.util.router.ActivityRouter;
import com.pelbelor.qlyy.aphone.R;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import zhl.common.base.BaseActivity;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.RequestSender;
import zhl.common.request.Response;
import zhl.common.request.UserAgentHelper;
import zhl.common.share.ShareHelper;
import zhl.common.share.SocializeShareEntity;
import zhl.common.utils.DensityHelper;
import zhl.common.utils.JsonHp;
import zhl.common.utils.LogUtil;

/**
 * 带进度条的webview， 尽量添加到viewGroup里面，不要直接当根布局
 */
@SuppressLint("SetJavaScriptEnabled")
public class ProgressWebView extends WebView implements RequestCallback {
    /**
     * Created in initSettings and added as a child of the WebView itself; shown and hidden by
     * ProgressChromeClient.
     */
    private ProgressBar progressBar;
    /**
     * Sent with every loadPage call; the bearer token is read once during init, while syncCookie
     * reads the current token on each loadPage.
     */
    private Map<String, String> headers = new HashMap<>();
    /**
     * Host activity, used as the finish target for the error view's back button and getReturn, as
     * the context for sharing, recharge and routing, and for the loading dialog and toasts in
     * onSuccess/onFailure. Cleared in destroy.
     */
    private TrackedActivity errorExitActivity;
    /**
     * Read only when the error view is first inflated, so it must be set before the first load
     * error to affect the back button.
     */
    private boolean needOnErrorExit = true;
    /**
     * Inflated lazily on the first error and reused afterwards; later errors only toggle its
     * visibility.
     */
    private View errorView;
    /**
     * The url exactly as passed to loadPage, without business_id, so a retry through loadPage does
     * not append the parameter twice.
     */
    private String currentUrl = "";

    /**
     * Optional; every callback checks it for null before calling.
     */
    private WebViewListener listener;
    /**
     * Kept as a field so onActivityResult can reach the RechargeHelper that the bridge creates.
     */
    private JsBridge jsBridge = new JsBridge();

    /**
     * onPageFinished is called from the WebViewClient; the other three are triggered by page
     * JavaScript through JsBridge and always run on the UI thread via post.
     */
    public interface WebViewListener {

        public void onPageFinished(WebView view, String url);

        public void onSetTitle(WebView view, String title);

        public void onAddRightTitle(WebView view, String actionText, String url);

        public void onShowAppTask();
    }

    /**
     * All three constructors call init after super, so settings, clients and EventBus registration
     * apply however the view is created.
     */
    public ProgressWebView(Context context) {
        super(context);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Returns null in the layout editor, because init skips initSettings there.
     */
    public ProgressBar getProgressbar() {
        return progressBar;
    }

    /**
     * In edit mode nothing is set up, so the layout preview never reads the token, installs
     * clients or touches EventBus.
     */
    private void init(Context context) {
        if (!isInEditMode()) {
            initSettings(context);
            initWebViewClient(context);
            try {
                // Registration lets onEventMainThread receive ChargeEvent; any exception here,
                // such as a duplicate registration, is only printed and construction continues.
                EventBus.getDefault().register(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置默认属性
     */
    private void initSettings(Context context) {
        // 封装http header
        headers.put("Authorization", "bearer " + OwnApplicationLike.getToken().access_token);
        getSettings().setUserAgentString(UserAgentHelper.getUserAgent(context));
        // Horizontal style gives a determinate bar that setProgress can drive from 0 to 100.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // WebView is an AbsoluteLayout, so these params pin the bar at (0,0), full width and 7
        // pixels tall, over the top of the page.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 7, 0, 0));
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.webview_progress));
        addView(progressBar);

        // 不使用缓存
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置js可用
        getSettings().setJavaScriptEnabled(true);
        // 设置DOM可用
        getSettings().setDomStorageEnabled(true);
        // 设置数据库可用
        getSettings().setDatabaseEnabled(true);
        getSettings().setAllowFileAccess(true);
        // 混合内容只允许图片、音视频，不允许http脚本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 适应屏幕大小
        getSettings().setLoadWithOverviewMode(true);
        // Together with the wide viewport and overview mode, pages are laid out at full width and
        // zoomed out to fit the screen.
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        getSettings().setUseWideViewPort(true);

        // The chrome client drives progressBar from page load progress.
        setWebChromeClient(new ProgressChromeClient());
        // 挂载JS接口到WebView，用于JS调用本程序方法
        addJavascriptInterface(jsBridge, "zhlWebView");
        // A fresh AudioBridge is exposed under its own JS name; it shares the AudioPlayer
        // singleton with stopAudio.
        addJavascriptInterface(new AudioBridge(), "zhlWebViewAudioPlayer");
    }

    /**
     * 初始化WebViewClient
     */
    private void initWebViewClient(final Context context) {
        setWebViewClient(new WebViewClient() {
            // Always returns true, so WebView never follows a link on its own. mailto/geo/tel
            // links and any URL whose host differs from the current page's host go to an
            // ACTION_VIEW intent; same-host links are loaded here. Example: on a page at host A, a
            // link to host A loads in place, while a link to host B opens outside the app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 其他站点的页面交给系统浏览器打开，不带本程序的JS接口和用户信息
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
                        || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                } else {
                    // Same-host navigation uses plain loadUrl, so it carries neither the
                    // Authorization header nor the business_id parameter that loadPage adds.
                    view.loadUrl(url);
                }
                return true;
            }

            // Runs the listener first, then asks the page for its title and injects the user info,
            // in that order.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 页面加载完成获取title
                if (listener != null){
                    listener.onPageFinished(view,url);
                }
                // document.title is handed to the bridge's setTitle, which posts
                // listener.onSetTitle back on the UI thread.
                view.loadUrl("javascript:zhlWebView.setTitle(document.title)");
                // Backslashes are doubled before quotes are escaped; in the reverse order, the
                // backslash added before each quote would be doubled again and end the string
                // early. Example: a name O'Neil in the JSON reaches JS as O\'Neil inside the
                // single-quoted argument.
                if (OwnApplicationLike.getUserInfo() != null) {
                    // 转义后作为JS单引号字符串传入
                    view.loadUrl("javascript:getAppUserInfo('" + JsonHp.getGson().toJson(OwnApplicationLike.getUserInfo())
                            .replace("\\", "\\\\").replace("'", "\\'") + "')");
                }
            }

            // Logs the failing url and replaces the WebView with the error layout before the
            // default handling runs.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                LogUtil.e("k_u", "failingUrl = " + failingUrl);
                showErrorView();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // 长按屏蔽复制
        setOnLongClickListener(new OnLongClickListener() {
            // Consuming every long press keeps the text selection and copy menu from appearing.
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * The page's onWebViewResume hook runs on every call, even when the WebView's own onResume is
     * skipped by the version check.
     */
    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            super.onResume();
        loadUrl("javascript:onWebViewResume()");
    }

    /**
     * No JavaScript hook runs on pause, and audio keeps playing; the host calls stopAudio for
     * that.
     */
    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            super.onPause();
    }

    /** 停止音频 */
    public void stopAudio() {
        // Stops the shared AudioPlayer singleton, which also plays the audio started through
        // AudioBridge.
        AudioPlayer.getInstance().stop();
    }

    /**
     * After this, ChargeEvents no longer reach the page, and the activity reference is dropped.
     */
    @Override
    public void destroy() {
        super.destroy();
        try {
            errorExitActivity = null;
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The host activity must forward its results here so the RechargeHelper created by a recharge
     * bridge call receives them; this does nothing until a recharge has been requested.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (jsBridge != null && jsBridge.rechargeHelper != null) {
            jsBridge.rechargeHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Needs a ViewGroup parent; the error layout is inserted at the WebView's own index with its
     * layout params so it takes the same slot.
     */
    private void showErrorView() {
        if (errorView == null) {
            errorView = View.inflate(getContext(), R.layout.common_webview_error, null);
            ViewGroup parent = (ViewGroup) getParent();
            // 获取WebView所在布局中的位置
            int index = 0;
            // Linear search for this view among the parent's children; index stays 0 if it is not
            // found.
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) == this) {
                    index = i;
                    break;
                }
            }
            // 设置错误页进WebView当前位置
            parent.addView(errorView, index, getLayoutParams());
            Button btnBack = (Button) errorView.findViewById(R.id.btn_back);
            Button btnRetry = (Button) errorView.findViewById(R.id.btn_reload);
            // INVISIBLE keeps the back button's space in the layout; the choice is made once, at
            // inflation.
            if (errorExitActivity == null || !needOnErrorExit) {
                btnBack.setVisibility(INVISIBLE);
            } else {
                btnBack.setVisibility(VISIBLE);
            }
            // Starts hidden here and is made visible at the end of this method, the same step used
            // on every later error.
            errorView.setVisibility(View.GONE);
            btnBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing the host activity takes precedence over going back in page
                    // history.
                    if (errorExitActivity != null) {
                        errorExitActivity.finish();
                    } else if (canGoBack()) {
                        goBack();
                    }
                }
            });
            btnRetry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry restores the WebView, hides the error layout and goes through loadPage
                    // again, so cookie, header and business_id are applied anew.
                    setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    loadPage(currentUrl);
                }
            });
        }
        errorView.setVisibility(View.VISIBLE);
        // Hiding the WebView lets the error layout show in its place.
        setVisibility(View.GONE);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * WebView进度条
     */
    public class ProgressChromeClient extends WebChromeClient {
        /**
         * At 100 the bar is hidden; any lower value shows it again if hidden and updates it.
         * Example: one load ends at 100 (bar GONE), the next reports 10, so the bar becomes
         * VISIBLE at 10.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * JS接口，用于提供JS本地操作的方法
     */
    class JsBridge {
        /**
         * Created by the first recharge call with the activity set at that moment and reused
         * afterwards; onActivityResult reads it.
         */
        private RechargeHelper rechargeHelper;

        /**
         * Unlike most bridge methods, this one finishes the activity without posting to the UI
         * thread.
         */
        @JavascriptInterface
        public void getReturn() {
            LogUtil.e("k_u", "getReturn");
            if (errorExitActivity != null) {
                errorExitActivity.finish();
            }
        }

        /**
         * Posts because WebView history methods must run on the UI thread; the outer class is
         * named explicitly because this bridge method is also called goBack.
         */
        @JavascriptInterface
        public void goBack() {
            post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("k_u", "goBack");
                    if (canGoBack()) {
                        // WebView返回上一页
                        ProgressWebView.this.goBack();
                    }
                }
            });
        }

        /**
         * Runs request type 27 through the host activity's stoppable loading flow with this view
         * as callback, so the share content is handled in onSuccess/onFailure. Nothing happens
         * when no activity is set.
         */
        @JavascriptInterface
        public void toShareByType(final int share_style) {
            LogUtil.e("k_u", "toShare");
            if (errorExitActivity != null) {
                errorExitActivity.executeLoadingCanStop(RequestFactory.create(27, share_style), ProgressWebView.this);
            }
        }

        /**
         * Shares when image_url is non-empty, or when share_url, title and content are all
         * non-empty, because && binds tighter than ||. On a result, the page's shareSuccess is
         * called.
         */
        @JavascriptInterface
        public void toShare(final String share_url, final String image_url, final String title, final String content) {
            if (!TextUtils.isEmpty(image_url) || !DensityHelper.isEmpty(share_url) && !DensityHelper.isEmpty(title) && !DensityHelper.isEmpty(content)) {
                final SocializeShareEntity entity = new SocializeShareEntity();
                entity.share_url = share_url;
                entity.image_url = image_url;
                entity.title = title;
                entity.content = content;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorExitActivity != null)
                            ShareHelper.share(entity, errorExitActivity, new ShareCallback() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {
                                }

                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    loadUrl("javascript:shareSuccess()");
                                }
                            });
                    }
                });
            }
        }

        /**
         * All four strings and the platform array are required; the array is passed through to
         * ShareHelper to choose the targets.
         */
        @JavascriptInterface
        public void toShareByPlatform(final String share_url, final String image_url, final String title, final String content, final int[] plaforms) {
            if (!DensityHelper.isEmpty(share_url) && !DensityHelper.isEmpty(image_url) && !DensityHelper.isEmpty(title) && !DensityHelper.isEmpty(content)&&plaforms!=null) {
                final SocializeShareEntity entity = new SocializeShareEntity();
                entity.share_url = share_url;
                entity.image_url = image_url;
                entity.title = title;
                entity.content = content;
                post(new Runnable() {
                    @Override
                    public void run() {
                        ShareHelper.share(entity,plaforms,errorExitActivity, new ShareCallback() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                loadUrl("javascript:shareSuccess()");
                            }
                        });
                    }
                });
            }
        }

        /**
         * Reloads whatever the WebView last loaded, on the UI thread, without going through
         * loadPage.
         */
        @JavascriptInterface
        public void refresh() {
            post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("k_u", "refresh");
                    // 刷新网页
                    reload();
                }
            });
        }

        /**
         * Target of the script injected in onPageFinished; pages may also call it directly to
         * change the title.
         */
        @JavascriptInterface
        public void setTitle(final String title) {
            post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("k_u", "setTitle");
                    if (listener != null) {
                        listener.onSetTitle(ProgressWebView.this, title);
                    }
                }
            });
        }

        /**
         * Forwards the action text and its url to the listener, which decides how to show them.
         */
        @JavascriptInterface
        public void addRightTitle(final String actionText, final String url) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAddRightTitle(ProgressWebView.this, actionText, url);
                    }
                }
            });
        }

        /**
         * Posts the user refresh to the UI thread; nothing is returned to the page here.
         */
        @JavascriptInterface
        public void updateUserInfo() {
            post(new Runnable() {

                @Override
                public void run() {
                    // 刷新用户
                    UserManager.refreshUser();
                }
            });
        }

        /**
         * Opens the url with ACTION_VIEW on the view's context, leaving the WebView untouched.
         */
        @JavascriptInterface
        public void openSystemBrowser(final String url) {
            post(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    getContext().startActivity(intent);
                }
            });
        }

        /**
         * Starts a separate CommonWebViewActivity; needToken is passed through unchanged.
         */
        @JavascriptInterface
        public void openNewWebView(final String url, final boolean needToken) {
            post(new Runnable() {
                @Override
                public void run() {
                    CommonWebViewActivity.start(getContext(), url, needToken);
                }
            });
        }

        /**
         * JavaScript selects between the two recharge overloads by argument count; this one passes
         * rechargeSource through. The helper keeps the activity it was created with, even if
         * setOnErrorExitActivity is called later.
         */
        @JavascriptInterface
        public void recharge(final int memberTypeId, final int orderType, int payWays, final int currentMonth, final int packageDuration, final int currentPrice, final int payPrice, final int paySuit, final String rechargeSource) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (rechargeHelper == null)
                    {
                        rechargeHelper = new RechargeHelper(errorExitActivity);
                    }
                    rechargeHelper.recharge(memberTypeId, orderType, payWays, currentMonth, packageDuration, currentPrice, payPrice, paySuit, rechargeSource);
                }
            });
        }

        /**
         * Same flow as the nine-argument version, with an empty string as the recharge source.
         */
        @JavascriptInterface
        public void recharge(final int memberTypeId, final int orderType, final int payWays, final int currentMonth, final int packageDuration, final int currentPrice, final int payPrice, final int paySuit) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (rechargeHelper == null)
                    {
                        rechargeHelper = new RechargeHelper(errorExitActivity);
                    }
                    rechargeHelper.recharge(memberTypeId, orderType, payWays, currentMonth, packageDuration, currentPrice, payPrice, paySuit, "");
                }
            });
        }

        /**
         * The uin is appended into the deep link as given and the link is opened with ACTION_VIEW.
         */
        @JavascriptInterface
        public void openQQChart(final String uin) {
            post(new Runnable() {

                @Override
                public void run() {
                    Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + uin + "&version=1");
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            });
        }

        /**
         * Opens a fixed member-center page in a new CommonWebViewActivity with the token flag set.
         */
        @JavascriptInterface
        public void enterMemberCenter() {
            post(new Runnable() {

                @Override
                public void run() {
                    //进入会员中心
                    CommonWebViewActivity.start(errorExitActivity, "https://student-app.example/ql-app/stu-app/views/buy-course/buy-course.html", true);
                }
            });
        }

        /**
         * Delegates the integer type to ActivityOpener; ignored when no host activity is set.
         */
        @JavascriptInterface
        public void openActivity(final int activityType) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (errorExitActivity != null) {
                        ActivityOpener.open(activityType, errorExitActivity);
                    }
                }
            });
        }

        /**
         * Parses params as a JumpOpEntity JSON and hands it to JumpOpHelper; a parse or handling
         * exception shows a toast, and empty params do nothing.
         */
        @JavascriptInterface
        public void openActivity(final int activityType, final String params) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (errorExitActivity != null && !TextUtils.isEmpty(params)) {
                        try {
                            JumpOpHelper.handleJump(getContext(), JsonHp.getGson().fromJson(params, JumpOpEntity.class), false);
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "gson 格式有误！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        /**
         * Forwards to the listener on the UI thread; nothing happens without a listener.
         */
        @JavascriptInterface
        public void showAppTask() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onShowAppTask();
                    }
                }
            });
        }

        /**
         * Opens this package's store page; if starting the intent throws, for example when no
         * store app exists, a toast is shown instead.
         */
        @JavascriptInterface
        public void openToAppStore() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (errorExitActivity != null) {
                        try {
                            String url = "market://details?id=" + errorExitActivity.getPackageName();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            errorExitActivity.startActivity(intent);
                        } catch (Exception e) {
                            errorExitActivity.toast("抱歉！您的手机暂不支持打开应用商店！");
                        }
                    }
                }
            });
        }

        /**
         * The action string opens the system app-details settings screen for this package.
         */
        @JavascriptInterface
        public void openPhoneSettingPageNotifyCationPage() {
            post(new Runnable() {

                @Override
                public void run() {
                    // 打开应用详情设置页
                    Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                    getContext().startActivity(intent);
                }
            });

        }

        /**
         * Title and consult source come from KefuUtil; ignored when no host activity is set.
         */
        @JavascriptInterface
        public void openNativeCustomerServices() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (errorExitActivity != null) {
                        Unicorn.openServiceActivity(errorExitActivity, KefuUtil.getServiceTitle(), KefuUtil.getConsultSource(errorExitActivity));
                    }
                }
            });
        }

        /**
         * 打开Native页面路由
         *
         * @param route 路由地址数据
         */
        @JavascriptInterface
        public void openAnyActivity(final String[] route) {
            post(new Runnable() {
                @Override
                public void run() {
                    // A null or empty route array is ignored, as is the call when no host activity
                    // is set.
                    if (errorExitActivity != null && route != null && route.length > 0) {
                        ActivityRouter.openAny(route, errorExitActivity);
                    }
                }
            });
        }

        /**
         * Requests type 201 with argument 2, then searches every series, every course in it and
         * every catalog in that course for catalogId. The first match launches CoursePathActivity
         * with the containing series. Example: catalogId 5 found in series 1, course 0 launches
         * series 1 and stops. No match shows "not found", and a null or empty list shows the
         * server message.
         */
        @JavascriptInterface
        public void jumpBackLevelListWithCatalogId(final int catalogId) {
            if (errorExitActivity != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // 加载对话框
                        if (getContext() instanceof BaseActivity){
                            ((BaseActivity)getContext()).showLoadingDialog();
                        }
                        // The loading dialog is shown only when the context is a BaseActivity, and
                        // both callbacks hide it under the same check.
                        RequestSender.send(RequestFactory.create(201, 2), new RequestCallback() {
                            @Override
                            public void onSuccess(Request request, Response response) {
                                // 加载对话框
                                if (getContext() instanceof BaseActivity){
                                    ((BaseActivity)getContext()).hideLoadingDialog();
                                }
                                boolean isSearch = false;
                                List<CourseSerieEntity> serieEntities = (List<CourseSerieEntity>) response.getData();
                                if (serieEntities != null && serieEntities.size() > 0) {
                                    // The label lets the match exit all three nested loops at
                                    // once, so only the first matching series is launched.
                                    loop:
                                    for (int i = 0; i < serieEntities.size(); i++) {
                                        for (int j = 0; j < serieEntities.get(i).course_info.size(); j++) {
                                            for (int k = 0; k < serieEntities.get(i).course_info.get(j).course_catalog_list.size(); k++) {
                                                if (serieEntities.get(i).course_info.get(j).course_catalog_list.get(k).catalog_id==catalogId) {
                                                    isSearch = true;
                                                    // 跳转到对应类型的课程
                                                    CoursePathActivity.launch(errorExitActivity, serieEntities.get(i));
                                                    // 跳出所有循环
                                                    break loop;
                                                }
                                            }
                                        }
                                    }

                                    if (!isSearch){
                                        errorExitActivity.toast("未找到对应课程");
                                    }

                                } else {
                                    Toast.makeText(errorExitActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Request request, String errorMsg) {
                                // 加载对话框
                                if (getContext() instanceof BaseActivity){
                                    ((BaseActivity)getContext()).hideLoadingDialog();
                                }
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * EventBus delivers this on the main thread, so loadUrl is safe to call here; only
     * CHARGE_SUCCESS is acted on, other types fall through.
     */
    public void onEventMainThread(final ChargeEvent event) {
        switch (event.type) {
            case CHARGE_SUCCESS:
                // 通知H5充值成功
                loadUrl("javascript:rechargeMoneySuccess()");
                break;
        }
    }

    /**
     * Receives results of requests the host activity ran with this view as callback; only type 27
     * from toShareByType is handled. One entity is shared directly and several are shared as a
     * list; every path ends by hiding the loading dialog.
     */
    @Override
    public void onSuccess(Request request, Response response) {
        if (response.isSuccess()) {
            switch (request.getType()) {
                case 27:
                    List<SocializeShareEntity> entityList = (List<SocializeShareEntity>) response.getData();
                    if (entityList != null && entityList.size() > 0) {
                        if (entityList.size() == 1) {
                            ShareHelper.share(entityList.get(0), errorExitActivity, new ShareCallback() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {
                                }

                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    loadUrl("javascript:shareSuccess()");
                                }
                            });
                        } else {
                            ShareHelper.share(entityList, errorExitActivity, new ShareCallback() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {
                                }

                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    loadUrl("javascript:shareSuccess()");
                                }
                            });
                        }
                    } else {
                        errorExitActivity.toast("分享内容获取失败，请重试！");
                    }
                    break;
            }
        } else {
            errorExitActivity.toast(response.getMessage());
        }
        errorExitActivity.hideLoadingDialog();
    }

    /**
     * Hides the loading dialog started for the request and shows the error text.
     */
    @Override
    public void onFailure(Request request, String error) {
        errorExitActivity.hideLoadingDialog();
        errorExitActivity.toast(error);
    }

    public void setProgressWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before the first load error, since the error view reads it only once, at
     * inflation.
     */
    public void setNeedOnErrorExit(boolean needOnErrorExit) {
        this.needOnErrorExit = needOnErrorExit;
    }

    /**
     * Must be called before loadPage; loadPage throws while this is null.
     */
    public void setOnErrorExitActivity(TrackedActivity errorExitActivity) {
        this.errorExitActivity = errorExitActivity;
    }

    /**
     * 加载url，自动封装http头
     */
    public void loadPage(String url) {
        // Fails fast so bridge methods and the error view have an activity to work with.
        if (errorExitActivity == null) {
            throw new RuntimeException("请配置webview相关联的activity");
        }
        // 同步token到cookie
        syncCookie(getContext(), url);
        // 业务id
        String sUrl = url.contains("?") ? url + "&business_id=10" : url + "?business_id=10";
        // Appends business_id with & or ? depending on an existing query. Example: a path with no
        // query gets ?business_id=10; one with ?x=1 gets &business_id=10. The request carries the
        // Authorization header.
        loadUrl(sUrl, headers);
        // 重新加载时打开最后加载的页面
        currentUrl = url;
    }

    /**
     * 直接加载url
     */
    public void openUrl(String url) {
        // Bypasses the activity check, cookie sync, header and business_id; currentUrl is not
        // updated, so a retry reloads the last loadPage url.
        loadUrl(url);
    }

    /**
     * webView加载html内容
     */
    public void loadHtml(String html) {
        // Loads the string as UTF-8 HTML without a base url and without the loadPage additions.
        loadData(html, "text/html;charset=UTF-8", "UTF-8");
    }

    /**
     * Tracks the last url played so a repeated play of a paused track resumes instead of
     * restarting.
     */
    class AudioBridge {
        /**
         * Cleared when playback completes, so playing the same url after it ends starts over.
         */
        private String currentAudioUrl = "";

        /**
         * On completion the url is reset and the page's audioPlay.ended() is called.
         */
        private MediaStateHolder.CompletionListener playerListener = new MediaStateHolder.CompletionListener() {
            @Override
            public void onCompletion() {
                if (ProgressWebView.this != null) {
                    currentAudioUrl = "";
                    loadUrl("javascript:audioPlay.ended()");
                }
            }
        };

        @JavascriptInterface
        public void play(final String url) {
            // Empty urls are ignored. The same url while paused resumes; otherwise the current
            // audio is stopped first and the new url played. Example: play(A), pause(), play(A)
            // resumes; a later play(B) stops A and starts B.
            if (!DensityHelper.isEmpty(url)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isSame = url.equals(currentAudioUrl);
                        boolean isPaused = AudioPlayer.getInstance().getState() == MediaStateHolder.MediaState.MEDIA_PAUSED;
                        if (isSame && isPaused) {
                            // 同一音频且已暂停，继续播放
                            AudioPlayer.getInstance().resume();
                        } else {
                            // 播放音频
                            currentAudioUrl = url;
                            AudioPlayer.getInstance().stop();
                            AudioPlayer.getInstance().play(url, playerListener, 0);
                        }
                    }
                });
            }
        }

        /**
         * Pause and stop change player state only; the page is not notified, and currentAudioUrl
         * is kept.
         */
        @JavascriptInterface
        public void pause() {
            post(new Runnable() {
                @Override
                public void run() {
                    AudioPlayer.getInstance().pause();
                }
            });
        }

        @JavascriptInterface
        public void stop() {
            post(new Runnable() {
                @Override
                public void run() {
                    AudioPlayer.getInstance().stop();
                }
            });
        }
    }

    /**
     * 向webview中添加cookie
     *
     * @param ctx webview的上下文
     * @param url cookie需要添加到的url
     */
    private void syncCookie(Context ctx, String url) {
        // 构造你要保存的cookie
        CookieManager cm = CookieManager.getInstance();
        // The expected cookie, token=<access_token>, built from the token at call time.
        String cs = "token=" + OwnApplicationLike.getToken().access_token;
        try {
            // createInstance must come before the CookieSyncManager.getInstance().sync() calls
            // below, because getInstance throws if no instance was created.
            CookieSyncManager.createInstance(ctx).startSync();
            //设置允许使用cookie
            cm.setAcceptCookie(true);
            //从当前域地址读取已保存的cookie
            String s = cm.getCookie(url);
            //判断域名下原有cookie中是否存在token
            if (s != null && s.indexOf("token=") > -1) {
                //如果存在token,则截取token值后面的字符
                s = s.substring(s.indexOf("token="));
                if (s.indexOf(";") > -1) {
                    //截去token值后面的所有字符
                    s = s.substring(0, s.indexOf(";"));
                }
            }
            // Matches when the existing token segment equals the expected cookie, raw or
            // URL-decoded. Example: "a=1; token=abc; b=2" is cut to "token=abc", which matches
            // while the token is abc, so cookies are left alone; a null s means no cookie exists
            // yet.
            if (s == null || !s.equals(cs) && !URLDecoder.decode(s, "utf-8").equals(cs)) {
                //清除旧的cookie
                cm.removeSessionCookie();
                // Removes cookies for every domain, not only this url's, before the token is
                // written again.
                cm.removeAllCookie();

                // For urls containing one particular host, the token is set on the domain of a
                // fixed page instead of the url's own domain.
                if (url.contains("wap.cmread.com")) {
                    cm.setCookie(DensityHelper.getDomain("https://student-wechat.example/migu/migu-index.html"), cs);
                } else {
                    cm.setCookie(DensityHelper.getDomain(url), cs);
                }
                CookieSyncManager.getInstance().sync();
            } else {
                LogUtil.info("Nat: webView.syncCookieOutter.oldCookie", "token cookie unchanged");
            }
        } catch (Exception e) {
            // Any exception, such as a decoding failure, falls back to clearing all cookies and
            // setting the token on the url's domain without comparing.
            LogUtil.e("Nat: webView.syncCookie failed", e.toString());
            //清除旧的cookie
            cm.removeSessionCookie();
            cm.removeAllCookie();
            cm.setCookie(DensityHelper.getDomain(url), cs);
            CookieSyncManager.getInstance().sync();
        }
    }
}
