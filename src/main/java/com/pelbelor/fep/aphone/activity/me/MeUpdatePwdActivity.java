package com.pelbelor.fep.aphone.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

/**
 * 修改密码: request 15 with the field "password", the new password as the value and the old one
 * as the password. Opened by an Intent with no extras. MeUserInfoActivity shows no password, so
 * no UpdateSexEvent is posted.
 */
public class MeUpdatePwdActivity extends TrackedActivity implements RequestCallback {

    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.tv_save)
    private TextView saveButton;
    @ViewInject(R.id.et_old_pwd)
    private EditText oldPwdEdit;
    @ViewInject(R.id.et_new_pwd)
    private EditText newPwdEdit;
    @ViewInject(R.id.et_confirm_pwd)
    private EditText confirmPwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_update_pwd_activity);
        ViewUtils.inject(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_save:
                String oldPwd = oldPwdEdit.getText().toString();
                String newPwd = newPwdEdit.getText().toString();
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
                executeLoadingCanStop(RequestFactory.create(15, "password", newPwd, oldPwd), this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(Request request, Response response) {
        hideLoadingDialog();
        if (!response.isSuccess()) {
            toast(response.getMessage());
            return;
        }
        switch (request.getType()) {
            case 15:
                OwnApplicationLike.loginUser((UserEntity) response.getData());
                toast("密码修改成功");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(Request request, String message) {
        hideLoadingDialog();
        toast(message);
    }
}
