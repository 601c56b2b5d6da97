/*
 * Changes the signed-in user's password by building on UserFieldActivity. save checks three text
 * fields and sends request 15 through update. The new password goes as the value and the old one
 * as the password argument. When the server accepts it, the base class stores the returned user
 * and closes the screen, and onUserUpdated only shows the success toast.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.qlyy.aphone.R;

/**
 * 修改密码: request 15 with the field "password", the new password as the value and the old one
 * as the password. Opened by an Intent with no extras. MeUserInfoActivity shows no password, so
 * no UpdateSexEvent is posted.
 */
public class MeUpdatePwdActivity extends UserFieldActivity {

    @ViewInject(R.id.et_old_pwd)
    private EditText oldPwdEdit;
    @ViewInject(R.id.et_new_pwd)
    private EditText newPwdEdit;
    @ViewInject(R.id.et_confirm_pwd)
    private EditText confirmPwdEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.me_update_pwd_activity;
    }

    @Override
    protected void save() {
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        // The checks run in order (old empty, new empty, confirmation differs), and only the first
        // failing one is shown. Passwords are not trimmed, so "abc " and "abc" count as different
        // in the confirmation check.
        if (oldPwd.length() == 0) {
            toast("请输入原密码");
            return;
        }
        if (newPwd.length() == 0) {
            toast("请输入新密码");
            return;
        }
        if (!newPwd.equals(confirmPwdEdit.getText().toString())) {
            toast("两次输入的新密码不一致");
            return;
        }
        // The server checks the old password and the new one's length.
        update("password", newPwd, oldPwd);
    }

    @Override
    protected void onUserUpdated(UserEntity user) {
        // Storing the returned user and closing the screen both happen in
        // UserFieldActivity.onSuccess; this screen adds only the toast.
        toast("密码修改成功");
    }
}
