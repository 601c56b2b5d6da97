/*
 * Holds the QQ and WeChat app credentials as static string constants for other code to read; it
 * has no behaviour of its own.
 */
package com.pelbelor.fep.aphone.config;

/**
 * Keys of the QQ and WeChat apps the share SDK signs in with. The values are placeholders; the
 * WeChat app id is the same one the mini-program jump uses.
 */
public class ThirdPartyKeys {

    public static final String QQ_APP_ID         = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_KEY        = "YOUR_QQ_APP_KEY";
    public static final String WECHAT_APP_ID     = "YOUR_WX_APP_ID";
    public static final String WECHAT_APP_SECRET = "YOUR_WX_APP_SECRET";
}
