/*
 * Robolectric tests for the request layer: RequestFactory builds a typed request, RequestSender
 * sends it, and the answer is handed to a RequestCallback. send records the Response passed to
 * onSuccess or the message passed to onFailure and returns the first one, so a test tells the
 * callbacks apart by the returned type. The tests show that typed data is parsed, that a server
 * refusal still reaches onSuccess, that a lost token posts TokenExpiredEvent, that a stopped
 * server reaches onFailure and that a cached answer is used only when the request has a cache
 * config.
 */
package com.pelbelor.fep.aphone.request;

import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSerieEntity;
import com.pelbelor.fep.aphone.entity.course.UnitListEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import zhl.common.oauth.TokenExpiredEvent;
import zhl.common.request.CacheConfig;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.RequestSender;
import zhl.common.request.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestFrameworkTest {
    @Rule
    public StubServer stub = new StubServer();

    private final List<Object> answers = new ArrayList<>();

    private Object send(Request request) {
        // Cleared first, so the wait below ends on this request's answer and not on an earlier
        // one.
        answers.clear();
        RequestSender.send(request, new RequestCallback() {
            @Override
            public void onSuccess(Request r, Response response) {
                answers.add(response);
            }

            @Override
            public void onFailure(Request r, String message) {
                answers.add(message);
            }
        });
        StubServer.waitUntil(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void answerIsParsedIntoTheBuildersTypeAndReachesOnSuccess() {
        stub.signIn();
        Request request = RequestFactory.create(201, 2);
        Response response = (Response) send(request);
        assertEquals(201, request.getType());
        assertTrue(response.isSuccess());
        // The data is already a list of CourseSerieEntity, parsed according to the request type.
        List<CourseSerieEntity> series = (List<CourseSerieEntity>) response.getData();
        assertEquals("少儿英语启蒙", series.get(0).series_name);
        assertFalse(series.get(0).course_info.isEmpty());
    }

    @Test
    public void serverRefusalsReachOnSuccessAndFailuresReachOnFailure() {
        stub.signIn();
        Response refused = (Response) send(RequestFactory.create(144, "no_such_key"));
        assertFalse(refused.isSuccess());
        // A refused request still reaches onSuccess, with isSuccess false and a non-empty message.
        assertFalse(refused.getMessage().isEmpty());

        ExpiredListener listener = new ExpiredListener();
        EventBus.getDefault().register(listener);
        OwnApplicationLike.loginOut(OwnApplicationLike.getOauthApplicationContext());
        Response noToken = (Response) send(RequestFactory.create(201, 2));
        EventBus.getDefault().unregister(listener);
        assertFalse(noToken.isSuccess());
        // After logout the request is answered as unsuccessful and exactly one token-expired event
        // is posted.
        assertEquals(1, listener.expired);

        stub.server.stop();
        Object failure = send(RequestFactory.create(201, 2));
        assertTrue(failure instanceof String);
        assertFalse(((String) failure).isEmpty());
    }

    public static class ExpiredListener {
        int expired;

        /**
         * onEventMainThread has EventBus deliver the event on the main thread; the count shows how
         * many arrived.
         */
        public void onEventMainThread(TokenExpiredEvent event) {
            expired++;
        }
    }

    @Test
    public void responseListenerStampsTheTypeBeforeTheCallback() {
        stub.signIn();
        UnitListEntity unit = (UnitListEntity) ((Response) send(RequestFactory.create(191, 3, 1, 10))).getData();
        assertFalse(unit.course_info.isEmpty());
        for (CourseEntity course : unit.course_info) {
            for (int i = 0; i < course.course_catalog_list.size(); i++) {
                // Every catalog carries course_type 10, the last argument given to the factory,
                // which is set on the parsed data before the callback runs.
                assertEquals(10, course.course_catalog_list.get(i).course_type);
            }
        }
    }

    @Test
    public void cachedAnswerIsUsedWhileFresh() {
        stub.signIn();
        Request first = RequestFactory.create(191, 3, 1, 10);
        first.setCacheConfig(new CacheConfig(CacheConfig.ReadPolicy.DEFAULT, CacheConfig.WritePolicy.DEFAULT, 3600));
        assertTrue(((Response) send(first)).isSuccess());
        stub.server.stop();
        Request again = RequestFactory.create(191, 3, 1, 10);
        // The same request with the same cache config is answered from the cache while the server
        // is stopped.
        again.setCacheConfig(new CacheConfig(CacheConfig.ReadPolicy.DEFAULT, CacheConfig.WritePolicy.DEFAULT, 3600));
        Response cached = (Response) send(again);
        assertNotNull(cached.getData());
        // Without a cache config the cached answer is not read, so the stopped server leads to
        // onFailure.
        assertTrue(send(RequestFactory.create(191, 3, 1, 10)) instanceof String);
    }
}
