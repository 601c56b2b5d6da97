/*
 * Builds a paged request for the records of one daily English resource, decoded as a list of
 * DailyEnglishUserResultEntity. The builder is an instance method, so callers go through an
 * instance or through createRequest.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishUserResultEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyEnglishRecordRequest extends RequestFactory {

    /**
     * Sent as page_size on every call, so it is the largest number of records one page can ask
     * for.
     */
    public static final int PAGE_SIZE = 10;

    public Request getDailyEnglishRecords(int resource_id, int page_num) {
        Map<String, Object> p = new HashMap<>();
        p.put("page_no", page_num);
        p.put("resource_id", resource_id);
        p.put("page_size", PAGE_SIZE);
        p.put("op_path", "course.dailyenglish.getqldailyenglishrecord");
        TypeToken<List<DailyEnglishUserResultEntity>> type = new TypeToken<List<DailyEnglishUserResultEntity>>() {
        };
        return new TypedRequestBuilder<List<DailyEnglishUserResultEntity>>(type).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // Arguments are resource id, then page number. page_num is passed through as page_no with
        // no offset, so which number marks the first page is left to the server.
        return getDailyEnglishRecords((int) qs[0], (int) qs[1]);
    }
}
