/*
 * One shared tracker for the page on screen. trackPageStart stamps the start time,
 * updatePageProperties gathers properties, and trackPageEnd sends one hit with the elapsed time
 * and the properties, then resets both. The methods are synchronized because every caller shares
 * this instance.
 */
package zhl.common.utils.analytics;

import android.os.SystemClock;

import com.alibaba.sdk.android.man.MANPageHitBuilder;
import com.alibaba.sdk.android.man.MANServiceProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times the page that is shown and sends it, with its properties, when it ends.
 */
public class ManTracker {
    private static final ManTracker INSTANCE = new ManTracker();

    private long pageStart;
    private final Map<String, String> properties = new LinkedHashMap<>();

    public static ManTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void trackPageStart() {
        pageStart = SystemClock.elapsedRealtime();
    }

    public synchronized void updatePageProperties(String[] keyValues) {
        // Pairs are read as key then value; a trailing odd key is ignored, and a repeated key
        // keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            properties.put(keyValues[i], keyValues[i + 1]);
        }
    }

    public synchronized void trackPageEnd(String pageName, String referPage) {
        MANPageHitBuilder builder = new MANPageHitBuilder(pageName).setReferPage(referPage)
                .setDurationOnPage(pageStart == 0 ? 0 : SystemClock.elapsedRealtime() - pageStart);
        for (Map.Entry<String, String> e : properties.entrySet()) {
            builder.setProperty(e.getKey(), e.getValue());
        }
        MANServiceProvider.getService().getMANAnalytics().send(builder.build());
        properties.clear();
        pageStart = 0;
    }
}
