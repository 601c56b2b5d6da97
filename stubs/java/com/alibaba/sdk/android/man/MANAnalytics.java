/*
 * Stand-in for Alibaba's mobile analytics (MAN, not served by a registry): keeps the page hits it
 * is sent in memory and writes them to the log; nothing leaves the device.
 */
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MANAnalytics {
    private final List<Map<String, String>> hits = new ArrayList<>();
    private boolean initialized;

    public void init(Application application, Context context) {
        initialized = application != null;
    }

    public synchronized void send(Map<String, String> hit) {
        if (!initialized) {
            return;
        }
        hits.add(hit);
        Log.d("MAN", String.valueOf(hit));
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
