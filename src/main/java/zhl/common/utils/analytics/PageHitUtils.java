/*
 * Keeps the last page sent, so each hit refers back to the one before it, and a hit without
 * pageName repeats the previous page.
 */
package zhl.common.utils.analytics;

import com.alibaba.sdk.android.man.MANPageHitBuilder;
import com.alibaba.sdk.android.man.MANServiceProvider;

/**
 * Sends page hits to the analytics service. The key/value pairs become the hit's properties; a
 * "pageName" pair names the page, and the page before it is sent as the referring page.
 */
public class PageHitUtils {
    private static String lastPage;

    public static synchronized void sendPageHit(String[] keyValues) {
        String page = lastPage;
        // The last pageName pair wins. For example, after "home", {"pageName","detail","id","7"}
        // sends detail, referred by home, with both pairs as properties.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if ("pageName".equals(keyValues[i])) {
                page = keyValues[i + 1];
            }
        }
        MANPageHitBuilder builder = new MANPageHitBuilder(page);
        if (lastPage != null) {
            builder.setReferPage(lastPage);
        }
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            builder.setProperty(keyValues[i], keyValues[i + 1]);
        }
        MANServiceProvider.getService().getMANAnalytics().send(builder.build());
        // Stored after sending, so the next hit refers back to this page.
        lastPage = page;
    }

    /** Forgets the referring page, e.g. when the user signs out. */
    public static synchronized void clear() {
        lastPage = null;
    }
}
