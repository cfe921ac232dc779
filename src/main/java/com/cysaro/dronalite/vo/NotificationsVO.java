/*
 * Mutable notification record passed between storage and display. The string fields start empty
 * and the int fields start at zero, so a record read without those values still yields non-null
 * strings. The string id and the int uniqueId are separate values, and each must be set on its
 * own.
 */
package com.cysaro.dronalite.vo;

/**
 * A stored notification (notifications_table, keyed by its id as _cid). Serialized with flexjson,
 * so it needs the no-argument constructor and a getter/setter pair for every field.
 */
public class NotificationsVO {
    private String id = "";
    private String title = "";
    private String desc = "";
    private String timeStamp = "";
    private int type;
    private int uniqueId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }
}
