/*
 * Stand-in for Alibaba's mobile analytics (MAN, not served by a registry): the service entry.
 */
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService SERVICE = new MANService();

    public static MANService getService() {
        return SERVICE;
    }
}
