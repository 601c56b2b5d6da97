/*
 * Edits the user's phone number. The field starts from the signed-in user's phone, and save sends
 * the trimmed number as request 15 with an empty password. On success it notifies the user-info
 * listeners and posts the new number as UPDATE_PHONE_SUCCESS.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.event.UpdateSexEvent;
import com.pelbelor.fep.aphone.util.UserInfoNotifier;
import com.pelbelor.qlyy.aphone.R;

import de.greenrobot.event.EventBus;

/**
 * 绑定手机: changes the user's phone number through request 15. Opened by an Intent with no extras;
 * the current number comes from the signed-in user.
 */
public class MeUpdateTelActivity extends UserFieldActivity {

    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;

    /**
     * Kept in a field because onUserUpdated runs later from the request callback and must post the
     * same number that save sent.
     */
    private String newPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.me_update_tel_activity;
    }

    @Override
    public void initComponentValue() {
        // Read from the signed-in user rather than userInfo, because this screen is started
        // without a USER_KEY extra.
        String phone = OwnApplicationLike.getUserInfo().phone;
        if (phone != null) {
            phoneEdit.setText(phone);
            // Puts the cursor after the last digit so the user can edit from the end.
            phoneEdit.setSelection(phone.length());
        }
    }

    @Override
    protected void save() {
        newPhone = phoneEdit.getText().toString().trim();
        if (newPhone.length() == 0) {
            toast("请输入手机号");
            return;
        }
        update("phone", newPhone, "");
    }

    @Override
    protected void onUserUpdated(UserEntity user) {
        // Runs after UserFieldActivity has stored the returned user, so anything that rereads the
        // user on USER_INFO_CHANGE already sees the new phone.
        UserInfoNotifier.post(UserInfoNotifier.EventType.USER_INFO_CHANGE, 0, 0);
        EventBus.getDefault().post(new UpdateSexEvent(UpdateSexEvent.SexEventType.UPDATE_PHONE_SUCCESS, newPhone));
        toast("手机号修改成功");
    }
}
