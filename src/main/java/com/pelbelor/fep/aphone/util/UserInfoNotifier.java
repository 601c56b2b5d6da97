/*
 * Posts UserInfoChangedEvent on the default EventBus. For gold it first updates the stored user
 * locally, so screens show the new total before the server answers.
 */
package com.pelbelor.fep.aphone.util;

import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.config.UserManager;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.event.UserInfoChangedEvent;

import de.greenrobot.event.EventBus;

/**
 * Tells the screens that the signed-in user changed. The screens handle UserInfoChangedEvent.
 */
public class UserInfoNotifier {

    public enum EventType {
        /** The stored user was changed here; no values. */
        USER_INFO_CHANGE,
        /** Gold was earned; the first value is the amount (in hundredths, as userGold.gold). */
        GOLD_EARNED
    }

    /**
     * Posts the change; value and extra are its values (GOLD_EARNED: value is the gold earned;
     * USER_INFO_CHANGE has none). GOLD_EARNED adds the amount to the stored user at once and then
     * takes the server's figure (UserManager.refreshGold), which posts again when it arrives.
     */
    public static void post(EventType type, int value, int extra) {
        switch (type) {
            case GOLD_EARNED:
                // The user is read, changed and stored again through loginUser, so screens
                // handling the event find the new amount.
                UserEntity user = OwnApplicationLike.getUserInfo();
                user.userGold.gold += value;
                OwnApplicationLike.loginUser(user);
                EventBus.getDefault().post(new UserInfoChangedEvent());
                // Runs after the post, so screens refresh twice: once with the local sum and once
                // with the server's figure.
                UserManager.refreshGold(null);
                break;
            case USER_INFO_CHANGE:
            default:
                EventBus.getDefault().post(new UserInfoChangedEvent());
                break;
        }
    }

    /**
     * Shorthand for post with GOLD_EARNED; extra is 0 and is not used for that type.
     */
    public static void notifyGoldEarned(int gold) {
        post(EventType.GOLD_EARNED, gold, 0);
    }
}
