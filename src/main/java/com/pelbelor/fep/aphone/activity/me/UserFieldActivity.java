/*
 * Base screen for editing one user field. onCreate sets the subclass layout, injects views, reads
 * the user from USER_KEY and calls initComponentEvent and then initComponentValue. save runs the
 * subclass's checks and calls update, which sends request 15 behind a loading dialog. onSuccess
 * hides the dialog, and on an accepted answer it stores the returned user as the signed-in user,
 * calls onUserUpdated and finishes.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
 * The screens of MeUserInfoActivity that change one field of the user (name, sex, birthday, phone,
 * password): 返回 closes, 保存 (where the layout has one) calls save, update sends request 15, and
 * the whole updated user it answers is stored before onUserUpdated tells the other screens; then
 * the screen closes.
 */
public abstract class UserFieldActivity extends TrackedActivity implements RequestCallback {

    /**
     * Extra key for the UserEntity passed by start and read in onCreate.
     */
    public static final String USER_KEY = "USER";

    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.tv_save)
    private TextView saveButton;

    /**
     * Null for screens started without a USER_KEY extra, such as the password and phone screens.
     */
    protected UserEntity userInfo;

    /**
     * Package-private, used by the subclasses' own start methods to pass the user under USER_KEY.
     */
    static void start(Context context, Class<? extends UserFieldActivity> screen, UserEntity user) {
        Intent intent = new Intent(context, screen);
        intent.putExtra(USER_KEY, user);
        context.startActivity(intent);
    }

    protected abstract int getLayoutId();

    /** 保存: checks the input and sends it through update. */
    protected void save() {
    }

    /** The stored user now holds the change (user is the same one). */
    protected abstract void onUserUpdated(UserEntity user);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ViewUtils.inject(this);
        // Read before initComponentEvent and initComponentValue, so subclasses can use userInfo in
        // both.
        userInfo = (UserEntity) getIntent().getSerializableExtra(USER_KEY);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        backButton.setOnClickListener(this);
        // The sex screen has no 保存: its dialog's pick is the change.
        if (saveButton != null) {
            saveButton.setOnClickListener(this);
        }
    }

    protected void update(String field, String value, String password) {
        // Request 15 takes the field name, the new value and a password argument. Screens other
        // than the password screen pass "". This activity is the callback.
        executeLoadingCanStop(RequestFactory.create(15, field, value, password), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_save:
                save();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(Request request, Response response) {
        hideLoadingDialog();
        // A rejected change shows the server's message and leaves the screen open with the input
        // intact, so the user can correct it and save again.
        if (!response.isSuccess()) {
            toast(response.getMessage());
            return;
        }
        switch (request.getType()) {
            case 15:
                UserEntity user = (UserEntity) response.getData();
                // The user is stored before onUserUpdated, so listeners that reread the signed-in
                // user see the change.
                OwnApplicationLike.loginUser(user);
                onUserUpdated(user);
                // Closes after every accepted update, so onUserUpdated runs exactly once per
                // screen.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(Request request, String message) {
        // A network failure also keeps the screen open, so the user can retry.
        hideLoadingDialog();
        toast(message);
    }
}
