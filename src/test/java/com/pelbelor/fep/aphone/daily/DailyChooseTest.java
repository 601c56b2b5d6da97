/*
 * Tests the daily multiple-choice screen opened through DailyStub.open. The first test plays the
 * item's audio and answers two questions, one per step. It submits, then reads the stored record
 * back through request 303 to check the score and the remarks. The second test starts from a
 * submitted result and checks the result row, the option colouring, analysis paging, praise
 * toggling and paging of others' answers. The third checks that an item with no questions is
 * refused and finishes.
 */
package com.pelbelor.fep.aphone.daily;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelor.fep.aphone.activity.course.DailyChooseQuestionActivity;
import com.pelbelor.fep.aphone.config.AppConstants;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishEntity;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishUserResultEntity;
import com.pelbelor.fep.aphone.ui.dailyenglish.UserAnswerView;
import com.pelbelor.qlyy.aphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zhl.common.request.RequestFactory;

import static com.pelbelor.fep.aphone.StubServer.texts;
import static com.pelbelor.fep.aphone.StubServer.waitUntil;
import static com.pelbelor.fep.aphone.daily.DailyStub.gold;
import static com.pelbelor.fep.aphone.daily.DailyStub.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyChooseTest {
    @Rule
    public DailyStub stub = new DailyStub();

    /**
     * This gives the drawable resource the play icon was created from, which shows whether audio
     * is playing.
     */
    static int icon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
    }

    static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /**
     * Pages 0 and 1 of request 303 for resource 801 are gathered, and the first record with this
     * uid is returned. get() throws if the uid is not in those two pages.
     */
    static DailyEnglishUserResultEntity record(long uid) {
        List<DailyEnglishUserResultEntity> all = new ArrayList<>();
        for (int page = 0; page < 2; page++) {
            all.addAll((List<DailyEnglishUserResultEntity>) DailyStub.send(RequestFactory.create(303, 801, page)));
        }
        return all.stream().filter(r -> r.uid == uid).findFirst().get();
    }

    @Test
    public void choiceItemSubmitsItsAnswersAndReloads() {
        DailyChooseQuestionActivity a = DailyStub.open(DailyChooseQuestionActivity.class, true);
        View root = a.getWindow().getDecorView();
        TextView next = a.findViewById(R.id.btn_next);
        // Interaction waits until the item's file exists at videoPath(801).
        waitUntil(() -> new File(AppConstants.videoPath(801)).exists());
        assertTrue(texts(a).contains("【每日一练】谚语小测验"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sdv_image).getVisibility());
        a.findViewById(R.id.ll_audio).performClick();
        waitUntil(() -> icon(a) == R.drawable.ic_stop);
        a.findViewById(R.id.ll_audio).performClick();
        assertEquals(R.drawable.ic_play, icon(a));

        // Next stays disabled until an option is chosen and is disabled again on the second
        // question. On the last question it reads as the submit label.
        assertFalse(next.isEnabled());
        view(root, "doctor").performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        assertFalse(next.isEnabled());
        view(root, "cat").performClick();
        assertEquals("提交", next.getText().toString());
        next.performClick();
        assertEquals("获得5智慧币", gold(a));
        waitUntil(() -> a.findViewById(R.id.ll_user_answer).getVisibility() == View.VISIBLE);
        assertTrue(texts(a).contains("50分 | 你的答案： B B"));
        DailyEnglishUserResultEntity kept = record(10001);
        // One of two answers is right. The stored score is 5000, while the screen shows 50分, so
        // the stored value is the shown one times 100.
        assertEquals(5000, kept.score);
        // Each remark is a JSON string for one question. Both answers were 2, and only the first
        // is marked right.
        assertTrue(kept.remark.get(0).contains("\"answer\":[2]") && kept.remark.get(0).contains("\"if_right\":1"));
        assertTrue(kept.remark.get(1).contains("\"answer\":[2]") && kept.remark.get(1).contains("\"if_right\":0"));
    }

    @Test
    public void answeredItemShowsTheResultOthersAndPraise() {
        // The submitted answers are 3 and 4, and the screen shows them as C and D.
        DailyStub.submit(true, 5000, DailyStub.remark("q-d1", 3, false), DailyStub.remark("q-d2", 4, true));
        DailyChooseQuestionActivity a = DailyStub.open(DailyChooseQuestionActivity.class, true);
        View root = a.getWindow().getDecorView();
        TextView analysis = a.findViewById(R.id.tv_analysis_eng);
        assertTrue(texts(a).contains("李明 | 12楼 | 50分 | 你的答案： C D"));
        assertEquals(R.drawable.question_gray_round_bg_dialy, background(view(root, "farmer")));
        assertEquals(R.drawable.question_green_round_bg_dialy, background(view(root, "doctor")));
        assertEquals(R.drawable.question_green_round_bg_dialy, background(view(root, "worm")));
        assertEquals("an apple a day 是“一天一苹果”。", analysis.getText().toString());
        // Next pages the analysis to the second question. Being the last, it then hides next and
        // shows last.
        a.findViewById(R.id.tv_next).performClick();
        assertEquals("early bird 指“早起的人”。", analysis.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.tv_next).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_last).getVisibility());

        // Praise on the user's own answer is refused with a toast.
        a.findViewById(R.id.uav_answer).findViewById(R.id.tv_praise).performClick();
        assertEquals("不能给自己点赞哦", ShadowToast.getTextOfLatestToast());
        // the screen takes taps on "others" once its video is downloaded
        waitUntil(() -> a.findViewById(R.id.uav_answer).isEnabled());
        a.findViewById(R.id.tv_other).performClick();
        RecyclerView list = a.findViewById(R.id.rv_other_answers);
        // The first page of others' answers gives twelve adapter items, ten answers plus two more.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 + 10 + 1);
        list.scrollToPosition(1);
        waitUntil(() -> view(root, "王芳") != null);
        View row = view(root, "王芳");
        // The tapped text sits deep inside the row, so parents are climbed until the
        // UserAnswerView that owns the praise button is reached.
        while (!(row instanceof UserAnswerView)) {
            row = (View) row.getParent();
        }
        TextView praise = row.findViewById(R.id.tv_praise);
        // A first tap raises the count from 3 to 4 with is_praise 1, and a second tap lowers it to
        // 3 with is_praise 2. Both changes must also reach the server's record.
        praise.performClick();
        assertEquals("4", praise.getText().toString());
        waitUntil(() -> record(10002).is_praise == 1 && record(10002).praise_num == 4);
        praise.performClick();
        assertEquals("3", praise.getText().toString());
        waitUntil(() -> record(10002).is_praise == 2 && record(10002).praise_num == 3);
        list.scrollToPosition(11);
        // Scrolling to position 11 loads more answers, and the count becomes 13.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 + 12);
    }

    @Test
    public void itemWithoutQuestionsIsRefused() {
        DailyEnglishEntity item = DailyStub.today(true);
        // The question list is emptied before the start, so the screen receives an item with
        // nothing to ask.
        item.question_list.clear();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DailyChooseQuestionActivity.start(home, item);
        DailyChooseQuestionActivity a = Robolectric.buildActivity(DailyChooseQuestionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("数据有误，请重试！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
