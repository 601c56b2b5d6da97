/*
 * Robolectric tests for SpokenLessonLoader, which is started with a lesson and an entry type and
 * then starts a spoken screen from the host activity. The loader fetches the lesson and downloads
 * its files, showing a progress dialog, before entering the screen. A cached lesson can be entered
 * while the server is stopped. Type 1 leads to practice, 2 to the challenge levels, 3 to PK and 4
 * to self-challenge. Types 3 and 4 are refused with a toast while the lesson's star is 0. Every
 * loader is released once its outcome has been observed.
 */
package com.pelbelor.fep.aphone.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.FrameActivity;
import com.pelbelor.fep.aphone.activity.study.SpokenChallengeSelfActivity;
import com.pelbelor.fep.aphone.activity.study.SpokenEmigratedActivity;
import com.pelbelor.fep.aphone.activity.study.SpokenPkActivity;
import com.pelbelor.fep.aphone.activity.study.SpokenPracticeActivity;
import com.pelbelor.fep.aphone.config.AppConstants;
import com.pelbelor.fep.aphone.entity.spoken.LessonEntity;
import com.pelbelor.fep.aphone.util.SpokenLessonLoader;
import com.pelbelor.qlyy.aphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpokenLessonLoaderTest {
    @Rule
    public StubServer stub = new StubServer();
    private FrameActivity host;

    private void signIn() {
        stub.signIn();
        host = Robolectric.buildActivity(FrameActivity.class,
                new Intent().putExtra(FrameActivity.EXTRA_CHANGE_FRAGMENT, 2)).setup().get();
        // Whatever the frame started while being created is consumed here, so later lookups see
        // only the loader's intent.
        shadowOf(host).getNextStartedActivity();
    }

    private static LessonEntity lesson(int id, int star) {
        LessonEntity lesson = new LessonEntity();
        lesson.lesson_id = id;
        lesson.star = star;
        return lesson;
    }

    /** The screen the loader enters once it has fetched and downloaded what it needs. */
    private Intent enter(LessonEntity lesson, int type) {
        SpokenLessonLoader loader = new SpokenLessonLoader(host);
        loader.start(lesson, type);
        // peek waits without consuming, so after release the intent is still there to return.
        StubServer.waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        loader.release();
        return shadowOf(host).getNextStartedActivity();
    }

    private void refused(LessonEntity lesson, int type, String why) {
        SpokenLessonLoader loader = new SpokenLessonLoader(host);
        loader.start(lesson, type);
        StubServer.waitUntil(() -> why.equals(ShadowToast.getTextOfLatestToast()));
        loader.release();
        // A refusal must show the given toast and start no screen.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void lessonsAreFetchedDownloadedAndEnteredByType() {
        signIn();
        Intent practice = enter(lesson(1, 3), 1);
        assertEquals(SpokenPracticeActivity.class.getName(), practice.getComponent().getClassName());
        // The downloaded record file must exist and be non-empty before practice is entered.
        assertTrue(new File(AppConstants.examRecordPath(113)).length() > 0);
        boolean progressShown = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The download progress dialog is recognised by its rpb_download view among every
            // dialog shown so far.
            progressShown |= d.findViewById(R.id.rpb_download) != null;
        }
        assertTrue(progressShown);
        SpokenPracticeActivity screen = Robolectric.buildActivity(SpokenPracticeActivity.class, practice).setup().get();
        assertTrue(StubServer.texts(screen).contains("口语练习 | 1/3 | Good morning, Tom. | 早上好，汤姆。"));

        // an hour on, the cached lesson is entered at once and refreshed behind; the screen is
        // left before the refresh is answered
        RuntimeEnvironment.getApplication().getSharedPreferences("request_record", Context.MODE_PRIVATE).edit().clear().commit();
        SpokenLessonLoader left = new SpokenLessonLoader(host);
        left.start(lesson(1, 3), 1);
        // Released straight after start, yet the practice screen is still started, as the
        // assertion below shows.
        left.release();
        StubServer.settle();
        StubServer.waitUntil(() -> true);
        assertEquals(SpokenPracticeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        SpokenEmigratedActivity emigrated = Robolectric.buildActivity(SpokenEmigratedActivity.class, enter(lesson(2, 1), 2)).setup().get();
        assertTrue(StubServer.texts(emigrated).contains("口语闯关 | 1/2 | What colour is it? | 它是什么颜色？"));

        stub.server.stop();
        // The server is stopped here, so these entries are served from the lesson 1 content
        // already cached.
        assertEquals(SpokenEmigratedActivity.class.getName(), enter(lesson(1, 3), 2).getComponent().getClassName());
        assertEquals(SpokenPkActivity.class.getName(), enter(lesson(1, 3), 3).getComponent().getClassName());
        assertEquals(SpokenChallengeSelfActivity.class.getName(), enter(lesson(1, 3), 4).getComponent().getClassName());
    }

    @Test
    public void pkAndChallengeAreRefusedForAnUnstarredLesson() {
        signIn();
        refused(lesson(2, 0), 3, "本关你还没有完成闯关，需要先完成闯关才能PK哦");
        refused(lesson(2, 0), 4, "本关你还没有完成闯关，需要先完成闯关才能挑战哦");
        // An unstarred lesson can still be entered through the challenge-level type.
        assertEquals(SpokenEmigratedActivity.class.getName(), enter(lesson(2, 0), 2).getComponent().getClassName());
    }
}
