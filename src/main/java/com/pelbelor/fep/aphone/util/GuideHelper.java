/*
 * Shows one-time guide layers over a container and removes them all once one is tapped. show skips
 * any key that GuideUtils already marks as seen. Each layer it adds is tracked in SHOWING under
 * its key. A tap marks the key as seen and removes every live layer of that key. Seen flags go
 * through the application context from init, or through the activity's application context when
 * init was not called.
 */
package com.pelbelor.fep.aphone.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbelor.qlyy.aphone.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zhl.common.utils.DensityHelper;
import zhl.common.utils.GuideUtils;

/**
 * One-time guides: a dimmed layer with a tip over a screen part, shown until the user taps it once.
 * That a guide was seen is kept in the preferences under its key, so it never shows again.
 */
public class GuideHelper {
    private static final String KEY_SPOKEN_PRACTICE = "SPOKEN_PRACTICE_GUIDE";

    private static Context appContext;
    /** The layers of each key on screen now: pages of one pager may each show the same guide. */
    private static final Map<String, List<WeakReference<View>>> SHOWING = new HashMap<>();

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    /**
     * The guide of key over container, its tip offsetDp dp below the container's top.
     */
    public static void showGuide(Activity activity, ViewGroup container, String key, int offsetDp) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // A negative offset counts as 0.
        params.topMargin = DensityHelper.dpToPx(activity, Math.max(offsetDp, 0));
        show(activity, container, key, tipOf(key), params);
    }

    /**
     * The question-paging guide of the activity over container, its tip placed by params.
     */
    public static void showGuide(Activity activity, RelativeLayout container, RelativeLayout.LayoutParams params) {
        // Keyed by the activity's class name, so each activity's paging guide is seen once,
        // independently of the others.
        show(activity, container, activity.getClass().getName(), R.string.guide_question_page, params);
    }

    /**
     * Any key other than the spoken-practice one gets the question-paging text.
     */
    private static int tipOf(String key) {
        if (KEY_SPOKEN_PRACTICE.equals(key)) {
            return R.string.guide_spoken_practice;
        }
        return R.string.guide_question_page;
    }

    private static Context prefsContext(Activity activity) {
        return appContext != null ? appContext : activity.getApplicationContext();
    }

    private static void show(final Activity activity, ViewGroup container, final String key, int tipRes,
                             RelativeLayout.LayoutParams tipParams) {
        // A null container shows nothing. So does a key that was seen before.
        if (container == null || GuideUtils.isGuideShown(prefsContext(activity), key)) {
            return;
        }
        // Inflated without attaching, so that it can be added below with a full-size layout.
        final View layer = LayoutInflater.from(activity).inflate(R.layout.guide_overlay, container, false);
        TextView tip = (TextView) layer.findViewById(R.id.tv_guide_tip);
        tip.setText(tipRes);
        tip.setLayoutParams(tipParams);
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the key as seen before removing, so later pages of the pager no longer
                // show it.
                GuideUtils.setGuideShown(prefsContext(activity), key);
                dismissAll(key);
            }
        });
        container.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        List<WeakReference<View>> layers = SHOWING.get(key);
        if (layers == null) {
            layers = new ArrayList<>();
            SHOWING.put(key, layers);
        }
        layers.add(new WeakReference<>(layer));
    }

    private static void dismissAll(String key) {
        // The key's list is taken out of the map first. A later show of the same key starts a
        // fresh list.
        List<WeakReference<View>> layers = SHOWING.remove(key);
        if (layers == null) {
            return;
        }
        for (WeakReference<View> ref : layers) {
            View layer = ref.get();
            // Skips views that were collected already or that were detached some other way.
            if (layer != null && layer.getParent() instanceof ViewGroup) {
                ((ViewGroup) layer.getParent()).removeView(layer);
            }
        }
    }
}
