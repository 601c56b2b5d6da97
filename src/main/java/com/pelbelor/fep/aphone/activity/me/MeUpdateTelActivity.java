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
import com.pelbelor.fep.aphone.event.UpdateSexEvent;
import com.pelbelor.fep.aphone.util.UserInfoNotifier;
import com.pelbelor.qlyy.aphone.R;

import de.greenrobot.event.EventBus;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

/**
 * 绑定手机: changes the user's phone number through request 15. Opened by an Intent with no extras;
 * the current number comes from the signed-in user.
 */
public class MeUpdateTelActivity extends TrackedActivity implements RequestCallback {

    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.tv_save)
    private TextView saveButton;
    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;

    private String newPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_update_tel_activity);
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
    public void initComponentValue() {
        String phone = OwnApplicationLike.getUserInfo().phone;
        if (phone != null) {
            phoneEdit.setText(phone);
            phoneEdit.setSelection(phone.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_save:
                newPhone = phoneEdit.getText().toString().trim();
                if (newPhone.length() == 0) {
                    toast("请输入手机号");
                    return;
                }
                executeLoadingCanStop(RequestFactory.create(15, "phone", newPhone, ""), this);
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
                UserInfoNotifier.post(UserInfoNotifier.EventType.USER_INFO_CHANGE, 0, 0);
                EventBus.getDefault().post(new UpdateSexEvent(UpdateSexEvent.SexEventType.UPDATE_PHONE_SUCCESS, newPhone));
                toast("手机号修改成功");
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
