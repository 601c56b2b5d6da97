/*
 * Opens each of the study guide's resource screens the way the guide does: tap starts the guide
 * for a catalog, clicks the first resource of a module and returns the intent the guide fired, and
 * open starts the screen from it. Media lengths come from ShadowMediaPlayer through the lengths
 * map, and play advances the main looper's clock, so videos, narration and audio progress in
 * looper time. A screen reports completion by starting the guide again with its resource, which
 * back reads so that tests can check get_gold. Every started screen is kept in screens and torn
 * down after each test.
 */
package com.pelbelor.fep.aphone.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.media.MediaStateHolder;
import com.pelbelor.fep.aphone.util.span.TagSpan;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.utils.ApiEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.pelbelor.fep.aphone.StubServer.texts;
import static com.pelbelor.fep.aphone.StubServer.waitUntil;
import static org.junit.Assert.assertEquals;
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

    @Before
    public void setUp() {
        stub.signIn();
        // Each MediaInfo carries the looked-up duration and a preparation delay of 0, so media is
        // ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(lengths.getOrDefault(ds, 1500), 0));
    }

    /**
     * The screen is started from the guide's own intent, so it receives exactly the extras the
     * guide sends.
     */
    private <T extends Activity> T open(Class<T> screen, int catalogId, int module) {
        return start(screen, tap(catalogId, module));
    }

    /** Screens close at the end (their players and timers stop), as they do when they finish. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** Opens the guide of a catalog, taps its resource of that module and gives the screen it starts. */
    private Intent tap(int catalogId, int module) {
        // Only catalog_id is set; the guide's resource list fills after start, hence the wait for
        // a non-empty adapter.
        CourseCatalogEntity catalog = new CourseCatalogEntity();
        catalog.catalog_id = catalogId;
        StudyGuideActivity guide = start(StudyGuideActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StudyGuideActivity.class).putExtra("CATALOG", catalog));
        ListView list = guide.findViewById(R.id.lv_resources);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CourseResourceEntity) list.getAdapter().getItem(i)).module_id == module) {
                list.performItemClick(null, i, 0);
                // Stops at the first resource of the module, so a catalog with several has only
                // the first clicked.
                break;
            }
        }
        waitUntil(() -> shadowOf(guide).peekNextStartedActivity() != null);
        return shadowOf(guide).getNextStartedActivity();
    }

    private static void play(long millis) {
        // Advances only the main looper's clock; work on other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The resource the screen hands back to the study guide (null while it has not). */
    private static CourseResourceEntity back(Activity screen) {
        // peek leaves the intent in place, so back can be called repeatedly. A started screen
        // other than the guide counts as nothing handed back.
        Intent next = shadowOf(screen).peekNextStartedActivity();
        return next == null || !next.getComponent().getClassName().equals(StudyGuideActivity.class.getName())
                ? null : (CourseResourceEntity) next.getSerializableExtra("RESOURCE");
    }

    @Test
    public void videoPlaysToTheEndThenContinueClaimsGoldOnce() {
        // 2011's video is new; 1011's was studied yesterday (seed), and 2011's once claimed here
        int[] catalogs = {2011, 1011, 2011};
        // In each round the continue button is still hidden after 1000 ms of the 1500 ms default
        // video and visible after 2500 ms.
        for (int i = 0; i < catalogs.length; i++) {
            VideoActivity video = open(VideoActivity.class, catalogs[i], 1);
            View next = video.findViewById(R.id.btn_continue);
            play(1000);
            assertEquals(View.GONE, next.getVisibility());
            play(1500);
            assertEquals(View.VISIBLE, next.getVisibility());
            next.performClick();
            // In the first round nothing has been handed back when performClick returns; in later
            // rounds it already has. In every round get_gold then reads 200.
            assertEquals(i > 0, back(video) != null);
            waitUntil(() -> back(video) != null);
            assertEquals(200, back(video).get_gold);
        }
    }

    @Test
    public void wordCardsStepToTheLastThenClaimGold() {
        for (int catalogId : new int[]{1011, 1012}) {
            WordsActivity words = open(WordsActivity.class, catalogId, 2);
            ViewPager pager = words.findViewById(R.id.vp_words);
            // The word pager fills after the screen starts, so its three pages are waited for
            // before stepping.
            waitUntil(() -> pager.getAdapter().getCount() == 3);
            String[] shown = catalogId == 1011 ? new String[]{"hello", "hi", "goodbye"} : new String[]{"red", "blue", "green"};
            // Each bt_next click moves one card on, and the word's audio plays on every card; the
            // third click, on the last card, hands back with gold.
            for (int i = 0; i < 3; i++) {
                assertEquals(i, pager.getCurrentItem());
                assertTrue(texts(words).contains(shown[i]));
                assertTrue(AudioPlayer.getInstance().isPlaying());
                words.findViewById(R.id.bt_next).performClick();
            }
            waitUntil(() -> back(words) != null);
            assertEquals(200, back(words).get_gold);
        }
    }

    @Test
    public void screensWithoutTheirResourceCloseAndAFailedWordLoadShowsOnlyItsError() {
        // Each of these screens, built with no intent and so no resource, finishes during setup.
        for (Class<? extends Activity> screen : Arrays.asList(VideoActivity.class, WordsActivity.class, LisTranslateActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            assertTrue(controller.get().isFinishing());
            controller.pause().stop().destroy();
        }
        // Reset so the toast check reads only toasts from the failing load.
        ShadowToast.reset();
        Intent intent = tap(1011, 2);
        // Set after tap, so the guide loads normally, but before the words screen starts, so the
        // word request goes to a port nothing listens on. The screen must then show its retry text
        // and raise no toast.
        ApiEndpoints.customHywUrl = "http://127.0.0.1:1";
        WordsActivity words = start(WordsActivity.class, intent);
        waitUntil(() -> texts(words).contains("点击重试"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The live threads of java.util.Timer. */
    private static long timerThreads() {
        // Counts by name, because java.util.Timer names its threads Timer- followed by a number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void watchPagesPlayTheirAudioThenNextClaimsGold() {
        // Baseline taken before any screen runs, so the final check requires only that timers
        // started here have ended.
        long timers = timerThreads();
        for (int catalogId : new int[]{1011, 1012}) {
            WatchQueActivity watch = open(WatchQueActivity.class, catalogId, 3);
            ViewPager pager = watch.findViewById(R.id.vp_ques);
            View next = watch.findViewById(R.id.btn_next);
            int pages = pager.getAdapter().getCount();
            for (int i = 0; i < pages; i++) {
                pager.setCurrentItem(i);
                // Next is visible only on the last page.
                assertEquals(i == pages - 1 ? View.VISIBLE : View.GONE, next.getVisibility());
                play(500);
                SeekBar bar = pager.getChildAt(i).findViewById(R.id.seekBar);
                // After 500 ms the page's seek bar must have the 1500 ms default length as its max
                // and a progress above 0.
                waitUntil(() -> bar.getMax() == 1500 && bar.getProgress() > 0);
            }
            next.performClick();
            waitUntil(() -> back(watch) != null);
            assertEquals(200, back(watch).get_gold);
        }
        // each page's progress timer ends once its audio has stopped
        AudioPlayer.getInstance().stop();
        waitUntil(() -> timerThreads() <= timers);
    }

    /** Plays on in steps, giving the screen's progress timer (its own thread) time to look. */
    private static void narrate(long millis) throws InterruptedException {
        // Each 500 ms step of looper time is followed by 250 ms of real sleep for the timer
        // thread. The step count rounds up: 3500 ms takes 7 steps, 1500 ms takes 3, and 1200 ms
        // would also take 3.
        for (long t = 0; t < millis; t += 500) {
            play(500);
            Thread.sleep(250);
        }
        waitUntil(() -> true);
    }

    /**
     * Drags the narration's seek bar there and lets go. Robolectric's media player tells the new
     * position only once the seek is done (a device at once), so the thumb is let go a second time.
     */
    private static void seek(EnglishLectureHallActivity hall, int millis) {
        SeekBar bar = hall.findViewById(R.id.sb_progress);
        for (int i = 0; i < 2; i++) {
            hall.onStartTrackingTouch(bar);
            bar.setProgress(millis);
            hall.onStopTrackingTouch(bar);
            waitUntil(() -> true);
        }
        // Only whole seconds are compared, so 4000 passes for any position from 4000 to 4999 ms.
        assertEquals(millis / 1000, AudioPlayer.getInstance().getCurrentPosition() / 1000);
    }

    @Test
    public void lectureTurnsPagesWithTheNarrationPlaysItsVideoThenClaimsGold() throws Exception {
        Intent intent = tap(1011, 4);
        // The narration of catalog 1011's lecture is given 9000 ms before the screen starts, so it
        // is prepared with that length.
        lengths.put(DataSource.toDataSource(((CourseResourceEntity) intent.getSerializableExtra("RESOURCE")).content.get(0).audio_url), 9000);
        EnglishLectureHallActivity hall = start(EnglishLectureHallActivity.class, intent);
        ViewPager pager = hall.findViewById(R.id.vp_pager);
        AudioPlayer narration = AudioPlayer.getInstance();
        // After 3.5 s the pager has followed the narration to page 1, the time label shows the 9 s
        // total, and the narration is paused while page 1's video plays.
        narrate(3500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("0:09", ((TextView) hall.findViewById(R.id.tv_seek_time)).getText().toString());
        // the page's video plays (1.5 s) while the narration waits
        assertEquals(MediaStateHolder.MediaState.MEDIA_PAUSED, narration.getState());
        // The narration is playing again once the video's 1.5 s has passed, and 3 s more carries
        // the pager to page 2.
        narrate(1500);
        assertTrue(narration.isPlaying());
        narrate(3000);
        assertEquals(2, pager.getCurrentItem());
        // bt_play toggles between pause and play.
        hall.findViewById(R.id.bt_play).performClick();
        assertEquals(MediaStateHolder.MediaState.MEDIA_PAUSED, narration.getState());
        hall.findViewById(R.id.bt_play).performClick();
        assertTrue(narration.isPlaying());
        // Seeking back to 4 s returns the pager to page 1 and seeking to 8 s moves it to page 2,
        // so the page follows the narration position and not the order the pages were reached.
        seek(hall, 4000);
        assertEquals(1, pager.getCurrentItem());
        seek(hall, 8000);
        assertEquals(2, pager.getCurrentItem());
        // Nothing is handed back yet at 8 s. The next 1.5 s carries the narration past its 9 s
        // end, and the screen then hands back with gold.
        assertNull(back(hall));
        narrate(1500);
        waitUntil(() -> back(hall) != null);
        assertEquals(200, back(hall).get_gold);
    }

    @Test
    public void lectureSkipsThroughTheSkipDialog() {
        // Catalog 2011's lecture has two pages; the skip dialog's btn_go_skip hands back with gold
        // without any narration played.
        EnglishLectureHallActivity hall = open(EnglishLectureHallActivity.class, 2011, 4);
        assertEquals(2, ((ViewPager) hall.findViewById(R.id.vp_pager)).getAdapter().getCount());
        hall.findViewById(R.id.tv_go_next).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_go_skip).performClick();
        waitUntil(() -> back(hall) != null);
        assertEquals(200, back(hall).get_gold);
    }

    @Test
    public void translateShowsTagSpansAndTogglesTheRemark() {
        // Each row holds a catalog id, the English text, the Chinese translation, the number of
        // TagSpans, and the text the first tag's bubble shows.
        String[][] items = {{"1012", "Red and yellow make orange.", "红色和黄色在一起变成橙色。", "3", "红色"},
                {"2011", "Apple begins with the letter A.", "苹果的英文以字母A开头。", "2", "苹果"}};
        for (String[] item : items) {
            LisTranslateActivity translate = open(LisTranslateActivity.class, Integer.parseInt(item[0]), 7);
            TextView english = translate.findViewById(R.id.tv_english_txt);
            assertEquals(item[1], english.getText().toString());
            TagSpan[] spans = ((Spanned) english.getText()).getSpans(0, english.length(), TagSpan.class);
            assertEquals(Integer.parseInt(item[3]), spans.length);
            // Clicking the first span opens a popup with that tag's text and colours exactly one
            // stretch of the sentence.
            spans[0].onClick(english);
            PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(bubble.isShowing());
            assertEquals(item[4], ((TextView) bubble.getContentView().findViewById(R.id.tv_tag_text)).getText().toString());
            assertEquals(1, ((Spanned) english.getText()).getSpans(0, english.length(), ForegroundColorSpan.class).length);
            View remark = translate.findViewById(R.id.rl_listen_translate);
            assertEquals(item[2], ((TextView) translate.findViewById(R.id.tv_chinese_txt)).getText().toString());
            // The translation remark starts hidden, and tv_show_translate toggles it on and off.
            assertEquals(View.GONE, remark.getVisibility());
            translate.findViewById(R.id.tv_show_translate).performClick();
            assertEquals(View.VISIBLE, remark.getVisibility());
            translate.findViewById(R.id.tv_show_translate).performClick();
            assertEquals(View.GONE, remark.getVisibility());
        }
    }
}
