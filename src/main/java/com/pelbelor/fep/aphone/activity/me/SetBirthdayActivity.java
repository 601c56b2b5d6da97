/*
 * Lets the user pick a birthday on a DatePicker that starts from the stored birthday, or from
 * today when none is set. save turns the picked day into seconds and refuses a future day.
 * Otherwise it sends the value through UserFieldActivity.update. On success it notifies the
 * user-info listeners and posts the server's formatted birthday_str.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.content.Context;
import android.widget.DatePicker;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.event.UpdateSexEvent;
import com.pelbelor.fep.aphone.util.DensityUtil;
import com.pelbelor.fep.aphone.util.UserInfoNotifier;
import com.pelbelor.qlyy.aphone.R;

import java.util.Calendar;

import de.greenrobot.event.EventBus;

/**
 * 出生日期设置: a date picker; 保存 sends the day's local midnight in seconds as "birthday" through
 * request 15, as MeUserInfoActivity's own picker does.
 */
public class SetBirthdayActivity extends UserFieldActivity {

    @ViewInject(R.id.dp_birthday)
    private DatePicker datePicker;

    /**
     * Passes user under USER_KEY, which fills userInfo before initComponentValue reads
     * userInfo.birthday.
     */
    public static void start(Context context, UserEntity user) {
        start(context, SetBirthdayActivity.class, user);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.me_set_birthday_activity;
    }

    @Override
    public void initComponentValue() {
        // A birthday of 0 means none is set; the picker then opens on today.
        Calendar calendar = Calendar.getInstance();
        if (userInfo.birthday != 0) {
            // The 1000L makes the product a long, so a seconds value such as 946684800 becomes
            // 946684800000 ms with no int overflow.
            calendar.setTimeInMillis(userInfo.birthday * 1000L);
        }
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
    }

    @Override
    protected void save() {
        Calendar calendar = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar's. The millisecond field left over from
        // getInstance is not cleared, but the division by 1000 on the next line drops it.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
        long seconds = calendar.getTimeInMillis() / 1000;
        // Only a day after today is refused; today's midnight is already past.
        if (seconds > System.currentTimeMillis() / 1000) {
            toast("请选择有效时间");
            return;
        }
        // Sent as a decimal string of seconds, with an empty password.
        update("birthday", "" + seconds, "");
    }

    @Override
    protected void onUserUpdated(UserEntity user) {
        UserInfoNotifier.post(UserInfoNotifier.EventType.USER_INFO_CHANGE, 0, 0);
        DensityUtil.showToast(context, R.string.me_update_birthday_success);
        // birthday_str comes from the user the server returned, so the listener shows the server's
        // formatting of the date.
        EventBus.getDefault().post(new UpdateSexEvent(UpdateSexEvent.SexEventType.UPDATE_BIRTHDAY, user.birthday_str));
    }
}
