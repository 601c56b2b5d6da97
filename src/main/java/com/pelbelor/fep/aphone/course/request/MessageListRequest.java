/*
 * Builds one page request of the message list, paged by time rather than by page number. Each call
 * sends the add_time cursor, the message type and the fixed PAGE_SIZE. createRequest accepts any
 * Number for the cursor, so both Integer and Long arguments work.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.MessageEn;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @function 消息列表
 */
public class MessageListRequest extends RequestFactory {

    /**
     * A fixed page size, sent as page_size with every call.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Messages of one type that are older than add_time, newest first. Integer.MAX_VALUE asks for
     * the first page; the add_time of the last message shown asks for the next one.
     */
    public static Request getMessages(long add_time, int type) {
        Map<String, Object> p = new HashMap<>();
        // For example, after a page whose oldest message has add_time 1000, the next call passes
        // 1000 and receives up to PAGE_SIZE messages older than that.
        p.put("add_time", add_time);
        p.put("type", type);
        p.put("page_size", PAGE_SIZE);
        p.put("op_path", "information.message.getmessagelist");
        TypeToken<List<MessageEn>> t = new TypeToken<List<MessageEn>>() {
        };
        return new TypedRequestBuilder<List<MessageEn>>(t).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // Expects the add_time to page from (any whole number), then the message type.
        return getMessages(((Number) qs[0]).longValue(), (int) qs[1]);
    }
}
