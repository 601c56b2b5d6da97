/*
 * Shows the signed-in user's profile: avatar, display name, sex, birthday and bound phone. Each
 * row opens an editor screen or the avatar picker. On every resume, refreshViews re-reads the
 * stored user from OwnApplicationLike and redraws the rows. Edit screens report back through
 * EventBus events, and onEventMainThread re-reads the stored user and updates the affected row.
 * Field updates sent from here go through requestUpdate, and onSuccess stores the returned user,
 * posts a USER_INFO_CHANGE notice and redraws. Avatar work belongs to AvatarPicker, so permission
 * and activity results are forwarded to it.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.event.AccountEvent;
import com.pelbelor.fep.aphone.event.UpdateSexEvent;
import com.pelbelor.fep.aphone.entity.UploadAvatarEntity;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.entity.me.StudentInfoProcessEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import com.pelbelor.fep.aphone.helper.GiftAnimator;
import com.pelbelor.fep.aphone.helper.callback.StudentInfoView;
import com.pelbelor.fep.aphone.ui.UserInfoSeekBar;
import com.pelbelor.fep.aphone.ui.ConfirmDialog;
import com.pelbelor.fep.aphone.util.DensityUtil;
import com.pelbelor.fep.aphone.util.AvatarPicker;
import com.pelbelor.fep.aphone.util.UserInfoNotifier;
import com.pelbelor.image.loader.ImageLoader;
import com.pelbelor.qlyy.aphone.R;

import java.util.Calendar;
import java.util.Date;

import zhl.common.base.BaseActivity;
import zhl.common.request.RequestCallback;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.utils.DensityHelper;

/**
 * @description: 个人信息
 */
public class MeUserInfoActivity extends TrackedActivity implements StudentInfoView, RequestCallback {
    /**
     * These views are filled by ViewUtils.inject in onCreate from the layout ids in the
     * annotations, so each injected field is null until setContentView and inject have run.
     */
    @ViewInject(R.id.tv_back)
    private View backButton;

    @ViewInject(R.id.ll_portrait)
    private LinearLayout portraitRow;
    @ViewInject(R.id.iv_portrait)
    private SimpleDraweeView portraitView;
    @ViewInject(R.id.ll_me_realname)
    private LinearLayout realNameRow;
    @ViewInject(R.id.tv_realname_value)
    private TextView realNameValue;
    @ViewInject(R.id.ll_me_sex)
    private LinearLayout sexRow;
    @ViewInject(R.id.tv_sex_value)
    private TextView sexValue;
    @ViewInject(R.id.ll_me_birthday)
    private LinearLayout birthdayRow;
    @ViewInject(R.id.tv_birthday_value)
    private TextView birthdayValue;
    @ViewInject(R.id.ll_me_bind_tel)
    private LinearLayout bindTelRow;
    @ViewInject(R.id.tv_bind_tel_value)
    private TextView bindTelValue;
    @ViewInject(R.id.ll_me_pwd)
    private LinearLayout pwdRow;
    /**
     * Hint labels for profile fields the completion data reports as unfinished;
     * showCompletionStatus and showAllCompleted switch them.
     */
    @ViewInject(R.id.tv_name_yet_improved)
    TextView nameHint;
    @ViewInject(R.id.tv_sex_yet_improved)
    TextView sexHint;
    @ViewInject(R.id.tv_birthday_yet_improved)
    TextView birthdayHint;
    /**
     * Progress widgets handed to GiftAnimator in initGiftAnimator, which also sets the bar's
     * maximum to 100.
     */
    @ViewInject(R.id.complete_user_info_bar)
    UserInfoSeekBar progressBar;
    @ViewInject(R.id.ll_progress)
    LinearLayout progressLayout;
    @ViewInject(R.id.iv_progress_hint)
    ImageView progressHintIcon;
    @ViewInject(R.id.sd_gift)
    SimpleDraweeView giftView;

    private GiftAnimator giftAnimator;

    /**
     * Built once, lazily, in refreshViews; the null check there stops later resumes from creating
     * a second dialog.
     */
    private ConfirmDialog permissionDialog;
    /**
     * Created in initComponentValue with code 101. It must exist before onActivityResult or
     * onRequestPermissionsResult forward results to it.
     */
    private AvatarPicker avatarPicker;

