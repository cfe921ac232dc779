/*
 * Serializable content for one slide: a full title, text, image URL and HTML body, a shorter
 * title, text, URL and image, an id and an index. All nine strings start empty and index starts at
 * 0, so every getter returns a non-null value until a setter stores null.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class SlidesVO implements Serializable
{

    /**
     * The short-prefixed fields are independent of the full slide fields; nothing here derives one
     * from the other, so a caller filling only slideText leaves shorttext empty.
     */
    private String slideTitle ="" , slideText = "" , slideImageUrl = "" , shorttext = "",shorturl = ""
                    ,shorttitle = "" ,shortimage = "" , slide_html="" , id = "";

    /**
     * index defaults to 0, which cannot be told apart from a slide really placed first.
     */
    private int index ;

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getShortimage() {
        return shortimage;
    }

    public String getShorttext() {
        return shorttext;
    }

    public String getShorttitle() {
        return shorttitle;
    }

    public String getShorturl() {
        return shorturl;
    }

    public String getSlideImageUrl() {
        return slideImageUrl;
    }

    public String getSlideText() {
        return slideText;
    }

    public String getSlideTitle() {
        return slideTitle;
    }

    public String getSlide_html() {
        return slide_html;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setShortimage(String shortimage) {
        this.shortimage = shortimage;
    }

    public void setShorttext(String shorttext) {
        this.shorttext = shorttext;
    }

    public void setShorttitle(String shorttitle) {
        this.shorttitle = shorttitle;
    }

    public void setShorturl(String shorturl) {
        this.shorturl = shorturl;
    }

    public void setSlideImageUrl(String slideImageUrl) {
        this.slideImageUrl = slideImageUrl;
    }

    public void setSlideText(String slideText) {
        this.slideText = slideText;
    }

    public void setSlideTitle(String slideTitle) {
        this.slideTitle = slideTitle;
    }

    public void setSlide_html(String slide_html) {
        this.slide_html = slide_html;
    }
}
