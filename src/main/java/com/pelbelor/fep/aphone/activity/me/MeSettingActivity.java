/*
 * Shows the installed version and handles signing out. The logout button opens
 * MeExitDialogfragment, whose confirmation comes back as an AccountEvent. The screen registers
 * with EventBus in onCreate and unregisters in onDestroy, so it reacts only while it exists.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.activity.home.WelcomeActivity;
import com.pelbelor.fep.aphone.dialog.MeExitDialogfragment;
import com.pelbelor.fep.aphone.event.AccountEvent;
import com.pelbelor.qlyy.aphone.R;

import de.greenrobot.event.EventBus;

/**
 * 设置: the installed version and signing out.
 */
public class MeSettingActivity extends TrackedActivity {

    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.tv_version_value)
    private TextView versionValue;
    @ViewInject(R.id.btn_logout)
    private Button logoutButton;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MeSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_setting_activity);
        ViewUtils.inject(this);
        EventBus.getDefault().register(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        backButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        try {
            // Reads this app's own package info. The catch path leaves the value empty if that
            // lookup throws.
            versionValue.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionValue.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_logout:
                // The dialog's confirm button posts AccountEvent.LOGIN_OUT, handled below.
                MeExitDialogfragment.newInstance().show(this);
                break;
            default:
                break;
        }
    }

    /**
     * LOGIN_OUT is posted by MeExitDialogfragment. FrameActivity and MeUserInfoActivity only
     * finish on it; this screen is the one that signs the user out, once, and then opens the
     * welcome screen.
     */
    public void onEventMainThread(AccountEvent event) {
        switch (event.type) {
            case LOGIN_OUT:
                // The stored sign-in is cleared before WelcomeActivity starts, so its enter()
                // finds no token and signs in again.
                OwnApplicationLike.loginOut(context);
                WelcomeActivity.start(activity);
                // This screen closes itself, while the other screens finish on the same event.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy pairs with the register call in onCreate, so events stop once
        // the screen is gone.
        EventBus.getDefault().unregister(this);
    }
}
