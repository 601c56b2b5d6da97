/*
 * Runs one evaluation attempt at a time through two flags: recording while the microphone is open,
 * and evaluating from release until the engine answers. A press shows the pressed picture and
 * calls onPrepare, then onStart, from which the caller calls startEvaluate. Releasing the button
 * stops the engine and disables it. The engine's onResult or onError, or onCancel, ends the
 * attempt through endAttempt. The engine listener, the touch listener and the public methods all
 * share these flags. After release, presses are no longer handled.
 */
package com.pelbelor.fep.aphone.util.recorder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelbelor.fep.aphone.ui.RecorderVisulizerView;
import com.speech.eval.engine.core.model.EvalEngine;
import com.speech.eval.engine.core.model.EvalError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import zhl.common.base.BaseActivity;
import zhl.common.utils.LogUtil;

/**
 * Hold-to-record with speech evaluation, on a record button. Pressing the button tells the
 * listener (onPrepare, then onStart, where the caller calls startEvaluate with the text to read);
 * the microphone records until the button is let go (onStop); the evaluation engine then scores
 * the recording against the text and the listener gets onResult (the result JSON, the WAV file and
 * its length) or onError. While the recording is scored the button is disabled.
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";

    public interface RecorderListener {
        /** The button is pressed: whatever plays should stop. */
        void onPrepare();

        /** Recording may begin: the listener calls startEvaluate. */
        void onStart();

        /** The button is let go: the recording is being scored. */
        void onStop();

        /** A recording or its scoring was dropped (onCancel). */
        default void onCancel() {
        }

        /** The voice volume while recording, 0..100. */
        default void onVolumeChanged(int volume) {
        }

        /** The score was shown (showScore). */
        void onFinish();

        /** @param duration how long the attempt had been recorded, in ms */
        void onError(EvalEngine engine, EvalError error, EvalEngine.ErrorType type, EvalEngine.Mode mode,
                     Object mark, int duration);

        /**
         * @param result the evaluation result JSON ({"lines":[{"score":0..100,..}],..})
         * @param audioPath the WAV file of the recording
         * @param duration the length of the recording, in ms
         */
        void onResult(String result, String audioPath, EvalEngine.Mode mode, Object mark, int duration);
    }

    private final BaseActivity activity;
    private final RecorderVisulizerView recorderView;
    private final EvalEngine engine;
    /**
     * May be null; every call on it is guarded.
     */
    private RecorderListener listener;
    private boolean touchEnabled = true;
    /**
     * Picture resources; 0 means none was set, and showPicture then leaves the background as it
     * is.
     */
    private int normalRes;
    private int pressedRes;

    /** The microphone is open (between startEvaluate and the button's release). */
    private boolean recording;
    /** A recording is being scored. */
    private boolean evaluating;
    /**
     * Set in startEvaluate; onError measures the attempt's length from it, since the engine's
     * error callback gives no duration.
     */
    private long startTime;
    /** Where the caller wants the WAV file of the current attempt; empty keeps the engine's file. */
    private String savePath;

    public AudioRecorder(BaseActivity activity, RecorderVisulizerView recorderView) {
        this.activity = activity;
        this.recorderView = recorderView;
        // One engine per recorder, made with the activity; release frees it.
        this.engine = new EvalEngine(activity);
        engine.setEvalListener(new EvalEngine.EvalListener() {
            @Override
            public void onVolume(EvalEngine engine, int volume) {
                // Volume reports after the button is released are ignored, so the meter stays at 0
                // while scoring.
                if (recording) {
                    AudioRecorder.this.recorderView.setVolume(volume);
                    if (listener != null) {
                        listener.onVolumeChanged(volume);
                    }
                }
            }

            @Override
            public void onResult(EvalEngine engine, String result, String audioPath, EvalEngine.Mode mode,
                                 Object mark, int durationMillis) {
                // The attempt ends before the listener runs, so a listener that starts another
                // attempt finds the flags cleared and the button enabled.
                endAttempt();
                // The file is moved before the listener sees its path, so the listener gets the
                // kept location.
                String path = keepRecording(audioPath);
                if (listener != null) {
                    listener.onResult(result, path, mode, mark, durationMillis);
                }
            }

            @Override
            public void onError(EvalEngine engine, EvalError error, EvalEngine.ErrorType type, EvalEngine.Mode mode,
                                Object mark) {
                // Example: an attempt started at 1,000 ms and failing at 4,200 ms reports 3,200
                // ms.
                int duration = (int) (System.currentTimeMillis() - startTime);
                LogUtil.e(TAG, "evaluation failed: " + error.getMessage());
                endAttempt();
                if (listener != null) {
                    listener.onError(engine, error, type, mode, mark, duration);
                }
            }
        });
        recorderView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onRecorderTouch(event);
            }
        });
    }

    public void setRecorderListener(RecorderListener listener) {
        this.listener = listener;
    }

    /** Whether pressing the button records (it does unless turned off). */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /** The button's picture while it is not pressed. */
    public void setNormalBackground(int drawableRes) {
        this.normalRes = drawableRes;
        recorderView.setBackgroudnResource(drawableRes);
    }

    /** The button's picture while it is held down. */
    public void setPressedBackground(int drawableRes) {
        this.pressedRes = drawableRes;
    }

    /**
     * Opens the microphone for an attempt at reading text; called from the listener's onStart.
     *
     * @param mark handed back in onResult and onError
     * @param path where to keep the WAV file of the recording; empty keeps it where the engine
     *         wrote it
     * @param coefficient how lenient the scoring is: 1 scores as measured, less lifts the score
     */
    public void startEvaluate(Object mark, String text, String path, float coefficient) {
        // The flags are set before engine.start, so volume reports of the new attempt pass the
        // recording check and a leftover scoring state is dropped.
        savePath = path;
        recording = true;
        evaluating = false;
        startTime = System.currentTimeMillis();
        engine.start(text, coefficient, mark);
    }

    /** Shows the score (0 to 100) of the attempt, then tells the listener onFinish. */
    public void showScore(int score) {
        Toast toast = Toast.makeText(activity, score + "分", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        if (listener != null) {
            listener.onFinish();
        }
    }

    /** Drops the attempt in hand, recording or being scored; nothing happens when there is none. */
    public void onCancel() {
        // Without this guard, a cancel with nothing in hand would still cancel the engine and tell
        // the listener.
        if (!recording && !evaluating) {
            return;
        }
        engine.cancel();
        // endAttempt re-enables the button only if it was disabled for scoring.
        endAttempt();
        showPicture(normalRes);
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void release() {
        // The flags are cleared directly, not through endAttempt, so a button disabled for scoring
        // stays disabled.
        engine.release();
        recording = false;
        evaluating = false;
        recorderView.setOnTouchListener(null);
        listener = null;
    }

    private boolean onRecorderTouch(MotionEvent event) {
        // Returning false leaves the event to the view's own handling while recording is switched
        // off.
        if (!touchEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                showPicture(pressedRes);
                // onPrepare comes first, so playback stops before the caller starts recording in
                // onStart. The press is consumed even when there is no listener.
                if (listener != null) {
                    listener.onPrepare();
                    listener.onStart();
                }
                return true;
            case MotionEvent.ACTION_UP:
                showPicture(normalRes);
                // A release with no attempt open, for example when the listener did not call
                // startEvaluate, only restores the picture.
                if (recording) {
                    recording = false;
                    evaluating = true;
                    recorderView.setVolume(0);
                    // A disabled view gets no touch-listener calls, so a second press cannot start
                    // an attempt until endAttempt enables it again.
                    recorderView.setEnabled(false);
                    engine.stop();
                    if (listener != null) {
                        listener.onStop();
                    }
                }
                return true;
            // The system took the gesture away, for example when a parent began scrolling, so the
            // attempt is dropped instead of scored.
            case MotionEvent.ACTION_CANCEL:
                showPicture(normalRes);
                onCancel();
                return true;
            // Moves are consumed as well, so the view keeps receiving the gesture until it ends.
            default:
                return true;
        }
    }

    /** The attempt is over (scored, failed or dropped): the button takes the next one. */
    private void endAttempt() {
        // Read before clearing, because only an attempt that reached scoring had disabled the
        // button.
        boolean wasEvaluating = evaluating;
        recording = false;
        evaluating = false;
        recorderView.setVolume(0);
        if (wasEvaluating) {
            recorderView.setEnabled(true);
        }
    }

    private void showPicture(int drawableRes) {
        if (drawableRes != 0) {
            recorderView.setBackgroudnResource(drawableRes);
        }
    }

    /** Moves the engine's WAV file to savePath when the caller gave one. */
    private String keepRecording(String audioPath) {
        // With no target, or no file from the engine, the engine's path is passed on unchanged.
        if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(audioPath)) {
            return audioPath;
        }
        File from = new File(audioPath);
        File to = new File(savePath);
        if (to.getParentFile() != null) {
            // The mkdirs result is not checked; a missing folder shows up below as a failed rename
            // and copy.
            to.getParentFile().mkdirs();
        }
        // Renaming is cheapest but can fail, for example across file systems; the copy then does
        // the move.
        if (from.renameTo(to)) {
            return to.getAbsolutePath();
        }
        try {
            copy(from, to);
            // The source is deleted only after a complete copy, and the delete's result is
            // ignored.
            from.delete();
            return to.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.e(TAG, "cannot keep the recording at " + savePath + ": " + e);
            // On failure the listener still gets a usable path: the engine's original file.
            return audioPath;
        }
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the file, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The nested finally blocks close the output and then the input, even when a read
                // or write throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
