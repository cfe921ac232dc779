/*
 * Describes the content a notification refers to by id, title and type strings. It is Serializable
 * so it can be written out inside a NotificationsFeedsVO.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class NotificationForContentVO implements Serializable {
    /**
     * The fields default to empty strings, so the no-argument constructor yields no nulls. The
     * three-argument constructor stores whatever it receives, null included.
     */
    private String mContentId="";
    private String mContentTitle="";
    private String mContentType="";

    public NotificationForContentVO(){}
    public NotificationForContentVO(String mContentId, String mContentTitle, String mContentType) {
        this.mContentId = mContentId;
        this.mContentTitle = mContentTitle;
        this.mContentType = mContentType;
    }

    public String getmContentId() {
        return mContentId;
    }

    public String getmContentTitle() {
        return mContentTitle;
    }

    public String getmContentType() {
        return mContentType;
    }

    public void setmContentId(String mContentId) {
        this.mContentId = mContentId;
    }

    public void setmContentTitle(String mContentTitle) {
        this.mContentTitle = mContentTitle;
    }

    public void setmContentType(String mContentType) {
        this.mContentType = mContentType;
    }
}
