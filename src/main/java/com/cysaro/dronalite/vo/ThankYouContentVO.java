/*
 * Mutable title and text of a thank-you message; both start as empty strings, so an unset message
 * displays blank rather than null.
 */
package com.cysaro.dronalite.vo;

/**
 * The thank-you message (title and text) shown after a content item is completed.
 */
public class ThankYouContentVO {
    private String title = "";
    private String text = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
