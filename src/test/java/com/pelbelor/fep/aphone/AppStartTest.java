/*
 * Robolectric tests that drive the app from its start: the application object and its user
 * defaults, the WelcomeActivity hand-off to FrameActivity, tab switching, study-time statistics,
 * token expiry, back and sign-out, the permission dialog and a saved ad jump. Every test gets a
 * fresh StubServer rule, and most sign in through it before building FrameActivity. FrameActivity
 * is built and settled through frame(), the shown tab is read through shownTab(), and dialog
 * buttons are found by text with findText().
 */
package com.pelbelor.fep.aphone;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelbelor.fep.aphone.activity.FrameActivity;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.activity.home.WelcomeActivity;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.event.AccountEvent;
import com.pelbelor.fep.aphone.event.StudyStartEvent;
import com.pelbelor.fep.aphone.fragment.home.HomeCourseFragment;
import com.pelbelor.fep.aphone.fragment.home.HomeStudyFragment;
import com.pelbelor.fep.aphone.fragment.me.MainMeFragment;
import com.pelbelor.fep.aphone.util.PreferenceUtils;
import com.pelbelor.fep.aphone.util.StatisticsManager;
import com.pelbelor.qlyy.aphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;

import de.greenrobot.event.EventBus;
import zhl.common.oauth.TokenExpiredEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * A new rule instance per test starts a server and routes the endpoints to it; its after()
     * swaps the event bus, so events posted here reach only this test's screens.
     */
    @Rule
    public StubServer stub = new StubServer();

    /**
     * Returns the class of the first added, not hidden fragment in the frame's fragment manager,
     * or null when none is shown. It assumes only one tab is shown at a time, since it stops at
     * the first match.
     */
    private static Class<?> shownTab(FrameActivity frame) {
        for (Fragment f : frame.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                return f.getClass();
            }
        }
        return null;
    }

    /**
     * setup() runs create, start and resume; waitUntil with an always-true condition then idles
     * the main looper once, so fragment transactions and posted work have run before the caller
     * asserts.
     */
    private static FrameActivity frame(ActivityController<FrameActivity> controller) {
        FrameActivity frame = controller.setup().get();
        StubServer.waitUntil(() -> true);
        return frame;
    }

    @Test
    public void applicationStartsFromTheManifestAndFillsUnsetUserFields() {
        // Robolectric creates the application class named in the manifest, so this checks that the
        // manifest names OwnApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof OwnApplication);
        // A stored user with zero ids and no gold object; reading it back shows each unset field
        // replaced.
        UserEntity stored = new UserEntity();
        stored.user_id = 7;
        stored.grade_id = 0;
        stored.exercise_type = 0;
        stored.book_type = 0;
        stored.userGold = null;
        OwnApplicationLike.loginUser(stored);
        UserEntity user = OwnApplicationLike.getUserInfo();
        assertEquals(7, OwnApplicationLike.getUserId());
        // The zeros come back filled: book_type 3, exercise_type 2, grade_id 3, volume 1, and
        // userGold is no longer null.
        assertEquals(3, user.book_type);
        assertEquals(2, user.exercise_type);
        assertEquals(3, user.grade_id);
        assertEquals(1, user.volume);
        assertTrue(user.userGold != null);
    }

    /**
     * Reaches into the stub server's private store by reflection and reads its notificationEnabled
     * int; renaming either field on the server breaks this helper.
     */
    private int keptNotificationFlag() throws Exception {
        Field store = stub.server.getClass().getDeclaredField("store");
        store.setAccessible(true);
        Object kept = store.get(stub.server);
        Field flag = kept.getClass().getDeclaredField("notificationEnabled");
        flag.setAccessible(true);
        return flag.getInt(kept);
    }

    @Test
    public void notificationStateIsReportedOnlyForASignedInUser() throws Exception {
        OwnApplicationLike app = new OwnApplicationLike(RuntimeEnvironment.getApplication(), 7, false, 0, 0, new Intent());
        app.onCreate();
        // settle waits for the request threads to finish, so a report sent while signed out would
        // already be in the store when the flag is read; the test expects -1 there.
        StubServer.settle();
        assertEquals(-1, keptNotificationFlag());
        stub.signIn();
        // After signing in, a second onCreate must send the report; the value is polled because
        // the request runs on another thread.
        app.onCreate();
        StubServer.waitUntil(() -> keptNotificationFlag() != -1);
    }

    @Test
    public void welcomeSignsInAndTheStudyTabShowsTheUserFromTheServer() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // WelcomeActivity signs in against the stub and starts FrameActivity; peek waits for the
        // start without consuming it, and getNextStartedActivity then takes it.
        StubServer.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // FrameActivity is built from the intent WelcomeActivity started, so that intent's extras
        // decide the first tab; without the tab extra the study tab is shown.
        FrameActivity frame = frame(Robolectric.buildActivity(FrameActivity.class, next));
        assertEquals(HomeStudyFragment.class, shownTab(frame));
        // The expected name comes from the stub server's user answer and appears only once that
        // answer has been delivered on the main looper.
        StubServer.waitUntil(() -> StubServer.texts(frame).contains("李明"));
    }

    @Test
    public void tabsFollowClicksStudyStartAndNewIntents() {
        stub.signIn();
        // Extra value 2 opens the me tab.
        ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class,
                new Intent().putExtra(FrameActivity.EXTRA_CHANGE_FRAGMENT, 2));
        FrameActivity frame = frame(controller);
        assertEquals(MainMeFragment.class, shownTab(frame));
        // Clicking iv_data switches to the course tab and marks that button selected.
        frame.findViewById(R.id.iv_data).performClick();
        StubServer.waitUntil(() -> true);
        assertEquals(HomeCourseFragment.class, shownTab(frame));
        assertTrue(frame.findViewById(R.id.iv_data).isSelected());
        // After the calendar click and a StudyStartEvent, the course tab is still the one shown.
        frame.findViewById(R.id.iv_calendar).performClick();
        EventBus.getDefault().post(new StudyStartEvent());
        StubServer.waitUntil(() -> true);
        assertEquals(HomeCourseFragment.class, shownTab(frame));
        // newIntent delivers the extra to the running activity, which switches back to the me tab
        // and clears iv_data's selection.
        controller.newIntent(new Intent().putExtra(FrameActivity.EXTRA_CHANGE_FRAGMENT, 2));
        StubServer.waitUntil(() -> true);
        assertEquals(MainMeFragment.class, shownTab(frame));
        assertFalse(frame.findViewById(R.id.iv_data).isSelected());
    }

    @Test
    public void studyTimeStatisticsFollowTheAppToTheBackgroundAndBack() {
        stub.signIn();
        ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class);
        frame(controller);
        // The shadow ActivityManager lists one process for this package with cached importance, so
        // a running-process lookup finds the app not in the foreground.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
        app.processName = RuntimeEnvironment.getApplication().getPackageName();
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(app));
        // Pause and stop move StatisticsManager out of the foreground; restart and resume bring it
        // back.
        controller.pause().stop();
        assertFalse(StatisticsManager.getInstance().isInForeground());
        controller.restart().resume();
        assertTrue(StatisticsManager.getInstance().isInForeground());
    }

    @Test
    public void expiredTokenAsksToSignInAgain() {
        stub.signIn();
        FrameActivity frame = frame(Robolectric.buildActivity(FrameActivity.class));
        // The expired-token event reaches the frame through the default bus and shows a dialog;
        // the wait ends once that dialog is showing.
        EventBus.getDefault().post(new TokenExpiredEvent());
        StubServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View again = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新登录");
        // Clicking the dialog's button clears the user id to 0, starts WelcomeActivity and
        // finishes the frame.
        again.performClick();
        assertEquals(0, OwnApplicationLike.getUserId());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
        assertTrue(frame.isFinishing());
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text, visible or
     * not; null when none matches, which makes a chained performClick throw.
     */
    private static View findText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void backTwiceExitsAndSigningOutFinishes() {
        stub.signIn();
        FrameActivity frame = frame(Robolectric.buildActivity(FrameActivity.class));
        // One back press leaves the frame open; the second one, right after it, finishes it.
        frame.onBackPressed();
        assertFalse(frame.isFinishing());
        frame.onBackPressed();
        assertTrue(frame.isFinishing());
        FrameActivity other = frame(Robolectric.buildActivity(FrameActivity.class));
        // No looper idle follows the post, so the second frame must already be finishing when post
        // returns.
        EventBus.getDefault().post(new AccountEvent(AccountEvent.UserEventType.LOGIN_OUT, null));
        assertTrue(other.isFinishing());
    }

    @Test
    public void permissionDialogAsksForTheMissingPermissions() {
        stub.signIn();
        FrameActivity frame = frame(Robolectric.buildActivity(FrameActivity.class));
        // setup leaves the permission dialog showing; clicking its button records a permission
        // request, and that request must include RECORD_AUDIO.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertTrue(java.util.Arrays.asList(shadowOf(frame).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void aSavedAdJumpIsFollowedOnce() {
        stub.signIn();
        // The saved ad has op_type 14 and a redirect to a page on the stub server.
        String page = stub.server.getBaseUrl() + "/files/ad.html";
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "KEY_OPEN_AD_INFO",
                "{\"op_type\":14,\"redirect_url\":\"" + page + "\"}");
        FrameActivity frame = frame(Robolectric.buildActivity(FrameActivity.class));
        // Building the frame follows the saved ad into CommonWebViewActivity and resets the stored
        // value to an empty string, so the jump happens only once.
        Intent started = shadowOf(frame).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("", PreferenceUtils.getString(frame, "KEY_OPEN_AD_INFO", ""));
    }
}
