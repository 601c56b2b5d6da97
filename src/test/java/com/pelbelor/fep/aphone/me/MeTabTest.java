/*
 * Robolectric tests for the "me" tab, opened by starting FrameActivity with EXTRA_CHANGE_FRAGMENT
 * set to 2 after signing in to the stub server. They cover the header refresh after a user change,
 * the rows that open screens or web pages, the rating dialog, the class-code prompt and logout
 * from settings. openMeTab must run first because it sets the frame field that every helper uses.
 * tap clicks a view, drains pending work and consumes the next started intent; openedUrl waits for
 * an intent to appear before reading its URL extra.
 */
package com.pelbelor.fep.aphone.me;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.FrameActivity;
import com.pelbelor.fep.aphone.activity.home.WelcomeActivity;
import com.pelbelor.fep.aphone.activity.me.MeSettingActivity;
import com.pelbelor.fep.aphone.activity.me.MeUserInfoActivity;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.util.UserInfoNotifier;
import com.pelbelor.qlyy.aphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import zhl.common.oauth.OauthApplicationLike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    @Rule
    public StubServer stub = new StubServer();
    private FrameActivity frame;

    private void openMeTab() {
        // Signing in first lets the tab show the signed-in user's name "李明".
        stub.signIn();
        frame = Robolectric.buildActivity(FrameActivity.class,
                new Intent().putExtra(FrameActivity.EXTRA_CHANGE_FRAGMENT, 2)).setup().get();
        StubServer.waitUntil(() -> StubServer.texts(frame).contains("李明"));
        // After the name appears, settle and an always-true wait give the tab's other loads their
        // turn before any assertion.
        StubServer.settle();
        StubServer.waitUntil(() -> true);
    }

    /**
     * Returns null when the click starts nothing, as with the customer-service row, which shows a
     * dialog.
     */
    private Intent tap(int id) {
        frame.findViewById(id).performClick();
        StubServer.waitUntil(() -> true);
        return shadowOf(frame).getNextStartedActivity();
    }

    private String openedUrl() {
        // peek leaves the intent in place while waiting; only the get on the next line consumes
        // it.
        StubServer.waitUntil(() -> shadowOf(frame).peekNextStartedActivity() != null);
        return shadowOf(frame).getNextStartedActivity().getStringExtra("URL");
    }

    /**
     * Opens the rating dialog from its row and returns the latest dialog after checking it is
     * showing. Each call opens a fresh dialog.
     */
    private Dialog rateDialog() {
        tap(R.id.ll_go_score);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void headerFollowsUserAndRowsOpenTheirPages() {
        openMeTab();
        assertTrue(StubServer.texts(frame).contains("12"));
        UserEntity user = OwnApplicationLike.getUserInfo();
        user.real_name = "李小明";
        user.userGold.gold = 3456;
        // The edited user is stored first, so the header reads the new name and gold when the
        // notifier's change event arrives.
        OwnApplicationLike.loginUser(user);
        UserInfoNotifier.post(UserInfoNotifier.EventType.USER_INFO_CHANGE, 0, 0);
        StubServer.waitUntil(() -> true);
        // A gold of 3456 is shown as "34", so the header displays the hundreds and drops the rest.
        assertTrue(StubServer.texts(frame).contains("李小明 | 智慧币： | 34 |"));

        assertEquals(MeUserInfoActivity.class.getName(), tap(R.id.ll_user_item).getComponent().getClassName());
        assertEquals(MeSettingActivity.class.getName(), tap(R.id.ll_setting).getComponent().getClassName());
        assertTrue(tap(R.id.ll_my_course).getStringExtra("URL").endsWith("/buy-course/buy-course.html"));
        assertTrue(tap(R.id.ll_my_order).getStringExtra("URL").endsWith("/my-order/my-order.html"));
        assertTrue(tap(R.id.ll_shop).getStringExtra("URL").endsWith("/mall/mall.html"));
        tap(R.id.ll_my_kefu);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("在线客服"));

        Dialog rate = rateDialog();
        rate.findViewById(R.id.btn_score).performClick();
        // Rating in the store opens the market details page for the app's own package name and
        // closes the dialog.
        assertEquals("market://details?id=" + frame.getPackageName(), shadowOf(frame).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());
        rateDialog().findViewById(R.id.btn_online_service).performClick();
        // While the stub server is up, online service opens the reward page from the server's base
        // URL with the user's phone and business id.
        assertTrue(openedUrl().startsWith(stub.server.getBaseUrl() + "/files/reward.html?phone=13800000001&businessid=10&version="));
        rateDialog().findViewById(R.id.iv_close).performClick();
        assertFalse(rate.isShowing());
        stub.server.stop();
        rateDialog().findViewById(R.id.btn_online_service).performClick();
        // With the server stopped, online service falls back to a fixed call-center address.
        assertTrue(openedUrl().startsWith("https://callcenter.example:4001/callcenter/reward?phone=13800000001&businessid=10"));
    }

    @Test
    public void classCodeWithoutClassLeadsToPurchaseAndStaysUnpaid() {
        openMeTab();
        // The prompt appears on both rounds, so going to buy does not give the user a class code.
        for (int i = 0; i < 2; i++) {
            tap(R.id.ll_my_code);
            StubServer.waitUntil(() -> frame.getSupportFragmentManager().findFragmentByTag("PromptDialog") != null);
            DialogFragment prompt = (DialogFragment) frame.getSupportFragmentManager().findFragmentByTag("PromptDialog");
            prompt.getDialog().findViewById(R.id.btn_go_buy).performClick();
            assertEquals("https://shop.example/views/buy-course/buy-course.html", openedUrl());
            // Waits for the prompt to be removed, so the next round's lookup by tag finds only the
            // new prompt.
            StubServer.waitUntil(() -> frame.getSupportFragmentManager().findFragmentByTag("PromptDialog") == null);
        }
        stub.server.grantClassCourseForTest(101);
        // Clicked directly rather than through tap, because tap would consume the intent that
        // openedUrl waits for.
        frame.findViewById(R.id.ll_my_code).performClick();
        assertTrue(openedUrl().endsWith("/join-club/join-club-number.html"));
    }

    @Test
    public void logoutFromSettingsClosesScreensAndSignsOut() {
        openMeTab();
        // Both screens are built from the intents their rows start, so logout can be checked to
        // close them as well as the frame.
        MeUserInfoActivity info = Robolectric.buildActivity(MeUserInfoActivity.class, tap(R.id.ll_user_item)).setup().get();
        MeSettingActivity setting = Robolectric.buildActivity(MeSettingActivity.class, tap(R.id.ll_setting)).setup().get();
        setting.findViewById(R.id.btn_logout).performClick();
        StubServer.waitUntil(() -> setting.getSupportFragmentManager().findFragmentByTag("MeExitDialogfragment") != null);
        DialogFragment exit = (DialogFragment) setting.getSupportFragmentManager().findFragmentByTag("MeExitDialogfragment");
        exit.getDialog().findViewById(R.id.btn_cancel).performClick();
        StubServer.waitUntil(() -> true);
        // Cancel dismisses the exit dialog and leaves the settings screen open.
        assertFalse(setting.isFinishing() || exit.isAdded());

        setting.findViewById(R.id.btn_logout).performClick();
        StubServer.waitUntil(() -> setting.getSupportFragmentManager().findFragmentByTag("MeExitDialogfragment") != null);
        ((DialogFragment) setting.getSupportFragmentManager().findFragmentByTag("MeExitDialogfragment"))
                .getDialog().findViewById(R.id.btn_sure).performClick();
        StubServer.waitUntil(() -> true);
        assertTrue(frame.isFinishing() && info.isFinishing() && setting.isFinishing());
        // Confirming logout clears the signed-in user id to 0 and starts WelcomeActivity from the
        // settings screen.
        assertEquals(0, OauthApplicationLike.getUserId());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }
}
