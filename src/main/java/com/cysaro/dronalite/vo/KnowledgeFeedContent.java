/*
 * Carries one knowledge feed item's text fields: type, id, modify date, title, admin message,
 * category, author, an optional name, like, comment and view values, and two can-recommend and
 * can-comment values. Every field is a plain String. The single constructor takes all of them
 * positionally, and paired getters and setters read and replace each one. Nothing is parsed or
 * validated, so counts and flags stay in whatever string form the caller supplied.
 */
package com.cysaro.dronalite.vo;

public class KnowledgeFeedContent {
    /**
     * These fields have no access modifier, so other classes in this package can read and write
     * them directly without going through the setters.
     */
    String mFeedContentType;
    String mFeedContentId;
    String mModifyDate;
    String mFeedContentTile;
    String mAdminMessage;
    String mFeedContentCategory;
    String mFeedContentauthor;
    String mOptionalName;
    String mFeedContentLike;
    String mFeedcontentComment;
    String mFeedcontentView;
    String mFeedcontentCanRecommend;
    String mFeedcontentCanComment;

    /**
     * All thirteen parameters are Strings, so the compiler cannot catch two arguments given in
     * swapped order; callers must match this exact sequence. There is no no-argument constructor,
     * so every instance is built with all thirteen values passed, though any of them may be null.
     */
    public KnowledgeFeedContent(String mFeedContentType, String mFeedContentId, String mModifyDate, String mFeedContentTile, String mAdminMessage, String mFeedContentCategory, String mFeedContentauthor, String mOptionalName, String mFeedContentLike, String mFeedcontentComment, String mFeedcontentView, String mFeedcontentCanRecommend, String mFeedcontentCanComment) {
        this.mFeedContentType = mFeedContentType;
        this.mFeedContentId = mFeedContentId;
        this.mModifyDate = mModifyDate;
        this.mFeedContentTile = mFeedContentTile;
        this.mAdminMessage = mAdminMessage;
        this.mFeedContentCategory = mFeedContentCategory;
        this.mFeedContentauthor = mFeedContentauthor;
        this.mOptionalName = mOptionalName;
        this.mFeedContentLike = mFeedContentLike;
        this.mFeedcontentComment = mFeedcontentComment;
        this.mFeedcontentView = mFeedcontentView;
        this.mFeedcontentCanRecommend = mFeedcontentCanRecommend;
        this.mFeedcontentCanComment = mFeedcontentCanComment;
    }

    public String getmAdminMessage() {
        return mAdminMessage;
    }

    public String getmFeedContentCategory() {
        return mFeedContentCategory;
    }

    public String getmFeedContentId() {
        return mFeedContentId;
    }

    /**
     * Returns the like value exactly as stored. No conversion to a number happens in this class.
     */
    public String getmFeedContentLike() {
        return mFeedContentLike;
    }

    public String getmFeedContentTile() {
        return mFeedContentTile;
    }

    public String getmFeedContentType() {
        return mFeedContentType;
    }

    public String getmFeedContentauthor() {
        return mFeedContentauthor;
    }

    /**
     * The can-comment and can-recommend values are Strings, not booleans, so any yes-or-no
     * decision based on them is made outside this class.
     */
    public String getmFeedcontentCanComment() {
        return mFeedcontentCanComment;
    }

    public String getmFeedcontentCanRecommend() {
        return mFeedcontentCanRecommend;
    }

    public String getmFeedcontentComment() {
        return mFeedcontentComment;
    }

    public String getmFeedcontentView() {
        return mFeedcontentView;
    }

    /**
     * Returns the date as the raw string given to the constructor or setter. No format is checked
     * or parsed here.
     */
    public String getmModifyDate() {
        return mModifyDate;
    }

    public String getmOptionalName() {
        return mOptionalName;
    }

    public void setmAdminMessage(String mAdminMessage) {
        this.mAdminMessage = mAdminMessage;
    }

    public void setmFeedContentCategory(String mFeedContentCategory) {
        this.mFeedContentCategory = mFeedContentCategory;
    }

    public void setmFeedContentId(String mFeedContentId) {
        this.mFeedContentId = mFeedContentId;
    }

    public void setmFeedContentLike(String mFeedContentLike) {
        this.mFeedContentLike = mFeedContentLike;
    }

    public void setmFeedContentTile(String mFeedContentTile) {
        this.mFeedContentTile = mFeedContentTile;
    }

    public void setmFeedContentType(String mFeedContentType) {
        this.mFeedContentType = mFeedContentType;
    }

    public void setmFeedContentauthor(String mFeedContentauthor) {
        this.mFeedContentauthor = mFeedContentauthor;
    }

    public void setmFeedcontentCanComment(String mFeedcontentCanComment) {
        this.mFeedcontentCanComment = mFeedcontentCanComment;
    }

    public void setmFeedcontentCanRecommend(String mFeedcontentCanRecommend) {
        this.mFeedcontentCanRecommend = mFeedcontentCanRecommend;
    }

    public void setmFeedcontentComment(String mFeedcontentComment) {
        this.mFeedcontentComment = mFeedcontentComment;
    }

    public void setmFeedcontentView(String mFeedcontentView) {
        this.mFeedcontentView = mFeedcontentView;
    }

    public void setmModifyDate(String mModifyDate) {
        this.mModifyDate = mModifyDate;
    }

    public void setmOptionalName(String mOptionalName) {
        this.mOptionalName = mOptionalName;
    }
}
