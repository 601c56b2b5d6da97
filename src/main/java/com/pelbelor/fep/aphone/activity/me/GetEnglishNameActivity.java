/*
 * Edits the user's English name (nick_name) in a UserFieldActivity subclass. save() trims the
 * input, rejects empty text and sends the field through update(). Once the user is updated,
 * onUserUpdated announces the change through UserInfoNotifier and an UpdateSexEvent carrying the
 * new name.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.content.Context;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.event.UpdateSexEvent;
import com.pelbelor.fep.aphone.util.UserInfoNotifier;
import com.pelbelor.qlyy.aphone.R;

import de.greenrobot.event.EventBus;

/**
 * 英文名设置: edits the user's English name (nick_name) through request 15.
 */
public class GetEnglishNameActivity extends UserFieldActivity {

    @ViewInject(R.id.et_english_name)
    private EditText nameEdit;

    /**
     * Set in save() and read later in onUserUpdated, so the event carries the name that was
     * actually sent.
     */
    private String newName;

    public static void start(Context context, UserEntity user) {
        start(context, GetEnglishNameActivity.class, user);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.me_english_name_activity;
    }

    @Override
    public void initComponentValue() {
        if (userInfo.nick_name != null) {
            nameEdit.setText(userInfo.nick_name);
            // Places the cursor at the end of the current name.
            nameEdit.setSelection(userInfo.nick_name.length());
        }
    }

    @Override
    protected void save() {
        newName = nameEdit.getText().toString().trim();
        // Text made only of spaces trims to empty and is refused before any request is made.
        if (newName.length() == 0) {
            toast("请输入英文名");
            return;
        }
        update("nick_name", newName, "");
    }

    @Override
    protected void onUserUpdated(UserEntity user) {
        // MeUserInfoActivity rereads the stored user on the event.
        UserInfoNotifier.post(UserInfoNotifier.EventType.USER_INFO_CHANGE, 0, 0);
        // UPDATE_NAME carries the trimmed name typed in save().
        EventBus.getDefault().post(new UpdateSexEvent(UpdateSexEvent.SexEventType.UPDATE_NAME, newName));
        toast("修改成功");
    }
}
