/*
 * Names the user a notification comes from by id, name and profile url. It has the same shape as
 * NotificationForUserVO but is a separate type, so the two roles cannot be passed in place of each
 * other.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class NotificationFromUserVO implements Serializable {
    /**
     * The empty-string defaults apply only with the no-argument constructor; the three-argument
     * constructor replaces them, even with null.
     */
    private String mUserId="";
    private String mUserName="";
    private String mUserProfileUrl="";

    public NotificationFromUserVO(){}

    public NotificationFromUserVO(String mUserId, String mUserName, String mUserProfileUrl) {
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
