/*
 * Tests the daily read-aloud screen by feeding the microphone synthetic audio through
 * ShadowAudioRecord. The score shown is compared with what EvalEngine.evaluate returns for the
 * same samples. A weak clip must score under 60, show red and keep submit disabled. A strong clip
 * must score at least 60, show green and enable submit. Playback is then checked through the
 * progress arc's sweep, and submitting shows the reward and the answer row.
 */
package com.pelbelor.fep.aphone.daily;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelbelor.fep.aphone.activity.course.DailyRecordActivity;
import com.pelbelor.fep.aphone.config.AppConstants;
import com.pelbelor.qlyy.aphone.R;
import com.google.gson.JsonParser;
import com.speech.eval.engine.core.model.EvalEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.pelbelor.fep.aphone.StubServer.texts;
import static com.pelbelor.fep.aphone.StubServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyRecordTest {
    @Rule
    public DailyStub stub = new DailyStub();

    /**
     * Holds the record button while the microphone hears a 220 Hz voice of this length and level
     * between 0.2 s of silence; answers the score the speech engine gives those samples.
     */
    static int record(View button, int voiceMs, int amplitude) throws Exception {
        // The clip counts 16 samples per millisecond. With voiceMs 200, the array holds 16 × 600 =
        // 9600 samples, and the tone fills samples 3200 to 6399.
        short[] clip = new short[16 * (200 + voiceMs + 200)];
        for (int i = 16 * 200; i < 16 * (200 + voiceMs); i++) {
            clip[i] = (short) (amplitude * Math.sin(i * 2 * Math.PI * 220 / EvalEngine.SAMPLE_RATE));
        }
        // The read position is held in an array so the anonymous source can advance it.
        int[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Each read hands out at most what remains and returns 0 once the clip is used up.
                int n = Math.min(size, clip.length - at[0]);
                System.arraycopy(clip, at[0], data, offset, n);
                at[0] += n;
                return n;
            }
        });
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The button is released only after every sample has been read, so the recording covers
        // the whole clip.
        waitUntil(() -> at[0] == clip.length);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The engine scores the same samples independently to give the value the screen must show.
        String result = EvalEngine.evaluate(clip, clip.length, EvalEngine.SAMPLE_RATE, "Practice makes perfect.", 1f);
        return JsonParser.parseString(result).getAsJsonObject().get("score").getAsInt();
    }

    /**
     * The arc is drawn onto a shadow canvas, and the sweep angle of the first arc drawn is read
     * back.
     */
    static float sweep(View arc) {
        Canvas canvas = new Canvas();
        arc.draw(canvas);
        return shadowOf(canvas).getDrawnArc(0).sweepAngle;
    }

    @Test
    public void readAloudIsScoredAgainstTheLineThenSubmitted() throws Exception {
        DailyRecordActivity a = DailyStub.open(DailyRecordActivity.class, false);
        View button = a.findViewById(R.id.rv_recorder);
        TextView score = a.findViewById(R.id.tv_record_score);
        TextView submit = a.findViewById(R.id.tv_submit);
        waitUntil(() -> new File(AppConstants.videoPath(802)).exists() && button.isEnabled());
        assertTrue(texts(a).contains("【每日跟读】熟能生巧 | ") && texts(a).contains("Practice makes perfect."));
        assertFalse(submit.isEnabled());

        int weak = record(button, 200, 300);
        waitUntil(() -> score.getVisibility() == View.VISIBLE);
        assertTrue(weak < 60);
        assertEquals(weak + "分", score.getText().toString());
        assertEquals(Color.parseColor("#ff4c4c"), score.getCurrentTextColor());
        assertFalse(submit.isEnabled());
        assertEquals("此句录音得分较低，请重新录音", ShadowToast.getTextOfLatestToast());
        int good = record(button, 1200, 8000);
        waitUntil(() -> score.getText().toString().equals(good + "分"));
        assertTrue(good >= 60);
        assertEquals(Color.parseColor("#00c927"), score.getCurrentTextColor());
        assertTrue(submit.isEnabled());

        View arc = a.findViewById(R.id.pa_record);
        float[] midway = {0};
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            // The recording plays for 1500 ms, and at 750 ms the current sweep is captured.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1500, 0);
            info.scheduleEventAtOffset(750, (mp, smp) -> midway[0] = sweep(arc));
            return info;
        });
        a.findViewById(R.id.ll_record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Halfway through, the sweep should be near 180. After 2000 ms playback has ended and the
        // arc is back at 0.
        assertTrue(midway[0] > 90 && midway[0] < 270);
        assertEquals(0f, sweep(arc), 0f);

        submit.performClick();
        assertEquals("获得5智慧币", DailyStub.gold(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_answer).getVisibility());
        assertTrue(texts(a).contains("李明 | 地板 | " + good + "分"));
    }
}
