/*
 * Names a user a notification is for by id, name and profile url. It is Serializable so it can be
 * written out as part of a NotificationsFeedsVO.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class NotificationForUserVO implements Serializable {
    /**
     * The empty-string defaults hold only with the no-argument constructor; the other constructor
     * and the setters can store null.
     */
    private String mUserId="";
    private String mUserName="";
    private String mUserProfileUrl="";

    public NotificationForUserVO(){}
    public NotificationForUserVO(String mUserId, String mUserName, String mUserProfileUrl) {
        this.mUserId = mUserId;
        this.mUserName = mUserName;
        this.mUserProfileUrl = mUserProfileUrl;
    }

    public String getmUserId() {
        return mUserId;
    }

    public String getmUserName() {
        return mUserName;
    }

    public String getmUserProfileUrl() {
        return mUserProfileUrl;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public void setmUserProfileUrl(String mUserProfileUrl) {
        this.mUserProfileUrl = mUserProfileUrl;
    }
}
