/*
 * Sends request builders one by one to a local StubServer and compares a one-line summary of each
 * reply's data with what the server's canned answers hold. The stub rule gives each test its own
 * server, signIn comes first, and every call goes through check. check either names the data's
 * type or applies a summary function written for that reply. Some steps depend on earlier ones:
 * the fetched activity question list is submitted back, and the dub comment list is read both
 * before and after a delete.
 */
package com.pelbelor.fep.aphone.widgets;

import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.course.request.*;
import com.pelbelor.fep.aphone.entity.ReciteWordEntity;
import com.pelbelor.fep.aphone.entity.course.*;
import com.pelbelor.fep.aphone.entity.me.StudentInfoProcessEntity;
import com.pelbelor.fep.aphone.entity.outward.*;
import com.pelbelor.fep.aphone.entity.question.*;
import com.pelbelor.fep.aphone.request.outward.*;
import com.pelbelor.fep.aphone.request.userinfo.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import zhl.common.request.Request;
import zhl.common.utils.JsonHp;

import static org.junit.Assert.*;

/** The builders no request id reaches: each sends its op_path through its own builder and the stub server answers. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedBuildersTest {
    @Rule
    public StubServer stub = new StubServer();

    private static Object send(Request request) {
        return StubServer.data(request);
    }

    /** The data's type, with a list's size and element type. */
    private static String type(Object data) {
        // Worked: two OutwardLessonEntity elements give "2×OutwardLessonEntity" and an empty list
        // gives "0×". A single object gives its simple class name, such as LinkedTreeMap for a
        // reply Gson read without an entity type. Null data throws.
        return data instanceof List ? ((List<?>) data).size() + "×" + (((List<?>) data).isEmpty() ? "" :
                ((List<?>) data).get(0).getClass().getSimpleName()) : data.getClass().getSimpleName();
    }

    private static void check(Request request, String expectedType) {
        check(request, expectedType, UnreachedBuildersTest::type);
    }

    private static <T> void check(Request request, String expected, Function<T, Object> summary) {
        // The cast to T is unchecked, so a reply of the wrong type fails with a ClassCastException
        // inside summary rather than as an assertion. String.valueOf lets a map or number compare
        // by its text, as with "{total_score=80.0}".
        assertEquals(expected, String.valueOf(summary.apply((T) send(request))));
    }

    /**
     * Worked: q-g1 with subquestions q-g1-1 and q-g1-2, followed by q-c1, gives
     * "q-g1(q-g1-1,q-g1-2) q-c1". The inner list's spaces become commas, and every subQuestionList
     * must be non-null.
     */
    private static String guids(List<QInfoEntity> qs) {
        StringBuilder sb = new StringBuilder();
        for (QInfoEntity q : qs) {
            sb.append(sb.length() > 0 ? " " : "").append(q.question_guid);
            if (!q.subQuestionList.isEmpty()) {
                sb.append('(').append(guids(q.subQuestionList).replace(' ', ',')).append(')');
            }
        }
        return sb.toString();
    }

    @Test
    public void eachUnreachedBuilderIsAnswered() {
        stub.signIn();
        check(LessonDataRequest.getLessonData(1), "2×OutwardLessonEntity");
        check(new PeriodDataRequest().createRequest(61), "2×OutwardPeriodEntity");
        // Both period groups come back under the period id that was asked for, 611.
        check(PeriodGroupDataRequest.getPeriodGroupData(61, 611), "2×OutwardPeriodGroupEntity 611 611",
                (List<OutwardPeriodGroupEntity> d) -> type(d) + " " + d.get(0).period_id + " " + d.get(1).period_id);
        // Four guids are asked for, and the reply nests two of them under q-g1.
        check(new QuestionListRequest().createRequest(Arrays.asList("q-g1", "q-g1-1", "q-g1-2", "q-c1")),
                "q-g1(q-g1-1,q-g1-2) q-c1", UnreachedBuildersTest::guids);
        // A one-element array lets the lambda keep the fetched list for the submission below,
        // since a lambda may only capture effectively final locals.
        List<QInfoEntity>[] activity = new List[1];
        check(ActivityQuestionListRequest.getActivityQuestionList(3), "q-g1(q-g1-1,q-g1-2) q-c3",
                (List<QInfoEntity> d) -> guids(activity[0] = d));
        PaperEntity paper = new PaperEntity(0, 0, 80);
        paper.business_id = 3;
        // Submits the questions just fetched. The reply's total_score is the 80 given to
        // PaperEntity, and Gson reads a number in an untyped map as a Double.
        check(SubmitActivityQuestionRequest.submitActivityQuestionResult(activity[0], paper), "{total_score=80.0}", d -> d);
        OutwardQSubmitEntity result = JsonHp.getGson().fromJson("{lesson_id:61,period_id:611,question_guids:[q-c1,q-c2],"
                + "if_right:[1,0],remark:['{}','{}'],star:2}", OutwardQSubmitEntity.class);
        check(new SubmitPeriodResultRequest().createRequest(result), "1", d -> d);
        // Three ids with 1 repeated come back as two words.
        check(WordListRequest.getWordList(new int[]{1, 2, 1}), "2×ReciteWordEntity hello hi",
                (List<ReciteWordEntity> d) -> type(d) + " " + d.get(0).word + " " + d.get(1).word);
        check(AddInterestTagRequest.addInterestTag("跳舞"), "HobbyTagEntity");
        check(new InterestTagListRequest().createRequest(), "4×HobbyTagEntity");
        // The reply's elements have no entity type, so Gson gives a LinkedTreeMap for each.
        check(UpdateInterestTagRequest.updateInterestTag("1,4"), "4×LinkedTreeMap");
        check(StudentInfoProcessRequest.getStudentInfoProcess(), "1 1 1 0", (StudentInfoProcessEntity d) ->
                d.chinese_name_completed + " " + d.english_name_completed + " " + d.sex_completed + " " + d.birthday_completed);
        check(MiGuMemberInfoRequest.getMiGuMemberInfo(), "MiGuMemberInfo");
        check(new CourseExtraPermissionRequest().createRequest(), "0×");
        // Worked: the fifth resource carries course_type 7 and catalog_id 1011, the two arguments
        // given.
        check(CatalogResourcesSignRequest.getCatalogResourcesSign(1011, 7), "5 7 1011", (CatalogResources d) -> {
            CourseResourceEntity last = d.catalog_resource_list.get(4);
            return d.catalog_resource_list.size() + " " + last.course_type + " " + last.catalog_id;
        });
        check(CourseByTypeRequest.getCoursesByType(1), "1×CourseEntity");
        check(new CurrentCourseRequest().createRequest(), "CourseEntity");
        check(LessonBookRequest.getLessonById(1), "LessonBookEntity");
        check(TranslateRequest.translate("hello cat"), "TranslateResultEntity");
        check(new DubRankRequest().createRequest(701), "DubDetailEntity");
        check(new UserDubRecordRequest().createRequest(71), "UserDubEntity");
        // The expected share URL is built from the server's own base URL, so it holds whatever
        // port the server got.
        check(new ShareDubRecordRequest().createRequest(71, "s"), stub.server.getBaseUrl() + "/files/dub-71.html", d -> d);
        check(AddDubPraiseRequest.addDubPraise(0, new ArrayList<>(Arrays.asList(71)), new ArrayList<>(Arrays.asList(1)), 701, 0), "LinkedTreeMap");
        check(DubCommentsRequest.getDubComments(71, 0), "3×DubCommentEntity");
        check(DeleteDubCommentRequest.deleteDubComment(3, 71), "LinkedTreeMap");
        // The same comment list, asked for again after the delete of comment 3, has one entry
        // fewer: 3 before and 2 after.
        check(new DubCommentsRequest().createRequest(71, 0), "2×DubCommentEntity");
    }
}
