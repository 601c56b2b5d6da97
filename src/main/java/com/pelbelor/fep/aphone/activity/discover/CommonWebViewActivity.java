/*
 * Shows one web page full screen and keeps the title bar in step with it. initComponentValue picks
 * loadPage or openUrl from the intent's needToken flag. The ProgressWebView reports back through
 * WebViewListener: page title, an optional right-hand action, and a hand-off to the app's study
 * tab. Lifecycle and activity results are passed on to the web view, and it is stopped and
 * destroyed with the screen.
 */
package com.pelbelor.fep.aphone.activity.discover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.activity.FrameActivity;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.ui.ProgressWebView;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.qlyy.aphone.R;

/**
 * Shows one web page in a ProgressWebView, with the page's title. A page that needs the user's
 * token is loaded through loadPage (bearer header, token cookie and business_id); any other page
 * is opened as it is.
 */
public class CommonWebViewActivity extends TrackedActivity implements ProgressWebView.WebViewListener {
    /**
     * Intent extra keys set by start and read in initComponentValue.
     */
    private static final String EXTRA_URL = "URL";
    private static final String EXTRA_NEED_TOKEN = "NEED_TOKEN";

    @ViewInject(R.id.tv_back)
    TextView backView;
    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.tv_right)
    TextView rightView;
    @ViewInject(R.id.wv_content)
    ProgressWebView webView;

    /** The page the right action of the title bar opens, as the page set it. */
    private String rightUrl;

    /**
     * needToken: the page is loaded with the user's token (loadPage); false opens it as it is.
     */
    public static void start(Context context, String url, boolean needToken) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NEED_TOKEN, needToken);
        // Without an Activity context, FLAG_ACTIVITY_NEW_TASK is required to start the screen.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview_activity);
        ViewUtils.inject(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        backView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        // The web view needs its screen before loadPage: its error page, share and payment
        // bridges act on it.
        webView.setOnErrorExitActivity(this);
        webView.setProgressWebViewListener(this);
    }

    @Override
    public void initComponentValue() {
        String url = getIntent().getStringExtra(EXTRA_URL);
        // An empty or missing URL closes the screen before anything is loaded.
        if (TextUtils.isEmpty(url)) {
            toast("页面地址有误");
            finish();
            return;
        }
        // A missing flag defaults to true, so an intent without it still loads the page with the
        // token.
        if (getIntent().getBooleanExtra(EXTRA_NEED_TOKEN, true)) {
            webView.loadPage(url);
        } else {
            webView.openUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_right:
                if (!TextUtils.isEmpty(rightUrl)) {
                    // The action opens another instance of this screen on top, always with the
                    // token. Nothing happens until a page has set a URL.
                    start(this, rightUrl, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key steps back through the page's history before it leaves the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The page's JS sets the title too (onSetTitle); this covers pages without the bridge.
        if (!TextUtils.isEmpty(view.getTitle())) {
            titleView.setText(view.getTitle());
        }
    }

    @Override
    public void onSetTitle(WebView view, String title) {
        // Empty titles are ignored, so the last non-empty title stays shown.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onAddRightTitle(WebView view, String actionText, String url) {
        // An empty action text hides the button, while the URL is still kept. onClick then checks
        // the URL separately.
        rightUrl = url;
        rightView.setText(actionText);
        rightView.setVisibility(TextUtils.isEmpty(actionText) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onShowAppTask() {
        // The page hands over to the app's own study tasks: the study tab of the main screen.
        FrameActivity.startAtTab(this, 0);
        // Finishing removes the web page from the back stack, so back from the main screen does
        // not return to it.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens the page started are passed on to the web view after the activity's
        // own handling.
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Audio is stopped before destroy, and the web view is torn down before super.onDestroy.
        webView.stopAudio();
        webView.destroy();
        super.onDestroy();
    }
}
