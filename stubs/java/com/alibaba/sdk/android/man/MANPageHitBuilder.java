/*
 * Stand-in for Alibaba's mobile analytics (MAN, not served by a registry): builds one page hit.
 */
package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

public class MANPageHitBuilder {
    private final Map<String, String> hit = new HashMap<>();

    public MANPageHitBuilder(String pageName) {
        hit.put("page", pageName);
    }

    public MANPageHitBuilder setReferPage(String referPage) {
        hit.put("refer", referPage);
        return this;
    }

    public MANPageHitBuilder setDurationOnPage(long millis) {
        hit.put("duration", String.valueOf(millis));
        return this;
    }

    public MANPageHitBuilder setProperty(String key, String value) {
        hit.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(hit);
    }
}
