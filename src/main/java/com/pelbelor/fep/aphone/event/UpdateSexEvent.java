/*
 * type picks which profile field changed, whatever the class name says; value is always text, so a
 * birthday or phone number also arrives as a string.
 */
package com.pelbelor.fep.aphone.event;

/**
 * Posted when a field of the user's profile was changed; value is the new value as text.
 */
public class UpdateSexEvent {

    public enum SexEventType {
        UPDATE_SEX,             // 性别
        UPDATE_BIRTHDAY,        // 生日
        UPDATE_NAME,            // 姓名
        UPDATE_PHONE_SUCCESS    // 手机号
    }

    public SexEventType type;
    public String       value;

    public UpdateSexEvent(SexEventType type, String value) {
        this.type = type;
        this.value = value;
    }
}
