/*
 * Stand-in for Umeng share's UMShareConfig (share SDK, not served by a registry): the share
 * options the app sets; the stand-in keeps them.
 */
package com.umeng.socialize;

public class UMShareConfig {
    int sinaAuthType;
    boolean needAuthOnGetUserInfo;
    boolean openShareEditActivity;

    public UMShareConfig setSinaAuthType(int type) {
        sinaAuthType = type;
        return this;
    }

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
        return this;
    }

    public UMShareConfig isOpenShareEditActivity(boolean open) {
        openShareEditActivity = open;
        return this;
    }
}