    /**
     * Cached user, replaced from the stored user in refreshViews and onEventMainThread, replaced
     * from the server response in onSuccess, and changed in place in uploadSuccess.
     */
    UserEntity userInfo;
    String updateField;
    private final int requestCode = 100;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the caller is not a BaseActivity, because Android requires
     * that flag to start an activity from a non-activity context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MeUserInfoActivity.class);
        if (!(context instanceof BaseActivity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ViewUtils.inject, or the annotated ids cannot be resolved
        // to views.
        setContentView(R.layout.me_user_info_activity);

        ViewUtils.inject(this);

        // Registered here and unregistered in onDestroy, so events reach this screen for its whole
        // lifetime.
        de.greenrobot.event.EventBus.getDefault().register(this);

        // Creates the avatar picker before click listeners are wired, so a portrait click always
        // finds it.
        initComponentValue();

        initComponentEvent();

    }

    @Override
    public void initComponentEvent() {
        backButton.setOnClickListener(this);
        portraitRow.setOnClickListener(this);
        sexRow.setOnClickListener(this);
        bindTelRow.setOnClickListener(this);
        pwdRow.setOnClickListener(this);
        realNameRow.setOnClickListener(this);
        birthdayRow.setOnClickListener(this);
        giftView.setOnClickListener(this);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void initComponentValue() {
        initAvatarPicker();
    }

    private void initGiftAnimator() {
        giftAnimator = new GiftAnimator(this, giftView, progressBar, progressLayout, progressHintIcon, false);
        giftAnimator.setListener(this);
        progressBar.setMaxProgress(100);
    }

    /**
     * Reads the stored user again on each call. The name is written only when real_name is
     * non-empty; otherwise the label keeps its previous text.
     */
    private void refreshViews() {
        userInfo = OwnApplicationLike.getUserInfo();
        portraitView.setImageURI(ImageLoader.getUri(userInfo.avatar_url));
        if (!DensityHelper.isEmpty(userInfo.real_name)) {
            realNameValue.setText(DensityUtil.getDisplayName(userInfo));
        }

        // Only sex value 1 shows the male label; any other value, 0 included, shows the female
        // label.
        if (userInfo.sex == 1) {
            sexValue.setText(getResources().getString(R.string.me_user_info_man));
        } else {
            sexValue.setText(getResources().getString(R.string.me_user_info_woman));
        }

        // A birthday of 0 means unset and shows the placeholder text; otherwise the preformatted
        // birthday_str is shown as is.
        if (userInfo.birthday == 0) {
            birthdayValue.setText("未填写");
        } else {
            birthdayValue.setText(userInfo.birthday_str);
        }


        bindTelValue.setText(userInfo.phone);

        if (permissionDialog == null) {
            permissionDialog = new ConfirmDialog(this);
            permissionDialog.setCanceledOnTouchOutside(true);
            permissionDialog.setMessage("使用相机需要您到设置中点击权限，相机，允许");
            permissionDialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                }
            });

            permissionDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    // The "package:" URI points the settings intent at this app's own details
                    // page, where the user can grant camera permission.
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Each editor receives the current userInfo. Its results come back through EventBus events
        // or the refresh in onResume.
        switch (v.getId()) {
            case R.id.tv_back: // 返回
                finish();
                break;

            case R.id.ll_portrait: // 修改头像
                avatarPicker.showPicker();
                break;

            case R.id.ll_me_realname: // 名字设置
                // userInfo was loaded by refreshViews in onResume, which runs before any row can
                // be clicked.
                GetEnglishNameActivity.start(context, userInfo);
                break;

            case R.id.ll_me_sex: // 性别
                SetSexActivity.start(context, userInfo);
                break;

            case R.id.ll_me_birthday: // 出生日期
                SetBirthdayActivity.start(context, userInfo);
                break;

            case R.id.ll_me_bind_tel: // 绑定手机
                startActivity(new Intent(this, MeUpdateTelActivity.class));
                break;

            case R.id.ll_me_pwd: // 修改密码
                startActivity(new Intent(this, MeUpdatePwdActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets AvatarPicker continue once the user has answered a permission request it made.
        avatarPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showBirthdayPicker() {
        // Parses the shown birthday as year-month-day split on "-". Any text that does not split
        // into three parts, such as the unset placeholder, falls back to today's date.
        String time = "" + birthdayValue.getText();
        String[] timeArray = time.split("-");
        if (timeArray.length != 3) {
            timeArray = new String[3];
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            timeArray[0] = calendar.get(Calendar.YEAR) + "";
            // Calendar months are 0-based, so 1 is added here for the 1-based text form; the
            // dialog arguments subtract it again.
            timeArray[1] = (calendar.get(Calendar.MONTH) + 1) + "";
            timeArray[2] = calendar.get(Calendar.DAY_OF_MONTH) + "";
        }
        DatePickerDialog dlg = new DatePickerDialog(
                this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        // Builds midnight of the chosen day in the default time zone, then
                        // converts it to whole Unix seconds to match the current time below.
                        calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        long seconds = calendar.getTimeInMillis() / 1000;
                        long allSeconds = System.currentTimeMillis() / 1000;

                        // Future days are refused with a toast. Today passes, because its midnight
                        // is not later than now.
                        if (seconds > allSeconds) {
                            toast("请选择有效时间");
                            return;
                        }
                        // Sends the birthday as a seconds string with an empty password argument.
                        requestUpdate("birthday", "" + seconds, "");
                    }

                }, Integer.parseInt(timeArray[0]),
                Integer.parseInt(timeArray[1]) - 1,
                Integer.parseInt(timeArray[2]));
        dlg.setTitle("出生日期设置");
        dlg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets AvatarPicker receive the results of activities it started.
        avatarPicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 发送更新用户信息
     *
     * @param field   要修改的字段名
     * @param newData 新数据
     */
    private void requestUpdate(String field, String newData, String pwd) {
        // Must be set before the request goes out, because onSuccess reads it to choose the
        // toast. Only the latest field is kept, so a second update sent before the first returns
        // replaces it.
        updateField = field;
        // Request type 15 is the one handled in onSuccess; the response there is read as
        // the updated UserEntity.
        executeLoadingCanStop(RequestFactory.create(15, field, newData, pwd), this);
    }

    private void initAvatarPicker() {
        // AvatarPicker gets code 101, separate from this class's requestCode field value of 100.
        avatarPicker = new AvatarPicker(this, 101);
        avatarPicker.setCallback(new AvatarPicker.Callback() {
            @Override
            public void getPhoto(Bitmap bitmap, Uri uri) {
            }

            @Override
            public void uploadSuccess(Bitmap bitmap, UploadAvatarEntity entity) {
                // Posts the same change notice that onSuccess posts after a field update.
                UserInfoNotifier.post(UserInfoNotifier.EventType.USER_INFO_CHANGE, 0, 0);
                userInfo.avatar_id = entity.image_id;
                userInfo.avatar_url = entity.image_url;
                // Saves the changed user so later getUserInfo calls, including the next
                // refreshViews, return the new avatar.
                OwnApplicationLike.loginUser(userInfo);
                GenericDraweeHierarchy hierarchy = portraitView.getHierarchy();
                // Clears the placeholder so the uploaded image is shown without the default
                // picture behind it.
                hierarchy.setPlaceholderImage(null);
                portraitView.setHierarchy(hierarchy);
                portraitView.setImageURI(ImageLoader.getUri(userInfo.avatar_url));
            }

            @Override
            public void cancel() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshViews sets the phone again from the same stored user. Both read on every resume,
        // so edits made on other screens show on return.
        bindTelValue.setText(OwnApplicationLike.getUserInfo().phone);
        refreshViews();
    }

    @Override
    public void onSuccess(Request request, zhl.common.request.Response response) {
        if (response.isSuccess()) {
            switch (request.getType()) {
                case 15:
                    // The server response becomes the new cached user, replacing the local copy
                    // wholesale.
                    userInfo = (UserEntity) response.getData();
                    if ("sex".equals(updateField)) {
                        DensityUtil.showToast(context, R.string.me_update_sex_success);
                    } else if ("birthday".equals(updateField)) {
                        DensityUtil.showToast(context, R.string.me_update_birthday_success);
                    } else if ("school_id".equals(updateField)) {
                        DensityHelper.showMessage(context, "修改学校信息成功");
                    } else {
                        DensityHelper.showMessage(context, "修改成功");
                    }
                    // Stores the returned user before the notice is posted, so listeners that read
                    // getUserInfo see the new values.
                    OwnApplicationLike.loginUser(userInfo);
                    UserInfoNotifier.post(UserInfoNotifier.EventType.USER_INFO_CHANGE, 0, 0);
                    refreshViews();
                    break;

                default:
                    break;
            }
        } else {
            // A reply the server marks unsuccessful shows its message; request types other than 15
            // only hide the dialog.
            toast(response.getMessage());
        }
        // Runs on both success and error responses. onFailure hides the dialog separately.
        hideLoadingDialog();
    }

    @Override
    public void onFailure(Request request, String err) {
        // Called when the request fails without a response; the error string is shown as a toast.
        hideLoadingDialog();
        toast(err);
    }

    /**
     * EventBus calls this on the main thread for every posted event, since the parameter is
     * Object. The instanceof checks pick out the two event types handled here.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof UpdateSexEvent) {
            UpdateSexEvent eventUI = (UpdateSexEvent) event;
            // Re-reads the stored user, which the editor screen is expected to have saved before
            // posting.
            userInfo = OwnApplicationLike.getUserInfo();
            switch (eventUI.type) {
                case UPDATE_SEX:
                    // Uses fixed labels here, while refreshViews uses the string resources.
                    sexValue.setText(userInfo.sex == 1 ? "男生" : "女生");
                    break;

                case UPDATE_BIRTHDAY:
                    birthdayValue.setText(userInfo.birthday_str);
                    break;

                case UPDATE_NAME:
                    realNameValue.setText(DensityUtil.getDisplayName(userInfo));
                    break;
                case UPDATE_PHONE_SUCCESS:
                    bindTelValue.setText(userInfo.phone);
                    break;
                default:
                    break;
            }
        } else if (event instanceof AccountEvent) {
            AccountEvent eventAccount = (AccountEvent) event;
            switch (eventAccount.type) {
                // Closes this screen when the account signs out, so no stale profile stays on
                // screen.
                case LOGIN_OUT:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery of events to this destroyed activity and lets EventBus release its
        // reference to it.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public void showCompletionStatus(StudentInfoProcessEntity entity) {
        // A completion flag counts as done only when it equals 1; any other value shows the hint
        // and the red "未填写" text.
        birthdayHint.setVisibility(entity.birthday_completed == 1 ? View.GONE : View.VISIBLE);
        if (entity.birthday_completed != 1) {
            birthdayValue.setText("未填写");
            birthdayValue.setTextColor(ContextCompat.getColor(this, R.color.red_DD1738));
        } else {
            birthdayValue.setText(userInfo.birthday_str);
            birthdayValue.setTextColor(ContextCompat.getColor(this, R.color.common_txt_gray_999));
        }
        sexHint.setVisibility(entity.sex_completed == 1 ? View.GONE : View.VISIBLE);
        // The name hint hides only when both the Chinese and the English name are complete. The
        // placeholder text appears only when neither is complete. With one complete, the hint
        // stays visible and the display name is still shown in gray.
        nameHint.setVisibility(entity.chinese_name_completed == 1 && entity.english_name_completed == 1 ? View.GONE : View.VISIBLE);
        if (entity.chinese_name_completed != 1 && entity.english_name_completed != 1) {
            realNameValue.setText("未填写");
            realNameValue.setTextColor(ContextCompat.getColor(this, R.color.red_DD1738));
        } else {
            realNameValue.setText(DensityUtil.getDisplayName(userInfo));
            realNameValue.setTextColor(ContextCompat.getColor(this, R.color.common_txt_gray_999));
        }
    }

    @Override
    public void showAllCompleted() {
        // Hides every hint and resets the birthday row's text and color. The name row's text and
        // color are left as they were.
        birthdayHint.setVisibility(View.GONE);
        sexHint.setVisibility(View.GONE);
        nameHint.setVisibility(View.GONE);
        birthdayValue.setText(userInfo.birthday_str);
        birthdayValue.setTextColor(ContextCompat.getColor(this, R.color.common_txt_gray_999));
    }
}
