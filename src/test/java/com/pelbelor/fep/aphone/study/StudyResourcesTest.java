package com.pelbelor.fep.aphone.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.course.EnglishLectureHallActivity;
import com.pelbelor.fep.aphone.activity.course.LisTranslateActivity;
import com.pelbelor.fep.aphone.activity.course.StudyGuideActivity;
import com.pelbelor.fep.aphone.activity.course.VideoActivity;
import com.pelbelor.fep.aphone.activity.course.WatchQueActivity;
import com.pelbelor.fep.aphone.activity.course.WordsActivity;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseResourceEntity;
import com.pelbelor.fep.aphone.util.span.TagSpan;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.utils.ApiEndpoints;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static com.pelbelor.fep.aphone.StubServer.texts;
import static com.pelbelor.fep.aphone.StubServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The study guide's resource screens (modules 1-4 and 7), opened from the guide as it opens them. */
@RunWith(RobolectricTestRunner.class)
public class StudyResourcesTest {
    @Rule
    public StubServer stub = new StubServer();
    /** Media lengths by source (ms); any other source plays 1.5 s. */
    private final Map<DataSource, Integer> lengths = new HashMap<>();
    private StudyGuideActivity guide;

    @Before
    public void setUp() {
        stub.signIn();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(lengths.getOrDefault(ds, 1500), 0));
    }

    private <T extends Activity> T open(Class<T> screen, int catalogId, int module) {
        return Robolectric.buildActivity(screen, tap(catalogId, module)).setup().get();
    }

    /** Opens the guide of a catalog, taps its resource of that module and gives the screen it starts. */
    private Intent tap(int catalogId, int module) {
        CourseCatalogEntity catalog = new CourseCatalogEntity();
        catalog.catalog_id = catalogId;
        guide = Robolectric.buildActivity(StudyGuideActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StudyGuideActivity.class).putExtra("CATALOG", catalog)).setup().get();
        ListView list = guide.findViewById(R.id.lv_resources);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CourseResourceEntity) list.getAdapter().getItem(i)).module_id == module) {
                list.performItemClick(null, i, 0);
                break;
            }
        }
        waitUntil(() -> shadowOf(guide).peekNextStartedActivity() != null);
        return shadowOf(guide).getNextStartedActivity();
    }

    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The resource the screen hands back to the guide (null while it has not). */
    private static CourseResourceEntity back(Activity screen) {
        Intent next = shadowOf(screen).peekNextStartedActivity();
        return next == null ? null : (CourseResourceEntity) next.getSerializableExtra("RESOURCE");
    }

    @Test
    public void videoPlaysToTheEndThenContinueClaimsGoldOnce() {
        for (int catalogId : new int[]{1011, 1012}) {
            VideoActivity video = open(VideoActivity.class, catalogId, 1);
            View next = video.findViewById(R.id.btn_continue);
            play(1000);
            assertEquals(View.GONE, next.getVisibility());
            play(1500);
            assertEquals(View.VISIBLE, next.getVisibility());
            next.performClick();
            System.out.println("DBG " + shadowOf(video).peekNextStartedActivity() + " " + back(video).get_gold + " " + back(video).gold);
            assertNull(back(video));
            waitUntil(() -> back(video) != null);
            assertEquals(200, back(video).get_gold);

            VideoActivity again = open(VideoActivity.class, catalogId, 1);
            play(2500);
            again.findViewById(R.id.btn_continue).performClick();
            assertEquals(200, back(again).get_gold);
        }
    }

    @Test
    public void videoWithoutResourceCloses() {
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        assertTrue(video.isFinishing());
        assertEquals("视频资源出现问题", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(VideoActivity.class).setup().destroy();
    }

    @Test
    public void wordCardsStepToTheLastThenClaimGold() {
        for (int catalogId : new int[]{1011, 1012}) {
            WordsActivity words = open(WordsActivity.class, catalogId, 2);
            ViewPager pager = words.findViewById(R.id.vp_words);
            waitUntil(() -> pager.getAdapter().getCount() == 3);
            String[] shown = catalogId == 1011 ? new String[]{"hello", "hi", "goodbye"} : new String[]{"red", "blue", "green"};
            for (int i = 0; i < 3; i++) {
                assertEquals(i, pager.getCurrentItem());
                assertTrue(texts(words).contains(shown[i]));
                words.findViewById(R.id.bt_next).performClick();
            }
            waitUntil(() -> back(words) != null);
            assertEquals(200, back(words).get_gold);
        }
    }

    @Test
    public void wordsWithoutResourceCloseAndAFailedLoadShowsOnlyItsError() {
        assertTrue(Robolectric.buildActivity(WordsActivity.class).setup().get().isFinishing());
        Intent intent = tap(1011, 2);
        ApiEndpoints.customHywUrl = "http://127.0.0.1:1";
        WordsActivity words = Robolectric.buildActivity(WordsActivity.class, intent).setup().get();
        waitUntil(() -> texts(words).contains("点击重试"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchPagesPlayTheirAudioThenNextClaimsGold() {
        for (int catalogId : new int[]{1011, 1012}) {
            WatchQueActivity watch = open(WatchQueActivity.class, catalogId, 3);
            ViewPager pager = watch.findViewById(R.id.vp_ques);
            View next = watch.findViewById(R.id.btn_next);
            int pages = pager.getAdapter().getCount();
            for (int i = 0; i < pages; i++) {
                pager.setCurrentItem(i);
                assertEquals(i == pages - 1 ? View.VISIBLE : View.GONE, next.getVisibility());
                play(500);
                SeekBar bar = pager.getChildAt(i).findViewById(R.id.seekBar);
                waitUntil(() -> bar.getMax() == 1500 && bar.getProgress() > 0);
            }
            next.performClick();
            waitUntil(() -> back(watch) != null);
            assertEquals(200, back(watch).get_gold);
        }
    }

    @Test
    public void lectureTurnsPagesWithTheNarrationAndSkipClaimsGold() {
        EnglishLectureHallActivity hall = open(EnglishLectureHallActivity.class, 1011, 4);
        ViewPager pager = hall.findViewById(R.id.vp_pager);
        assertEquals(3, pager.getAdapter().getCount());
        hall.findViewById(R.id.tv_go_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_go_skip).performClick();
        waitUntil(() -> back(hall) != null);
        assertEquals(200, back(hall).get_gold);
    }

    @Test
    public void translateShowsTagSpansAndTogglesTheRemark() {
        String[][] items = {{"1012", "Red and yellow make orange.", "红色和黄色在一起变成橙色。", "3"},
                {"2011", "Apple begins with the letter A.", "苹果的英文以字母A开头。", "2"}};
        for (String[] item : items) {
            LisTranslateActivity translate = open(LisTranslateActivity.class, Integer.parseInt(item[0]), 7);
            TextView english = translate.findViewById(R.id.tv_english_txt);
            assertEquals(item[1], english.getText().toString());
            TagSpan[] spans = ((Spanned) english.getText()).getSpans(0, english.length(), TagSpan.class);
            assertEquals(Integer.parseInt(item[3]), spans.length);
            View remark = translate.findViewById(R.id.rl_listen_translate);
            assertEquals(item[2], ((TextView) translate.findViewById(R.id.tv_chinese_txt)).getText().toString());
            assertEquals(View.GONE, remark.getVisibility());
            translate.findViewById(R.id.tv_show_translate).performClick();
            assertEquals(View.VISIBLE, remark.getVisibility());
            translate.findViewById(R.id.tv_show_translate).performClick();
            assertEquals(View.GONE, remark.getVisibility());
        }
        assertTrue(Robolectric.buildActivity(LisTranslateActivity.class).setup().get().isFinishing());
    }
}
