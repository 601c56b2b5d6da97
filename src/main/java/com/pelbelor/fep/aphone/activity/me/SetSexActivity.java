package com.pelbelor.fep.aphone.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.dialog.MeSexEditDialogFragment;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.event.UpdateSexEvent;
import com.pelbelor.fep.aphone.util.DensityUtil;
import com.pelbelor.fep.aphone.util.UserInfoNotifier;
import com.pelbelor.qlyy.aphone.R;

import de.greenrobot.event.EventBus;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

/**
 * 性别设置: MeSexEditDialogFragment picks 男 ("1") or 女 ("2") and posts UpdateSexEvent(UPDATE_SEX);
 * this screen sends the pick through request 15, stores the returned user and posts
 * UpdateSexEvent(UPDATE_SEX) again for MeUserInfoActivity, which rereads the stored user.
 */
public class SetSexActivity extends TrackedActivity implements RequestCallback {

    public static final String USER_KEY = "USER";

    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.ll_sex)
    private LinearLayout sexRow;
    @ViewInject(R.id.tv_sex_value)
    private TextView sexValue;

    private UserEntity userInfo;
    private String newSex;

    public static void start(Context context, UserEntity user) {
        Intent intent = new Intent(context, SetSexActivity.class);
        intent.putExtra(USER_KEY, user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_set_sex_activity);
        ViewUtils.inject(this);
        EventBus.getDefault().register(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        backButton.setOnClickListener(this);
        sexRow.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        userInfo = (UserEntity) getIntent().getSerializableExtra(USER_KEY);
        // As in MeUserInfoActivity, only 1 is 男; any other value shows 女.
        sexValue.setText(getResources().getString(userInfo.sex == 1 ? R.string.me_user_info_man : R.string.me_user_info_woman));
        showSexDialog();
    }

    private void showSexDialog() {
        // The dialog pre-checks 男 when it is given the 男 label.
        MeSexEditDialogFragment.newInstance(sexValue.getText().toString()).show(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_sex:
                showSexDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The pick from MeSexEditDialogFragment: "1" for 男, "2" for 女.
     */
    public void onEventMainThread(UpdateSexEvent event) {
        if (event.type == UpdateSexEvent.SexEventType.UPDATE_SEX) {
            newSex = event.value;
            executeLoadingCanStop(RequestFactory.create(15, "sex", newSex, ""), this);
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
                DensityUtil.showToast(context, R.string.me_update_sex_success);
                // Unregistered first, so the event posted for MeUserInfoActivity does not come
                // back here and send the change a second time.
                EventBus.getDefault().unregister(this);
                EventBus.getDefault().post(new UpdateSexEvent(UpdateSexEvent.SexEventType.UPDATE_SEX, newSex));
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
