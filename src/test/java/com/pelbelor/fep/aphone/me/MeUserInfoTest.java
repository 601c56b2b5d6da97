/*
 * Robolectric tests for the user-info screen and the editor screens its rows open, run against a
 * stub server. open clicks a row, builds the activity from the intent the info screen started and
 * drains pending work. save taps the editor's save button and waits for the editor to finish.
 * assertRows then reads the info screen's texts to check that the change is shown. Each test ends
 * by reloading the user through UserManager, so the final asserts show the values the server kept
 * and not only the local copy.
 */
package com.pelbelor.fep.aphone.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.me.GetEnglishNameActivity;
import com.pelbelor.fep.aphone.activity.me.MeUpdatePwdActivity;
import com.pelbelor.fep.aphone.activity.me.MeUpdateTelActivity;
import com.pelbelor.fep.aphone.activity.me.MeUserInfoActivity;
import com.pelbelor.fep.aphone.activity.me.SetBirthdayActivity;
import com.pelbelor.fep.aphone.activity.me.SetSexActivity;
import com.pelbelor.fep.aphone.config.UserManager;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.qlyy.aphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeUserInfoTest {
    @Rule
    public StubServer stub = new StubServer();
    private MeUserInfoActivity info;

    /**
     * The info field must already hold the built info screen, because the row click and the
     * started-intent lookup both go through it.
     */
    private <T extends Activity> T open(int row, Class<T> type) {
        info.findViewById(row).performClick();
        T screen = Robolectric.buildActivity(type, shadowOf(info).getNextStartedActivity()).setup().get();
        StubServer.waitUntil(() -> true);
        return screen;
    }

    private void save(Activity screen) {
        screen.findViewById(R.id.tv_save).performClick();
        StubServer.waitUntil(() -> screen.isFinishing());
    }

    private void assertRows(String... texts) {
        String shown = StubServer.texts(info);
        for (String t : texts) {
            assertTrue(shown, shown.contains(t));
        }
    }

    @Test
    public void rowsChangeTheUserThroughRequest15() {
        stub.signIn();
        // Starting through the static start method and then building from the application's next
        // started intent exercises the intent that start itself builds.
        MeUserInfoActivity.start(RuntimeEnvironment.getApplication());
        info = Robolectric.buildActivity(MeUserInfoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // A birthday that was never set is shown as "未填写".
        assertRows("姓名 | 李明 |", "性别 | 男 |", "出生日期 | 未填写 |", "绑定手机 | 13800000001 |");

        SetSexActivity sex = open(R.id.ll_me_sex, SetSexActivity.class);
        DialogFragment pick = (DialogFragment) sex.getSupportFragmentManager().findFragmentByTag("MeSexEditDialogFragment");
        // The sex editor shows its dialog as soon as it opens, and picking an option finishes the
        // editor without a save button.
        pick.getDialog().findViewById(R.id.rb_sex_women).performClick();
        StubServer.waitUntil(() -> sex.isFinishing());
        assertRows("性别 | 女生 |");

        SetBirthdayActivity birthday = open(R.id.ll_me_birthday, SetBirthdayActivity.class);
        ((DatePicker) birthday.findViewById(R.id.dp_birthday)).updateDate(2015, 4, 20);
        save(birthday);
        assertRows("出生日期 | 2015-5-20 |");

        MeUpdateTelActivity tel = open(R.id.ll_me_bind_tel, MeUpdateTelActivity.class);
        ((EditText) tel.findViewById(R.id.et_phone)).setText("13900000002");
        save(tel);
        assertRows("绑定手机 | 13900000002 |");

        GetEnglishNameActivity name = open(R.id.ll_me_realname, GetEnglishNameActivity.class);
        ((EditText) name.findViewById(R.id.et_english_name)).setText("Jerry");
        // The English name editor is opened from the real-name row; the nick_name check after the
        // reload is what shows it was stored.
        save(name);

        MeUpdatePwdActivity pwd = open(R.id.ll_me_pwd, MeUpdatePwdActivity.class);
        ((EditText) pwd.findViewById(R.id.et_old_pwd)).setText("000000");
        ((EditText) pwd.findViewById(R.id.et_new_pwd)).setText("654321");
        ((EditText) pwd.findViewById(R.id.et_confirm_pwd)).setText("654321");
        pwd.findViewById(R.id.tv_save).performClick();
        // A wrong old password brings the "原密码错误" toast and keeps the editor open, so the old
        // password is corrected and saved again.
        StubServer.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());
        ((EditText) pwd.findViewById(R.id.et_old_pwd)).setText("123456");
        save(pwd);

        UserManager.refreshUser();
        // Waiting on nick_name ensures the reload has been answered before sex and phone are
        // checked.
        StubServer.waitUntil(() -> "Jerry".equals(OwnApplicationLike.getUserInfo().nick_name));
        // The "女生" choice made earlier is stored as sex 2.
        assertEquals(2, OwnApplicationLike.getUserInfo().sex);
        assertEquals("13900000002", OwnApplicationLike.getUserInfo().phone);
    }

    @Test
    public void avatarIsUploadedAndKept() {
        stub.signIn();
        info = Robolectric.buildActivity(MeUserInfoActivity.class).setup().get();
        info.findViewById(R.id.ll_portrait).performClick();
        // Item 1 of the portrait dialog starts a picker for a result, which is captured so a
        // picked image can be delivered back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 600x400 bitmap is encoded as PNG so the content resolver can hand the screen readable
        // image bytes for the picked URI.
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(info.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        String uploaded = stub.server.getBaseUrl() + "/files/upload-1-avatar.jpg";
        // The avatar counts as uploaded only when the user's avatar_url has become the stub
        // server's stored file URL.
        StubServer.waitUntil(() -> uploaded.equals(OwnApplicationLike.getUserInfo().avatar_url));

        UserEntity kept = OwnApplicationLike.getUserInfo();
        // The local copy is cleared before the reload, so the URL seen afterwards can only have
        // come from the server.
        kept.avatar_url = null;
        OwnApplicationLike.loginUser(kept);
        UserManager.refreshUser();
        StubServer.waitUntil(() -> uploaded.equals(OwnApplicationLike.getUserInfo().avatar_url));
    }
}
