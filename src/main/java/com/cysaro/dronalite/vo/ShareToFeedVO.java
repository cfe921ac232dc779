/*
 * Mutable url and title pair for a shared link; both default to empty strings, so neither getter
 * returns null before it is set.
 */
package com.cysaro.dronalite.vo;

/**
 * A link shared into the app (url and title) waiting to be posted to the feed.
 */
public class ShareToFeedVO {
    private String url = "";
    private String title = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
