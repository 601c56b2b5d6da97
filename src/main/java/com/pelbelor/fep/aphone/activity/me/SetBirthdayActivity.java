package com.pelbelor.fep.aphone.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.event.UpdateSexEvent;
import com.pelbelor.fep.aphone.util.DensityUtil;
import com.pelbelor.fep.aphone.util.UserInfoNotifier;
import com.pelbelor.qlyy.aphone.R;

import java.util.Calendar;

import de.greenrobot.event.EventBus;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

/**
 * 出生日期设置: a date picker; 保存 sends the day's local midnight in seconds as "birthday" through
 * request 15, as MeUserInfoActivity's own picker does.
 */
public class SetBirthdayActivity extends TrackedActivity implements RequestCallback {

    public static final String USER_KEY = "USER";

    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.tv_save)
    private TextView saveButton;
    @ViewInject(R.id.dp_birthday)
    private DatePicker datePicker;

    private UserEntity userInfo;

    public static void start(Context context, UserEntity user) {
        Intent intent = new Intent(context, SetBirthdayActivity.class);
        intent.putExtra(USER_KEY, user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_set_birthday_activity);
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
        // A birthday of 0 means none is set; the picker then opens on today.
        Calendar calendar = Calendar.getInstance();
        if (userInfo.birthday != 0) {
            calendar.setTimeInMillis(userInfo.birthday * 1000L);
        }
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_save:
                Calendar calendar = Calendar.getInstance();
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
                long seconds = calendar.getTimeInMillis() / 1000;
                // Only a day after today is refused; today's midnight is already past.
                if (seconds > System.currentTimeMillis() / 1000) {
                    toast("请选择有效时间");
                    return;
                }
                executeLoadingCanStop(RequestFactory.create(15, "birthday", "" + seconds, ""), this);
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
                UserEntity user = (UserEntity) response.getData();
                OwnApplicationLike.loginUser(user);
                UserInfoNotifier.post(UserInfoNotifier.EventType.USER_INFO_CHANGE, 0, 0);
                DensityUtil.showToast(context, R.string.me_update_birthday_success);
                EventBus.getDefault().post(new UpdateSexEvent(UpdateSexEvent.SexEventType.UPDATE_BIRTHDAY, user.birthday_str));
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
