/*
 * Represents one notification. It holds id, date, type and message strings, two more strings named
 * content_from and content_mode, the content it refers to, the user it comes from, a single user
 * it is for and a separate list of such users. It is Serializable, and so are ArrayList and every
 * nested type it holds, so the whole object can be written out together. Nothing links the single
 * for-user field to the list; each is set and read on its own.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationsFeedsVO implements Serializable {
    private String mNotificationId="";
    private String mNotificationDate="";
    private String mNotificationType="";
    private String mNotificationMessage="";
    /**
     * Starts empty rather than null. It is returned and replaced by reference, so adding to the
     * list from the getter changes this object.
     */
    private ArrayList<NotificationForUserVO> notificationForUserVOList = new ArrayList<>();
    private String content_from ="";
    private String content_mode ="";

    public String getContent_from() {
        return content_from;
    }

    public String getContent_mode() {
        return content_mode;
    }

    public void setContent_from(String content_from) {
        this.content_from = content_from;
    }

    public void setContent_mode(String content_mode) {
        this.content_mode = content_mode;
    }

    public ArrayList<NotificationForUserVO> getNotificationForUserVOList() {
        return notificationForUserVOList;
    }

    public void setNotificationForUserVOList(ArrayList<NotificationForUserVO> notificationForUserVOList) {
        this.notificationForUserVOList = notificationForUserVOList;
    }

    public NotificationForUserVO getmNotificationForUserVO() {
        return mNotificationForUserVO;
    }

    public void setmNotificationForUserVO(NotificationForUserVO mNotificationForUserVO) {
        this.mNotificationForUserVO = mNotificationForUserVO;
    }

    /**
     * These three fields are declared after methods that use them, which Java allows. They have no
     * initializer, so they stay null after the no-argument constructor until their setters are
     * called.
     */
    private NotificationForContentVO mNotificationForContentVO;
    private NotificationFromUserVO mNotificationFromUserVO;

    private NotificationForUserVO mNotificationForUserVO;

    /**
     * Leaves the strings at their empty defaults, the list empty and the three nested objects
     * null.
     */
    public NotificationsFeedsVO(){}

    /**
     * Sets only seven fields. content_from and content_mode keep their empty-string defaults and
     * notificationForUserVOList stays an empty list, so those must be set through their setters.
     */
    public NotificationsFeedsVO(String mNotificationId, String mNotificationDate, String mNotificationType, String mNotificationMessage, NotificationForContentVO mNotificationForContentVO, NotificationFromUserVO mNotificationFromUserVO, NotificationForUserVO mNotificationForUserVO) {
        this.mNotificationId = mNotificationId;
        this.mNotificationDate = mNotificationDate;
        this.mNotificationType = mNotificationType;
        this.mNotificationMessage = mNotificationMessage;
        this.mNotificationForContentVO = mNotificationForContentVO;
        this.mNotificationFromUserVO = mNotificationFromUserVO;
        this.mNotificationForUserVO = mNotificationForUserVO;
    }

    public String getmNotificationDate() {
        return mNotificationDate;
    }

    public NotificationForContentVO getmNotificationForContentVO() {
        return mNotificationForContentVO;
    }

    public NotificationFromUserVO getmNotificationFromUserVO() {
        return mNotificationFromUserVO;
    }

    public String getmNotificationId() {
        return mNotificationId;
    }

    public String getmNotificationMessage() {
        return mNotificationMessage;
    }

    public String getmNotificationType() {
        return mNotificationType;
    }

    public void setmNotificationDate(String mNotificationDate) {
        this.mNotificationDate = mNotificationDate;
    }

    public void setmNotificationForContentVO(NotificationForContentVO mNotificationForContentVO) {
        this.mNotificationForContentVO = mNotificationForContentVO;
    }

    public void setmNotificationFromUserVO(NotificationFromUserVO mNotificationFromUserVO) {
        this.mNotificationFromUserVO = mNotificationFromUserVO;
    }

    public void setmNotificationId(String mNotificationId) {
        this.mNotificationId = mNotificationId;
    }

    public void setmNotificationMessage(String mNotificationMessage) {
        this.mNotificationMessage = mNotificationMessage;
    }

    public void setmNotificationType(String mNotificationType) {
        this.mNotificationType = mNotificationType;
    }
}
