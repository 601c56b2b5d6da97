package com.pelbelor.fep.aphone.activity.me;

import android.content.Context;
import android.content.Intent;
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
 * 英文名设置: edits the user's English name (nick_name) through request 15.
 */
public class GetEnglishNameActivity extends TrackedActivity implements RequestCallback {

    public static final String USER_KEY = "USER";

    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.tv_save)
    private TextView saveButton;
    @ViewInject(R.id.et_english_name)
    private EditText nameEdit;

    private UserEntity userInfo;
    private String newName;

    public static void start(Context context, UserEntity user) {
        Intent intent = new Intent(context, GetEnglishNameActivity.class);
        intent.putExtra(USER_KEY, user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_english_name_activity);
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
        userInfo = (UserEntity) getIntent().getSerializableExtra(USER_KEY);
        if (userInfo.nick_name != null) {
            nameEdit.setText(userInfo.nick_name);
            nameEdit.setSelection(userInfo.nick_name.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_save:
                newName = nameEdit.getText().toString().trim();
                if (newName.length() == 0) {
                    toast("请输入英文名");
                    return;
                }
                executeLoadingCanStop(RequestFactory.create(15, "nick_name", newName, ""), this);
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
                // The reply is the whole updated user; MeUserInfoActivity rereads it on the event.
                OwnApplicationLike.loginUser((UserEntity) response.getData());
                UserInfoNotifier.post(UserInfoNotifier.EventType.USER_INFO_CHANGE, 0, 0);
                EventBus.getDefault().post(new UpdateSexEvent(UpdateSexEvent.SexEventType.UPDATE_NAME, newName));
                toast("修改成功");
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
