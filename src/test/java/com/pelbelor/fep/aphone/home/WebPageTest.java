/*
 * Drives the web page screen under Robolectric against the StubServer rule. One test reaches the
 * page through the home frame's sign button and checks the load URL, the auth header and cookie,
 * how links are routed, and the error view. The other opens a page through the static start method
 * and calls the page's script bridges by reflection, checking what each one changes or starts in
 * the app. The controller, page and web fields are set by open, or inline in the first test, and
 * are read by next and close.
 */
package com.pelbelor.fep.aphone.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.FrameActivity;
import com.pelbelor.fep.aphone.activity.course.CoursePathActivity;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.entity.course.CourseSerieEntity;
import com.pelbelor.fep.aphone.ui.ProgressWebView;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.media.MediaStateHolder.MediaState;
import com.pelbelor.qlyy.aphone.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    @Rule
    public StubServer stub = new StubServer();
    /**
     * Owned by the running test. close tears it down after every test, so each test must assign it
     * before it ends.
     */
    private ActivityController<CommonWebViewActivity> controller;
    private CommonWebViewActivity page;
    private ProgressWebView web;

    /**
     * setup() runs the whole create-start-resume sequence, so the page has already loaded its URL
     * when this returns. web is the view whose shadow the tests read.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup();
        page = controller.get();
        web = page.findViewById(R.id.wv_content);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * Peeks until an intent is queued and then pops it, so each call consumes exactly one started
     * screen. A test that expects two screens must call it twice.
     */
    private Intent next() {
        StubServer.waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        return shadowOf(page).getNextStartedActivity();
    }

    /** Calls the page's bridge method as the page's script does, and settles what it started. */
    public static void call(Object bridge, String name, Object... args) throws Exception {
        // Matches by name and argument count only, not by parameter types, so every overload with
        // that count is invoked. Each argument must be a boxed value that reflection can pass to
        // the parameter; for example, Integer 16 is unboxed for an int parameter.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // The always-true condition ends the wait at its first check. It is here only for the
        // settling the doc comment describes.
        StubServer.waitUntil(() -> true);
    }

    @Test
    public void weekPageLoadsWithTokenAndErrorViewReloadsOrLeaves() {
        stub.signIn();
        ActivityController<FrameActivity> frame = Robolectric.buildActivity(FrameActivity.class, new Intent()).setup();
        frame.get().findViewById(R.id.rl_sign).performClick();
        // Built with create() only, so the URL is loaded but the page is not yet started. The
        // routing checks run in that state, and start/resume follows them.
        controller = Robolectric.buildActivity(CommonWebViewActivity.class, shadowOf(frame.get()).getNextStartedActivity()).create();
        frame.pause().stop().destroy();
        page = controller.get();
        web = page.findViewById(R.id.wv_content);
        // The intent's URL is loaded with "?business_id=10" appended, so
        // ".../week-reach-standard.html" becomes ".../week-reach-standard.html?business_id=10".
        String url = page.getIntent().getStringExtra("URL");
        ShadowWebView shadow = shadowOf(web);
        String token = OwnApplicationLike.getToken().access_token;
        assertEquals(url + "?business_id=10", shadow.getLastLoadedUrl());
        assertEquals("bearer " + token, shadow.getLastAdditionalHttpHeaders().get("Authorization"));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("token=" + token));
        // a link on the page's own site opens in the page; another site's goes to the browser,
        // away from the page's bridges; plain-HTTP scripts stay out of a secure page
        String rules = url.replace("week-reach-standard.html", "rules.html");
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, rules));
        assertEquals(rules, shadow.getLastLoadedUrl());
        // Both overrides return true. The same-site link becomes the web view's last load. The
        // other site leaves that unchanged and queues an ACTION_VIEW intent instead.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/ad.html"));
        assertEquals(rules, shadow.getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://other.example/ad.html", browser.getAction() + " " + browser.getDataString());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        controller.start().resume().visible();

        // A host-lookup failure on the main URL hides the web view and shows the error texts along
        // with the back and reload buttons.
        shadow.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR", url);
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(StubServer.texts(page).contains("网页加载失败，请检查网络后重试 | 返回 | 重新加载"));
        page.findViewById(R.id.btn_reload).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        // startsWith, because the reload is only required to begin with the original load URL.
        assertTrue(shadow.getLastLoadedUrl().startsWith(url + "?business_id=10"));
        // A second failure brings the error view back, so the back button is shown and can finish
        // the page.
        shadow.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR", url);
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageBridgesActThroughTheApp() throws Exception {
        stub.signIn();
        String base = stub.server.getBaseUrl();
        // start queues its intent on the application, not on an activity. That is why the intent
        // is popped from the application's shadow.
        CommonWebViewActivity.start(RuntimeEnvironment.getApplication(), base + "/files/activity.html", true);
        open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The bridge object is registered under the name "zhlWebView"; the audio bridge below is
        // registered under its own name.
        Object js = shadowOf(web).getJavascriptInterface("zhlWebView");

        call(js, "setTitle", "本周达标");
        assertEquals("本周达标", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        // The share type opens a titled chooser dialog. Picking its first item must end with the
        // page being told through javascript:shareSuccess(). The next() call that follows drains
        // the share's own started screen, so later calls see only the bridges' intents.
        call(js, "toShareByType", 16);
        StubServer.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享到", shadowOf(share).getTitle().toString());
        shadowOf(share).clickOnItem(0);
        StubServer.waitUntil(() -> "javascript:shareSuccess()".equals(shadowOf(web).getLastLoadedUrl()));
        next();

        call(js, "openNewWebView", base + "/files/reward.html", false);
        Intent newPage = next();
        assertEquals(base + "/files/reward.html", newPage.getStringExtra("URL"));
        assertEquals(false, newPage.getBooleanExtra("NEED_TOKEN", true));
        // Op 5 switches FrameActivity to fragment 1. Op 43 reads its JSON and carries source_id 42
        // into the series' series_type.
        call(js, "openActivity", 5);
        assertEquals(1, next().getIntExtra(FrameActivity.EXTRA_CHANGE_FRAGMENT, -1));
        call(js, "openActivity", 43, "{\"op_type\":43,\"source_id\":42}");
        assertEquals(42, ((CourseSerieEntity) next().getSerializableExtra("SERISE_COURSE")).series_type);
        // Each row pairs a catalog id with the series_type the course path must open: 2011 gives
        // 42, and 1012 gives 41.
        for (int[] catalogSeries : new int[][]{{2011, 42}, {1012, 41}}) {
            call(js, "jumpBackLevelListWithCatalogId", catalogSeries[0]);
            Intent course = next();
            assertEquals(CoursePathActivity.class.getName(), course.getComponent().getClassName());
            assertEquals(catalogSeries[1], ((CourseSerieEntity) course.getSerializableExtra("SERISE_COURSE")).series_type);
        }

        // Changes the server's real_name. updateUserInfo must refetch it into the app's cached
        // user info.
        HomeStudyTest.send(15, "real_name", "李小明", "");
        call(js, "updateUserInfo");
        StubServer.waitUntil(() -> "李小明".equals(OwnApplicationLike.getUserInfo().real_name));

        // A cancelled payment shows a toast and must not reload the page, so the last loaded URL
        // stays the same.
        String loaded = shadowOf(web).getLastLoadedUrl();
        call(js, "recharge", 1, 1, 1, 12, 12, 9900, 9900, 1);
        StubServer.waitUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());

        // Every media source reports a 1500 ms duration. Idling the looper for 2 s later runs
        // playback past its end.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        Object audio = shadowOf(web).getJavascriptInterface("zhlWebViewAudioPlayer");
        call(audio, "play", base + "/files/page.wav");
        assertEquals(MediaState.MEDIA_PLAYING, AudioPlayer.getInstance().getState());
        call(audio, "pause");
        assertEquals(MediaState.MEDIA_PAUSED, AudioPlayer.getInstance().getState());
        call(audio, "play", base + "/files/page.wav");
        assertEquals(MediaState.MEDIA_PLAYING, AudioPlayer.getInstance().getState());
        call(audio, "stop");
        assertEquals(MediaState.MEDIA_STOPPED, AudioPlayer.getInstance().getState());
        call(audio, "play", base + "/files/page.wav");
        // After the clip ends, the page is called back through javascript:audioPlay.ended().
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("javascript:audioPlay.ended()", shadowOf(web).getLastLoadedUrl());
    }
}
