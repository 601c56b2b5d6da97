/*
 * Decides at launch which step is still missing and runs only that step. enter() sends the user to
 * sign-in when there is no access token, to loading the user when the stored user id is 0, and
 * otherwise straight to the main screen. Sign-in chains into loadUser, and a successful user
 * response stores the user and opens FrameActivity. Every failure shows an error on the loading
 * view, whose reload calls enter() again, so a retry resumes from the step that failed.
 */
package com.pelbelor.fep.aphone.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.FrameActivity;
import com.pelbelor.fep.aphone.config.UserManager;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.ui.RequestLoadingView;
import com.pelbelor.qlyy.aphone.R;

import stubs.signin.LocalSignIn;
import zhl.common.base.BaseActivity;
import zhl.common.oauth.TokenEntity;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestManager;
import zhl.common.request.Response;

/**
 * The launcher. With a signed-in user it goes straight on to the main screen; otherwise it signs
 * in (through the sign-in client), fetches the user and stores it, then goes on. A failure shows
 * its message with a retry.
 */
public class WelcomeActivity extends BaseActivity implements RequestCallback {

    @ViewInject(R.id.rl_loading)
    RequestLoadingView loadingView;

    /**
     * Opened again after a sign-out (FrameActivity, when the token expired).
     */
    public static void start(Activity activity) {
        // No extra flags are set, so the caller must be an Activity, and the launcher steps run
        // again from enter().
        activity.startActivity(new Intent(activity, WelcomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ViewUtils.inject(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        loadingView.setOnReloadListener(new RequestLoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                enter();
            }
        });
    }

    @Override
    public void initComponentValue() {
        enter();
    }

    private void enter() {
        // The checks run in order: the token first, then the user id, with 0 meaning no stored
        // user.
        if (TextUtils.isEmpty(OwnApplicationLike.getToken().access_token)) {
            signIn();
        } else if (OwnApplicationLike.getUserId() == 0) {
            loadUser();
        } else {
            goMain();
        }
    }

    private void signIn() {
        loadingView.showLoading("正在登录，请稍候");
        LocalSignIn.signIn(new LocalSignIn.Callback() {
            @Override
            public void onSignedIn(TokenEntity token) {
                // The sign-in callback may arrive after the screen has closed, so a finishing
                // screen neither requests the user nor updates its views.
                if (!isFinishing()) {
                    loadUser();
                }
            }

            @Override
            public void onFailure(String message) {
                if (!isFinishing()) {
                    loadingView.showError(message);
                }
            }
        });
    }

    /** 获取用户信息 */
    private void loadUser() {
        loadingView.showLoading("正在获取用户信息，请稍候");
        // The answer arrives in onSuccess or onFailure through this activity as the
        // RequestCallback.
        execute(UserManager.userInfoRequest(), this);
    }

    private void goMain() {
        FrameActivity.start(this);
        // Finishing the welcome screen keeps back on the main screen from returning here.
        finish();
    }

    @Override
    public void onSuccess(Request request, Response response) {
        // The cast happens before the success check, so a null data value is allowed and falls
        // into the error branch.
        UserEntity user = (UserEntity) response.getData();
        if (response.isSuccess() && user != null) {
            // The user is stored first, so FrameActivity starts with it available.
            OwnApplicationLike.loginUser(user);
            goMain();
        } else {
            if (response.getCode() == RequestManager.CODE_TOKEN_EXPIRED) {
                // The server refuses the stored token: forget it, so that a retry signs in again.
                OwnApplicationLike.loginOut(this);
            }
            // An empty server message is replaced by a fixed text, so the error view always has
            // something to show.
            loadingView.showError(TextUtils.isEmpty(response.getMessage()) ? "获取用户信息失败" : response.getMessage());
        }
    }

    @Override
    public void onFailure(Request request, String message) {
        // A request-level failure shows the error with a retry, just like an unsuccessful
        // response.
        loadingView.showError(message);
    }
}
