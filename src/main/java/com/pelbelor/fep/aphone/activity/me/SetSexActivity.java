/*
 * Changes the user's sex without a save button. The screen opens MeSexEditDialogFragment as soon
 * as it starts, and again whenever the sex row is tapped. The dialog's pick arrives as an
 * UpdateSexEvent, which sends request 15. The screen listens on EventBus from onCreate until the
 * update succeeds or the screen is destroyed, whichever comes first.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.dialog.MeSexEditDialogFragment;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.event.UpdateSexEvent;
import com.pelbelor.fep.aphone.util.DensityUtil;
import com.pelbelor.fep.aphone.util.UserInfoNotifier;
import com.pelbelor.qlyy.aphone.R;

import de.greenrobot.event.EventBus;

/**
 * 性别设置: MeSexEditDialogFragment picks 男 ("1") or 女 ("2") and posts UpdateSexEvent(UPDATE_SEX);
 * this screen sends the pick through request 15, stores the returned user and posts
 * UpdateSexEvent(UPDATE_SEX) again for MeUserInfoActivity, which rereads the stored user.
 */
public class SetSexActivity extends UserFieldActivity {

    @ViewInject(R.id.ll_sex)
    private LinearLayout sexRow;
    @ViewInject(R.id.tv_sex_value)
    private TextView sexValue;

    /**
     * Kept between the event and onUserUpdated so the event posted on success carries the same
     * value that was sent.
     */
    private String newSex;

    public static void start(Context context, UserEntity user) {
        start(context, SetSexActivity.class, user);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.me_set_sex_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes after super.onCreate, which already shows the dialog. This is in time
        // because the pick only arrives after the user taps in the dialog.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initComponentEvent() {
        super.initComponentEvent();
        sexRow.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        // As in MeUserInfoActivity, only 1 is 男; any other value shows 女.
        sexValue.setText(getResources().getString(userInfo.sex == 1 ? R.string.me_user_info_man : R.string.me_user_info_woman));
        // Opening the dialog at once makes the pick the only step. Closing the dialog without a
        // pick leaves the screen open with the row to try again.
        showSexDialog();
    }

    private void showSexDialog() {
        // The dialog pre-checks 男 when it is given the 男 label.
        MeSexEditDialogFragment.newInstance(sexValue.getText().toString()).show(this);
    }

    @Override
    public void onClick(View v) {
        // Only the sex row is handled here; back and everything else go to UserFieldActivity.
        if (v.getId() == R.id.ll_sex) {
            showSexDialog();
        } else {
            super.onClick(v);
        }
    }

    /**
     * The pick from MeSexEditDialogFragment: "1" for 男, "2" for 女.
     */
    public void onEventMainThread(UpdateSexEvent event) {
        // UPDATE_SEX is the only type acted on; other UpdateSexEvent types posted elsewhere are
        // ignored.
        if (event.type == UpdateSexEvent.SexEventType.UPDATE_SEX) {
            newSex = event.value;
            update("sex", newSex, "");
        }
    }

    @Override
    protected void onUserUpdated(UserEntity user) {
        UserInfoNotifier.post(UserInfoNotifier.EventType.USER_INFO_CHANGE, 0, 0);
        DensityUtil.showToast(context, R.string.me_update_sex_success);
        // Unregistered first, so the event posted for MeUserInfoActivity does not come back here
        // and send the change a second time.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new UpdateSexEvent(UpdateSexEvent.SexEventType.UPDATE_SEX, newSex));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onUserUpdated may already have unregistered, so this check keeps the two paths from
        // unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
