/*
 * Holds a feed entry's id, time and type strings, its author object and a list of reshare authors.
 * An instance can be built empty and filled through setters, or built whole through the
 * five-argument constructor.
 */
package com.cysaro.dronalite.vo;

import java.util.ArrayList;

public class KnowledgeFeedsData {
    String feedId;
    String feedTime;
    String feedType;
    KnowledgeFeedAuthor knowledgeFeedAuthor;
    /**
     * The list is stored and returned by reference, so changes made through
     * getKnowledgeFeedReshareAuthorsList() show up in this object.
     */
    ArrayList<KnowledgeFeedReshareAuthors> knowledgeFeedReshareAuthorsList;

    /**
     * Leaves every field null, including the reshare list, so each getter returns null until the
     * matching setter runs.
     */
    public KnowledgeFeedsData() {
    }

    public KnowledgeFeedsData(String feedId, String feedTime, String feedType, KnowledgeFeedAuthor knowledgeFeedAuthor, ArrayList<KnowledgeFeedReshareAuthors> knowledgeFeedReshareAuthorsList) {
        this.feedId = feedId;
        this.feedTime = feedTime;
        this.feedType = feedType;
        this.knowledgeFeedAuthor = knowledgeFeedAuthor;
        this.knowledgeFeedReshareAuthorsList = knowledgeFeedReshareAuthorsList;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getFeedTime() {
        return feedTime;
    }

    public String getFeedType() {
        return feedType;
    }

    public KnowledgeFeedAuthor getKnowledgeFeedAuthor() {
        return knowledgeFeedAuthor;
    }

    public ArrayList<KnowledgeFeedReshareAuthors> getKnowledgeFeedReshareAuthorsList() {
        return knowledgeFeedReshareAuthorsList;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setFeedTime(String feedTime) {
        this.feedTime = feedTime;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    /**
     * Despite the list-style name, this replaces the single knowledgeFeedAuthor field that
     * getKnowledgeFeedAuthor() returns.
     */
    public void setKnowledgeFeedAuthorsList(KnowledgeFeedAuthor knowledgeFeedAuthor) {
        this.knowledgeFeedAuthor = knowledgeFeedAuthor;
    }

    public void setKnowledgeFeedReshareAuthorsList(ArrayList<KnowledgeFeedReshareAuthors> knowledgeFeedReshareAuthorsList) {
        this.knowledgeFeedReshareAuthorsList = knowledgeFeedReshareAuthorsList;
    }
}
