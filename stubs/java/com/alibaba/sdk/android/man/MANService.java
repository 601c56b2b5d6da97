/*
 * Stand-in for Alibaba's mobile analytics (MAN, not served by a registry): the service.
 */
package com.alibaba.sdk.android.man;

public class MANService {
    private final MANAnalytics analytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
