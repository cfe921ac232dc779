/*
 * Value for a scheduled reminder: an id, title, description, time, repetition and payload, all
 * strings, plus a long notification type. The fields have package access, so code in this package
 * can change them without going through the setters.
 */
package com.cysaro.dronalite.vo;

public class ReminderModel {

    String id,title,description, time,repetition,payload;
    long notificationType;

    /**
     * The only constructor sets all seven fields in one call, so there is no empty instance; time
     * and repetition are stored as given and never parsed here.
     */
    public ReminderModel(String id, String title, String description, String time, String repetition, String payload, long notificationType) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.time = time;
        this.repetition = repetition;
        this.payload = payload;
        this.notificationType = notificationType;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public long getNotificationType() {
        return notificationType;
    }

    public String getPayload() {
        return payload;
    }

    public String getRepetition() {
        return repetition;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNotificationType(long notificationType) {
        this.notificationType = notificationType;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setRepetition(String repetition) {
        this.repetition = repetition;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
