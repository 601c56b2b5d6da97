/*
 * Registers three parameters with RequestManager as common params: the build's version code, its
 * flavor as the channel, and the package name.
 */
package com.pelbelor.fep.aphone.request;

import android.app.Application;

import com.pelbelor.english.aphone.AppConfig;

import zhl.common.request.RequestManager;

/**
 * The app's own part of every request: its version and channel go with each one.
 */
public class RequestConfig {
    public static void init(Application application) {
        RequestManager.putCommonParam("app_version", AppConfig.VERSION_CODE);
        RequestManager.putCommonParam("channel", AppConfig.FLAVOR);
        RequestManager.putCommonParam("package_name", application.getPackageName());
    }
}
