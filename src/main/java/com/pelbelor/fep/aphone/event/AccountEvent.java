/*
 * type says what happened; data is an untyped payload whose meaning depends on type and may be
 * null.
 */
package com.pelbelor.fep.aphone.event;

/**
 * Posted when the signed-in account changes.
 */
public class AccountEvent {

    public enum UserEventType {
        LOGIN_OUT       // 退出登录
    }

    public UserEventType type;
    public Object        data;

    public AccountEvent(UserEventType type, Object data) {
        this.type = type;
        this.data = data;
    }
}
