/*
 * Stand-in for Umeng share's UMWeb (share SDK, not served by a registry): a web page to share.
 */
package com.umeng.socialize.media;

public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private String thumbUrl;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Takes a url string; Umeng's UMWeb takes a UMImage.
     */
    public void setThumb(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String toText() {
        StringBuilder sb = new StringBuilder();
        if (title != null) {
            sb.append(title).append('\n');
        }
        if (description != null) {
            sb.append(description).append('\n');
        }
        return sb.append(url).toString();
    }
}
