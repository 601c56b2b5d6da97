/* Stand-in for the speech evaluation engine (EvalEngine with its Mode and ErrorType): written from
 * the app's callers, which get these types in the recorder's callbacks and parse the result JSON
 * ({"lines":[{"score":0..100}]}). It records the microphone as 16 kHz mono PCM into a WAV file and
 * scores the recording from its own audio: how much of it is voiced, how loud, how long and how
 * evenly, against the time the reference text takes to say. No speech recognition. */
package com.speech.eval.engine.core.model;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * One engine records and scores one attempt at a time:
 * {@link #start(String, float, Object)} opens the microphone, {@link #stop()} ends the recording
 * and delivers the score (or an error) to the {@link EvalListener} on the main thread,
 * {@link #cancel()} drops the attempt. {@link #evaluate} scores given samples directly.
 */
public class EvalEngine {

    /** What is being read: one word, or a sentence (several words). */
    public enum Mode {
        WORD, SENTENCE
    }

    /** Where a failure happened. */
    public enum ErrorType {
        /** Opening or reading the microphone. */
        RECORD,
        /** Scoring the recording. */
        EVALUATE
    }

    /** Callbacks, all on the main thread. */
    public interface EvalListener {
        /** The loudness of the latest recorded chunk, 0..100. */
        void onVolume(EvalEngine engine, int volume);

        /**
         * @param result the result JSON (see {@link #evaluate})
         * @param audioPath the WAV file of the recording
         * @param durationMillis the length of the recording
         */
        void onResult(EvalEngine engine, String result, String audioPath, Mode mode, Object mark,
                int durationMillis);

        void onError(EvalEngine engine, EvalError error, ErrorType type, Mode mode, Object mark);
    }

    public static final int SAMPLE_RATE = 16000;
    /** A recording stops by itself after this long. */
    public static final int MAX_RECORD_MILLIS = 60000;

    private static final int FRAME_MILLIS = 20;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EvalListener listener;
    private Session session;

    public EvalEngine(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setEvalListener(EvalListener listener) {
        this.listener = listener;
    }

    /**
     * Starts recording an attempt at reading {@code refText}. An attempt still running is
     * cancelled first.
     *
     * @param coefficient how lenient the score is: 1 scores as measured, a smaller value (e.g.
     *         0.8) lifts the scores (score = 100 * raw^coefficient); 0 or less means 1
     * @param mark handed back unchanged in the callbacks
     */
    public void start(String refText, float coefficient, Object mark) {
        cancel();
        session = new Session(refText, coefficient, mark, modeOf(refText));
        new Thread(session, "speech-eval").start();
    }

    /** Ends the recording and scores it; the listener gets onResult or onError. */
    public void stop() {
        if (session != null) {
            session.finish(false);
            session = null;
        }
    }

    /** Ends the recording without scoring it; the listener gets nothing. */
    public void cancel() {
        if (session != null) {
            session.finish(true);
            session = null;
        }
    }

    public void release() {
        cancel();
        listener = null;
    }

    /** WORD for a text of one word, SENTENCE otherwise. */
    public static Mode modeOf(String refText) {
        return countWords(refText) <= 1 && countCjk(refText) <= 1 ? Mode.WORD : Mode.SENTENCE;
    }

    /**
     * Scores a recording of {@code refText}: 16-bit PCM {@code samples[0..count)} at
     * {@code sampleRate}. The result JSON is
     * <pre>{"mode":"SENTENCE","ref_text":..,"duration":ms,"score":S,
     *  "lines":[{"text":..,"score":S,"integrity":..,"fluency":..,"pace":..,"loudness":..}]}</pre>
     * with whole numbers 0..100. One line holds the whole reference text.
     * <ul>
     * <li>integrity: voiced time against the time the text takes to say (0.4 s a word, 0.3 s a
     * Chinese character; about 60% of that is voiced);</li>
     * <li>fluency: the voiced share between the first and the last voiced frame (pauses lower it);</li>
     * <li>pace: the span from first to last voiced frame against the text's time (too fast or too
     * slow lowers it);</li>
     * <li>loudness: mean level of the voiced frames, full at -30 dBFS and above.</li>
     * </ul>
     * score = 100 * (0.45 integrity + 0.25 fluency + 0.15 pace + 0.15 loudness) ^ coefficient.
     *
     * @throws EvalError ERROR_NO_TEXT for an empty text, ERROR_NO_VOICE when no frame is voiced
     */
    public static String evaluate(short[] samples, int count, int sampleRate, String refText,
            float coefficient) throws EvalError {
        if (refText == null || refText.trim().isEmpty()) {
            throw new EvalError(EvalError.ERROR_NO_TEXT, "没有评测文本");
        }
        int frameLength = sampleRate * FRAME_MILLIS / 1000;
        int frames = count / frameLength;
        if (frames == 0) {
            throw new EvalError(EvalError.ERROR_NO_VOICE, "没有检测到声音");
        }
        double[] levels = new double[frames];
        for (int f = 0; f < frames; f++) {
            levels[f] = levelDb(samples, f * frameLength, frameLength);
        }
        double[] sorted = levels.clone();
        Arrays.sort(sorted);
        double noiseFloor = sorted[frames / 10];
        // A voiced frame stands 10 dB above the background and above -50 dBFS.
        double threshold = Math.max(noiseFloor + 10, -50);

        int voiced = 0;
        int first = -1;
        int last = -1;
        double voicedLevelSum = 0;
        for (int f = 0; f < frames; f++) {
            if (levels[f] > threshold) {
                voiced++;
                voicedLevelSum += levels[f];
                if (first < 0) {
                    first = f;
                }
                last = f;
            }
        }
        if (voiced == 0) {
            throw new EvalError(EvalError.ERROR_NO_VOICE, "没有检测到声音");
        }

        Mode mode = modeOf(refText);
        double expectedSeconds = Math.max(mode == Mode.WORD ? 0.6 : 0.8,
                countWords(refText) * 0.4 + countCjk(refText) * 0.3);
        double voicedSeconds = voiced * FRAME_MILLIS / 1000.0;
        int spanFrames = last - first + 1;
        double spanSeconds = spanFrames * FRAME_MILLIS / 1000.0;

        double integrity = Math.min(1, voicedSeconds / (0.6 * expectedSeconds));
        double fluency = Math.min(1, voiced / (double) spanFrames / 0.7);
        double pace;
        if (spanSeconds < 0.5 * expectedSeconds) {
            pace = spanSeconds / (0.5 * expectedSeconds);
        } else if (spanSeconds > 2 * expectedSeconds) {
            pace = 2 * expectedSeconds / spanSeconds;
        } else {
            pace = 1;
        }
        double meanLevel = voicedLevelSum / voiced;
        double loudness = clamp((meanLevel + 50) / 20, 0, 1) * 0.6 + 0.4;

        double raw = 0.45 * integrity + 0.25 * fluency + 0.15 * pace + 0.15 * loudness;
        double exponent = coefficient > 0 ? coefficient : 1;
        int score = (int) Math.round(100 * Math.pow(clamp(raw, 0, 1), exponent));

        JsonObject line = new JsonObject();
        line.addProperty("text", refText);
        line.addProperty("score", score);
        line.addProperty("integrity", percent(integrity));
        line.addProperty("fluency", percent(fluency));
        line.addProperty("pace", percent(pace));
        line.addProperty("loudness", percent(loudness));
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject result = new JsonObject();
        result.addProperty("mode", mode.name());
        result.addProperty("ref_text", refText);
        result.addProperty("duration", (int) (count * 1000L / sampleRate));
        result.addProperty("score", score);
        result.add("lines", lines);
        return result.toString();
    }

    // ---------------------------------------------------------------- internals

    private static int percent(double value) {
        return (int) Math.round(100 * clamp(value, 0, 1));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The RMS level of samples[from..from+length) in dB below full scale (-120..0). */
    private static double levelDb(short[] samples, int from, int length) {
        double sum = 0;
        for (int i = from; i < from + length; i++) {
            double s = samples[i] / 32768.0;
            sum += s * s;
        }
        double rms = Math.sqrt(sum / length);
        return 20 * Math.log10(Math.max(rms, 1e-6));
    }

    private static int countWords(String text) {
        int words = 0;
        boolean inWord = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean letter = (c < 0x2E80) && Character.isLetterOrDigit(c);
            if (letter && !inWord) {
                words++;
            }
            inWord = letter || (inWord && c == '\'');
        }
        return words;
    }

    private static int countCjk(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
                n++;
            }
        }
        return n;
    }

    private static void writeWav(File file, short[] samples, int count, int sampleRate) throws IOException {
        int dataBytes = count * 2;
        byte[] header = new byte[44];
        writeAscii(header, 0, "RIFF");
        writeInt(header, 4, 36 + dataBytes);
        writeAscii(header, 8, "WAVE");
        writeAscii(header, 12, "fmt ");
        writeInt(header, 16, 16);
        writeShort(header, 20, 1);              // PCM
        writeShort(header, 22, 1);              // mono
        writeInt(header, 24, sampleRate);
        writeInt(header, 28, sampleRate * 2);   // byte rate
        writeShort(header, 32, 2);              // block align
        writeShort(header, 34, 16);             // bits per sample
        writeAscii(header, 36, "data");
        writeInt(header, 40, dataBytes);
        byte[] data = new byte[dataBytes];
        for (int i = 0; i < count; i++) {
            data[2 * i] = (byte) samples[i];
            data[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(header);
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void writeAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void writeInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void writeShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    /** One recorded attempt, run on its own thread. */
    private class Session implements Runnable {
        final String refText;
        final float coefficient;
        final Object mark;
        final Mode mode;
        private volatile boolean stopped;
        private volatile boolean cancelled;

        Session(String refText, float coefficient, Object mark, Mode mode) {
            this.refText = refText;
            this.coefficient = coefficient;
            this.mark = mark;
            this.mode = mode;
        }

        void finish(boolean cancel) {
            cancelled = cancel;
            stopped = true;
        }

        @Override
        public void run() {
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
            short[] pcm = new short[SAMPLE_RATE * 4];
            int count = 0;
            AudioRecord recorder = null;
            try {
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IllegalStateException("microphone not initialized");
                }
                recorder.startRecording();
                short[] chunk = new short[bufferSize / 2];
                int maxSamples = SAMPLE_RATE / 1000 * MAX_RECORD_MILLIS;
                while (!stopped && count < maxSamples) {
                    int n = recorder.read(chunk, 0, chunk.length);
                    if (n < 0) {
                        throw new IllegalStateException("microphone read failed: " + n);
                    }
                    if (n == 0) {
                        Thread.sleep(10);
                        continue;
                    }
                    if (count + n > pcm.length) {
                        pcm = Arrays.copyOf(pcm, Math.max(pcm.length * 2, count + n));
                    }
                    System.arraycopy(chunk, 0, pcm, count, n);
                    count += n;
                    postVolume((int) clamp((levelDb(chunk, 0, n) + 60) * 100 / 60, 0, 100));
                }
            } catch (Exception e) {
                releaseQuietly(recorder);
                postError(new EvalError(EvalError.ERROR_RECORDER, "录音失败：" + e.getMessage()), ErrorType.RECORD);
                return;
            }
            releaseQuietly(recorder);
            if (cancelled) {
                return;
            }
            try {
                String result = evaluate(pcm, count, SAMPLE_RATE, refText, coefficient);
                File dir = new File(context.getCacheDir(), "speech_eval");
                dir.mkdirs();
                File wav = new File(dir, "eval_" + System.currentTimeMillis() + ".wav");
                writeWav(wav, pcm, count, SAMPLE_RATE);
                postResult(result, wav.getAbsolutePath(), (int) (count * 1000L / SAMPLE_RATE));
            } catch (EvalError e) {
                postError(e, ErrorType.EVALUATE);
            } catch (IOException e) {
                postError(new EvalError(EvalError.ERROR_RECORDER, "录音保存失败：" + e.getMessage()), ErrorType.RECORD);
            }
        }

        private void releaseQuietly(AudioRecord recorder) {
            if (recorder != null) {
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop();
                }
                recorder.release();
            }
        }

        /** On the main thread: a session that ended by itself (error, time limit) is no longer current. */
        private void ended() {
            if (session == this) {
                session = null;
            }
        }

        private void postVolume(final int volume) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !cancelled) {
                        listener.onVolume(EvalEngine.this, volume);
                    }
                }
            });
        }

        private void postResult(final String result, final String path, final int millis) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ended();
                    if (listener != null) {
                        listener.onResult(EvalEngine.this, result, path, mode, mark, millis);
                    }
                }
            });
        }

        private void postError(final EvalError error, final ErrorType type) {
            if (cancelled) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ended();
                    if (listener != null) {
                        listener.onError(EvalEngine.this, error, type, mode, mark);
                    }
                }
            });
        }
    }
}
