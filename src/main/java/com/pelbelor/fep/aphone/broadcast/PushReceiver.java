/*
 * Parses push message JSON into a MessageEn with the shared Gson instance from JsonHp.
 */
package com.pelbelor.fep.aphone.broadcast;

import com.google.gson.JsonParseException;
import com.pelbelor.fep.aphone.entity.MessageEn;

import zhl.common.utils.JsonHp;

/**
 * Reads the messages the push service delivers: a push's custom content is a MessageEn as JSON,
 * and the main screen reads a saved one back ("key_open_msg_push") with messageFromJson.
 */
public class PushReceiver {

    /** The message, or null when the text is not a message. */
    public static MessageEn messageFromJson(String json) {
        try {
            // Only JsonParseException is caught, so text that is malformed or has the wrong shape
            // gives null instead of an exception.
            return JsonHp.getGson().fromJson(json, MessageEn.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
