/*
 * Mutable author record with an id, a display name and a profile URL; every field defaults to an
 * empty string, and the reshare-author subclass reuses these fields unchanged.
 */
package com.cysaro.dronalite.vo;

/**
 * The author of a knowledge-feed item.
 */
public class KnowledgeFeedAuthor {
    private String userId = "";
    private String userName = "";
    private String userProfileUrl = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    public void setUserProfileUrl(String userProfileUrl) {
        this.userProfileUrl = userProfileUrl;
    }
}
