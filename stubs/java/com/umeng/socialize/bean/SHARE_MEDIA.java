/*
 * Stand-in for Umeng share's SHARE_MEDIA (share SDK, not served by a registry): the platforms.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Umeng's enum has far more platforms.
     */
    WEIXIN("微信"), WEIXIN_CIRCLE("朋友圈"), QQ("QQ"), QZONE("QQ空间"), SINA("新浪微博");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    public String getShowWord() {
        return showWord;
    }
}
