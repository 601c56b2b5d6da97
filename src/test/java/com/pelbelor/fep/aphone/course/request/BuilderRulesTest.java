/*
 * Checks the response listeners attached to request builders by sending real requests through
 * StubServer.data and inspecting what they parse. Catalogs from request 201, CourseByTypeRequest
 * and CurrentCourseRequest must carry their course's type and id. Resources from request 192 must
 * carry the catalog id and type that were passed in. A success with null data must pass through
 * every listener untouched. The reward request 304 must raise the signed-in user's gold and post
 * UserInfoChangedEvent.
 */
package com.pelbelor.fep.aphone.course.request;

import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.entity.course.CourseResourceEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSerieEntity;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishEntity;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishUserResultEntity;
import com.pelbelor.fep.aphone.event.UserInfoChangedEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import de.greenrobot.event.EventBus;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The response listeners of the builders that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class BuilderRulesTest {
    @Rule
    public StubServer stub = new StubServer();

    private static Object data(Request request) {
        return StubServer.data(request);
    }

    private static void assertStamped(CourseEntity course, int courseType) {
        // The list must be non-empty first, or the loop below would pass without checking
        // anything.
        assertFalse(course.course_catalog_list.isEmpty());
        for (CourseCatalogEntity catalog : course.course_catalog_list) {
            assertEquals(courseType, catalog.course_type);
            assertEquals(course.course_id, catalog.course_id);
        }
    }

    @Test
    public void catalogsGetTheirCourseTypeAndCourseId() {
        stub.signIn();
        // Request 201 returns series. Each series_type is the course type that every catalog of
        // its courses must carry.
        for (CourseSerieEntity series : (List<CourseSerieEntity>) data(RequestFactory.create(201, 2))) {
            for (CourseEntity course : series.course_info) {
                assertStamped(course, series.series_type);
            }
        }
        for (CourseEntity course : (List<CourseEntity>) data(CourseByTypeRequest.getCoursesByType(10))) {
            assertStamped(course, 10);
        }
        CourseEntity current = (CourseEntity) data(new CurrentCourseRequest().getCurrentCourse());
        assertStamped(current, current.course_type);
        // The arguments are the catalog id 1011 and the type 7, and every resource returned must
        // echo both.
        List<CourseResourceEntity> resources = (List<CourseResourceEntity>) data(RequestFactory.create(192, 1011, 7));
        assertFalse(resources.isEmpty());
        for (CourseResourceEntity resource : resources) {
            assertEquals(7, resource.course_type);
            assertEquals(1011, resource.catalog_id);
        }
    }

    @Test
    public void aSuccessWithoutDataIsLeftAsItCame() {
        // The response has code 0, an empty message and null data.
        Response empty = new Response(0, "", null);
        for (Request request : new Request[]{new CurrentCourseRequest().getCurrentCourse(),
                CatalogResourcesSignRequest.getCatalogResourcesSign(1011, 7)}) {
            // The listener list is reached by reflection, and each listener is called directly
            // with the same response, so no server is involved.
            for (Request.ResponseListener listener : ReflectionHelpers.<List<Request.ResponseListener>>callInstanceMethod(request, "getResponseListeners")) {
                listener.onResponse(empty);
            }
        }
        // Both requests' listeners saw this one object, so null data here means none of them
        // filled data in.
        assertNull(empty.getData());
    }

    /**
     * A greenrobot EventBus subscriber found through the onEventMainThread method name. It counts
     * UserInfoChangedEvent posts.
     */
    public static class GoldListener {
        int changes;

        public void onEventMainThread(UserInfoChangedEvent event) {
            changes++;
        }
    }

    @Test
    public void dailyEnglishRewardAddsTheGoldAndTellsTheScreens() {
        stub.signIn();
        // Request 408 fetches today's item and 412 submits a score of 90 for it. 408 is then
        // fetched again to learn the record_id of the stored result that request 304 rewards.
        DailyEnglishEntity daily = (DailyEnglishEntity) data(RequestFactory.create(408));
        DailyEnglishUserResultEntity result = new DailyEnglishUserResultEntity();
        result.score = 90;
        data(RequestFactory.create(412, daily.resource_id, result));
        int recordId = ((DailyEnglishEntity) data(RequestFactory.create(408))).user_result.record_id;
        int goldBefore = OwnApplicationLike.getUserInfo().userGold.gold;
        GoldListener listener = new GoldListener();
        // The listener is registered only around the reward request, so changes counts events
        // raised by that request alone.
        EventBus.getDefault().register(listener);
        int reward = ((com.pelbelor.fep.aphone.entity.course.CourseGoldEntity) data(RequestFactory.create(304, recordId))).gold;
        EventBus.getDefault().unregister(listener);
        assertTrue(reward > 0);
        assertTrue(listener.changes > 0);
        // The check uses >= rather than ==, which leaves room for other gold updates in between.
        assertTrue(OwnApplicationLike.getUserInfo().userGold.gold >= goldBefore + reward);
    }
}
