/* Stand-in for the speech evaluation engine's error (EvalError): written from the app's callers,
 * which receive it in the recorder's error callback and read its error code. */
package com.speech.eval.engine.core.model;

/**
 * Why a recording could not be scored. {@link #errorCode} is one of the ERROR_ constants.
 */
public class EvalError extends Exception {

    /** The microphone could not be opened or read. */
    public static final int ERROR_RECORDER = -2001;
    /** The recording holds no voice (silence or background noise only). */
    public static final int ERROR_NO_VOICE = -2002;
    /** There is no reference text to score the recording against. */
    public static final int ERROR_NO_TEXT = -2003;

    public final int errorCode;

    public EvalError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
