/*
 * Turns a numeric request id into a builder object: RequestFactory.create looks up the builder
 * here and then calls its createRequest with the caller's args. Builders are made fresh on each
 * lookup, and each one knows the argument order its createRequest expects.
 */
package com.pelbelor.fep.aphone.request;

import com.pelbelor.fep.aphone.course.request.CatalogInfoRequest;
import com.pelbelor.fep.aphone.course.request.CatalogResourcesRequest;
import com.pelbelor.fep.aphone.course.request.CatalogSignRequest;
import com.pelbelor.fep.aphone.course.request.ConfigValueRequest;
import com.pelbelor.fep.aphone.course.request.CourseAdRequest;
import com.pelbelor.fep.aphone.course.request.CourseSeriesRequest;
import com.pelbelor.fep.aphone.course.request.CourseSignInfoRequest;
import com.pelbelor.fep.aphone.course.request.CourseTestRecordRequest;
import com.pelbelor.fep.aphone.course.request.DailyEnglishInfoRequest;
import com.pelbelor.fep.aphone.course.request.DailyEnglishPraiseRequest;
import com.pelbelor.fep.aphone.course.request.DailyEnglishRecordRequest;
import com.pelbelor.fep.aphone.course.request.DailyEnglishRewardRequest;
import com.pelbelor.fep.aphone.course.request.LessonSentenceRequest;
import com.pelbelor.fep.aphone.course.request.MaterialWordsRequest;
import com.pelbelor.fep.aphone.course.request.MessageListRequest;
import com.pelbelor.fep.aphone.course.request.MottoRequest;
import com.pelbelor.fep.aphone.course.request.QlCourseListRequest;
import com.pelbelor.fep.aphone.course.request.RecentCourseRequest;
import com.pelbelor.fep.aphone.course.request.ShareContentRequest;
import com.pelbelor.fep.aphone.course.request.SignShareRewardRequest;
import com.pelbelor.fep.aphone.course.request.SubmitDailyEnglishRequest;
import com.pelbelor.fep.aphone.course.request.SubmitExamResultRequest;
import com.pelbelor.fep.aphone.course.request.SubmitModuleResultRequest;
import com.pelbelor.fep.aphone.course.request.SubmitTestCatalogRequest;
import com.pelbelor.fep.aphone.course.request.TestCourseUserCountRequest;
import com.pelbelor.fep.aphone.request.outward.QuestionListRequest;
import com.pelbelor.fep.aphone.request.userinfo.NotificationStatusRequest;
import com.pelbelor.fep.aphone.request.userinfo.UpdateUserInfoRequest;

import zhl.common.request.RequestFactory;

/**
 * Maps every request id the app sends to its builder. Registered with
 * RequestManager.registerApi(ApiFactory.class); RequestFactory.create(id, args) asks getFactory
 * for a new builder and passes the args to its createRequest.
 */
public class ApiFactory {

    /**
     * A new builder per call, or null for an id the app does not send.
     */
    public static RequestFactory getFactory(int type) {
        // Ids with no case fall to default and give null; adding a request means adding its id
        // here.
        switch (type) {
            // Both message list ids use the same builder; which page is loaded depends on the args
            // passed in.
            case 10: // 消息列表，第一页
            case 11: // 消息列表，下一页
                return new MessageListRequest();
            // Takes three Strings: the field, the value and the password.
            case 15:
                return new UpdateUserInfoRequest();
            case 27:
                return new ShareContentRequest();
            case 70:
                return new QuestionListRequest();
            case 106:
                return new LessonSentenceRequest();
            // ApkUpdateService sends it with the configuration key as its one argument.
            case 144:
                return new ConfigValueRequest();
            case 191:
                return new MottoRequest();
            case 192:
                return new CatalogResourcesRequest();
            case 195:
                return new MaterialWordsRequest();
            case 196:
                return new SubmitExamResultRequest();
            case 198:
                return new SubmitModuleResultRequest();
            case 200:
                return new CourseAdRequest();
            case 201:
                return new CourseSeriesRequest();
            // DataSync sends it with one int, 1 or 0.
            case 203:
                return new NotificationStatusRequest();
            case 221:
                return new CatalogInfoRequest();
            // CatalogLockHelper reads the reply as a list of CourseEntity.
            case 302: // 我的班级码: the user's bought courses; none means "go buy"
                return new QlCourseListRequest();
            case 303:
                return new DailyEnglishRecordRequest();
            case 304:
                return new DailyEnglishRewardRequest();
            case 305:
                return new DailyEnglishPraiseRequest();
            case 306:
                return new SubmitTestCatalogRequest();
            case 403:
                return new CourseSignInfoRequest();
            case 404:
                return new CatalogSignRequest();
            case 405:
                return new SignShareRewardRequest();
            case 408:
                return new DailyEnglishInfoRequest();
            case 412:
                return new SubmitDailyEnglishRequest();
            case 500:
                return new TestCourseUserCountRequest();
            case 501:
                return new RecentCourseRequest();
            case 502:
                return new CourseTestRecordRequest();
            default:
                return null;
        }
    }
}
