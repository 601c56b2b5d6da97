/*
 * Both public refreshes go through fetchUser. It sends the request built by userInfoRequest and
 * hands the parsed UserEntity to a UserListener only when the reply succeeds and carries data.
 * refreshUser stores the whole server user, while refreshGold copies only userGold onto a local
 * user before storing it. Each usable reply also marks the RECORD_USER_INFO entry in RequestRecord
 * as refreshed.
 */
package com.pelbelor.fep.aphone.config;

import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.event.UserInfoChangedEvent;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import com.pelbelor.fep.aphone.util.RequestRecord;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestSender;
import zhl.common.request.Response;

/**
 * Keeps the signed-in user up to date with the server. Each call fetches the user's info in the
 * background, stores it and posts UserInfoChangedEvent, so that screens showing the user redraw.
 * A failed fetch changes nothing.
 */
public class UserManager {

    /**
     * The RequestRecord id of the user's info: FrameActivity refreshes the user when it is due.
     */
    private static final int RECORD_USER_INFO = 2;

    /**
     * A private callback that lets the two refreshes share one fetch path while differing in what
     * they store.
     */
    private interface UserListener {
        void onUser(UserEntity user);
    }

    /**
     * 刷新用户信息: replaces the stored user with the server's.
     */
    public static void refreshUser() {
        fetchUser(new UserListener() {
            @Override
            public void onUser(UserEntity user) {
                OwnApplicationLike.loginUser(user);
                EventBus.getDefault().post(new UserInfoChangedEvent());
            }
        });
    }

    /**
     * 刷新金币: takes the gold from the server's user into the given user (null: the stored user)
     * and stores that user; its other fields stay as they are.
     */
    public static void refreshGold(final UserEntity entity) {
        fetchUser(new UserListener() {
            @Override
            public void onUser(UserEntity user) {
                // When entity is null, a signed-in user must be stored, because its userGold is
                // written directly; a given entity is changed in place and then stored.
                UserEntity target = entity != null ? entity : OwnApplicationLike.getUserInfo();
                target.userGold = user.userGold;
                OwnApplicationLike.loginUser(target);
                EventBus.getDefault().post(new UserInfoChangedEvent());
            }
        });
    }

    /** The request of the signed-in user's info; its data is the UserEntity. */
    public static Request userInfoRequest() {
        Map<String, Object> params = new HashMap<>();
        // op_path picks the server operation, and TypedRequestBuilder parses the reply's data into
        // a UserEntity.
        params.put("op_path", "information.userinfo.getuserinfo");
        return new TypedRequestBuilder<UserEntity>(UserEntity.class).buildRequest(params);
    }

    private static void fetchUser(final UserListener listener) {
        RequestSender.send(userInfoRequest(), new RequestCallback() {
            @Override
            public void onSuccess(Request request, Response response) {
                UserEntity user = (UserEntity) response.getData();
                // Both checks are needed: a reply can arrive with a failure status or with no
                // data, and neither may overwrite the stored user.
                if (response.isSuccess() && user != null) {
                    // Marked only on a usable reply and before the listener runs, so a failed
                    // fetch leaves the record still due.
                    RequestRecord.markRefreshed(RECORD_USER_INFO);
                    listener.onUser(user);
                }
            }

            @Override
            public void onFailure(Request request, String message) {
                // Kept silent: the stored user stays, and the next refresh tries again.
            }
        });
    }
}
