/*
 * Holds the evaluation coefficient and maps a score to stars. init reads the coefficient once from
 * private preferences into a static field and needs the OAuth application context. Before init
 * runs, getOralCoefficient returns 1.0 from the default 100.
 */
package com.pelbelor.fep.aphone.util;

import android.content.Context;

import zhl.common.oauth.OauthApplicationLike;

/**
 * Score helpers of the question screens: the default leniency of the speech evaluation, and the
 * stars a score earns.
 */
public class ScoreUtils {
    private static final String PREFS = "score_config";
    /** The default evaluation coefficient in percent, like a question's oral_coefficient. */
    private static final String KEY_ORAL_COEFFICIENT = "oral_coefficient";
    private static final int DEFAULT_ORAL_COEFFICIENT = 100;

    /** The kinds of paper a score is turned into stars for. */
    public enum ScoreType {
        Emigrated // 闯关: 3 stars at most
    }

    /**
     * Stays 100 until init reads a saved value; nothing in this class writes one.
     */
    private static int oralCoefficient = DEFAULT_ORAL_COEFFICIENT;

    /** Reads the saved evaluation coefficient (100, scores as measured, when none is saved). */
    public static void init() {
        Context context = OauthApplicationLike.getOauthApplicationContext();
        oralCoefficient = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_ORAL_COEFFICIENT, DEFAULT_ORAL_COEFFICIENT);
    }

    /** The coefficient for questions that bring none of their own, as a fraction (100 is 1.0). */
    public static float getOralCoefficient() {
        // Example: a saved 80 yields 0.8F; dividing by a float keeps the fraction that integer
        // division would drop.
        return oralCoefficient / 100.0F;
    }

    /**
     * The stars a score of 0 to 100 earns. Emigrated: 90 and above 3, 75 and above 2, 60 (the pass
     * mark of the speaking questions) and above 1, below 60 none.
     */
    public static int convertScore(int score, ScoreType type) {
        switch (type) {
            case Emigrated:
            // Every type falls through to the same thresholds, so a new enum value scores like
            // Emigrated until it gets its own case.
            default:
                if (score >= 90) {
                    return 3;
                } else if (score >= 75) {
                    return 2;
                } else if (score >= 60) {
                    return 1;
                }
                return 0;
        }
    }
}
