/*
 * Tests JumpOpHelper.handleJump. Each jump's JSON is parsed into a JumpOpEntity and handed over
 * together with a context, and the outcome is read from one of three places: the next activity the
 * frame started, the latest toast, or the WeChat SDK's log. open() signs in and builds a fresh
 * FrameActivity before each test, and close() destroys it. pushedMessagesOpenTheirDetailOrJump
 * also calls the pair itself to restart the frame in the middle of the test.
 */
package com.pelbelor.fep.aphone.home;

import android.content.Intent;

import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.FrameActivity;
import com.pelbelor.fep.aphone.activity.course.CoursePathActivity;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.activity.me.MsgDetailActivity;
import com.pelbelor.fep.aphone.entity.JumpOpEntity;
import com.pelbelor.fep.aphone.entity.MessageEn;
import com.pelbelor.fep.aphone.entity.course.CourseSerieEntity;
import com.pelbelor.fep.aphone.util.JumpOpHelper;
import com.pelbelor.fep.aphone.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import zhl.common.utils.JsonHp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JumpOpTest {
    @Rule
    public StubServer stub = new StubServer();
    private ActivityController<FrameActivity> controller;
    private FrameActivity frame;

    @Before
    public void open() {
        stub.signIn();
        controller = Robolectric.buildActivity(FrameActivity.class, new Intent()).setup();
        frame = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private void jump(String json) {
        // Every jump here passes the frame as its context and false as the last argument.
        JumpOpHelper.handleJump(frame, JsonHp.fromJson(json, JumpOpEntity.class), false);
    }

    private Intent next() {
        // Peeks so the wait leaves the intent in place, then takes it so the following jump's
        // intent comes next.
        StubServer.waitUntil(() -> shadowOf(frame).peekNextStartedActivity() != null);
        return shadowOf(frame).getNextStartedActivity();
    }

    private int openedSeries() {
        Intent course = next();
        assertEquals(CoursePathActivity.class.getName(), course.getComponent().getClassName());
        return ((CourseSerieEntity) course.getSerializableExtra("SERISE_COURSE")).series_type;
    }

    private void waitToast(String text) {
        StubServer.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void opensCourseTabWebPageBrowserAndSeries() {
        // Type 5 restarts the frame on tab 1, type 14 opens the in-app web view with a URL extra,
        // type 33 opens ACTION_VIEW with the page as data, and type 43 opens the series named by
        // source_id.
        jump("{\"op_type\":5}");
        assertEquals(1, next().getIntExtra(FrameActivity.EXTRA_CHANGE_FRAGMENT, -1));
        String page = stub.server.getBaseUrl() + "/files/activity.html";
        jump("{\"op_type\":14,\"redirect_url\":\"" + page + "\"}");
        Intent web = next();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("URL"));
        jump("{\"op_type\":33,\"redirect_url\":\"" + page + "\"}");
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page, browser.getDataString());
        jump("{\"op_type\":43,\"source_id\":42}");
        assertEquals(42, openedSeries());
        jump("{\"op_type\":43,\"source_id\":41}");
        assertEquals(41, openedSeries());
        // A source id that matches no series starts nothing and shows the not-found toast.
        jump("{\"op_type\":43,\"source_id\":7}");
        waitToast("未找到对应课程");
    }

    @Test
    public void catalogJumpSavesLastPositionOfItsSeries() {
        String uid = "_" + OwnApplicationLike.getUserId();
        // Type 44 takes a catalog id, opens the series that holds it, and saves the id as that
        // series' last position.
        jump("{\"op_type\":44,\"source_id\":1012}");
        assertEquals(41, openedSeries());
        assertEquals(1012, PreferenceUtils.getInt(frame, "key_course_last_position_id41" + uid, 0));
        jump("{\"op_type\":44,\"source_id\":2013}");
        assertEquals(42, openedSeries());
        assertEquals(2013, PreferenceUtils.getInt(frame, "key_course_last_position_id42" + uid, 0));
        jump("{\"op_type\":44,\"source_id\":7}");
        waitToast("未找到对应课程");
    }

    @Test
    public void jumpsFromAContextThatIsNoScreenFinishNothingAndStillTellWhatIsMissing() {
        for (int type : new int[]{43, 44}) {
            // Resetting stops a toast from the previous pass from satisfying the wait.
            ShadowToast.reset();
            // The application is the context here, with true as the last argument. For both types
            // the not-found toast must still appear.
            JumpOpHelper.handleJump(RuntimeEnvironment.getApplication(),
                    JsonHp.fromJson("{\"op_type\":" + type + ",\"source_id\":7}", JumpOpEntity.class), true);
            waitToast("未找到对应课程");
        }
    }

    @Test
    public void miniProgramRequestIsHandedToWeChat() {
        jump("{\"op_type\":45,\"redirect_url\":\"pages/index\"}");
        boolean sent = false;
        // Robolectric keeps the log lines written under the SDK's tag. A signature-check refusal
        // shows that the request reached the SDK.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            sent |= item.msg.contains("sendReq failed for wechat app signature check failed");
        }
        assertTrue("no WeChat installed: the SDK refuses the request", sent);
    }

    @Test
    public void pushedMessagesOpenTheirDetailOrJump() {
        // Request 10 returns the messages. The first carries a type 5 jump and the second a type
        // 13 jump.
        List<MessageEn> messages = (List<MessageEn>) HomeStudyTest.send(10, Integer.MAX_VALUE, 5);
        assertTrue(messages.get(0).jump_op.contains("\"op_type\":5"));
        assertTrue(messages.get(1).jump_op.contains("\"op_type\":13"));
        for (int i = 0; i < 2; i++) {
            close();
            // The message is written under the push key after the old frame is destroyed and
            // before open() builds the next frame, which acts on it once created. The type 5
            // message restarts the frame on tab 1, and the type 13 message opens MsgDetailActivity
            // carrying that message.
            PreferenceUtils.putString(frame, "key_open_msg_push", JsonHp.getGson().toJson(messages.get(i)));
            open();
            Intent opened = next();
            if (i == 0) {
                assertEquals(1, opened.getIntExtra(FrameActivity.EXTRA_CHANGE_FRAGMENT, -1));
            } else {
                assertEquals(MsgDetailActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(messages.get(1).content, ((MessageEn) opened.getSerializableExtra(MsgDetailActivity.MESSAGE_KEY)).content);
            }
        }
    }
}
