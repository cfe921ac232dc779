/*
 * Groups one feed's id with its feed metadata object and its content as a DataVO, plus an int item
 * id that is set separately.
 */
package com.cysaro.dronalite.vo;

public class KnowledgeFeedVO {

    /**
     * Not set by the constructor, so it stays 0 until setmItemId is called.
     */
    int mItemId;
    String mFeedId;
    KnowledgeFeedsData mKnowledgeFeedsData;
    DataVO mKnowledgeFeedContents;

    /**
     * The feedId stored here is kept apart from any id inside knowledgeFeedsData, and nothing
     * keeps the two in agreement.
     */
    public KnowledgeFeedVO( String feedId,KnowledgeFeedsData knowledgeFeedsData, DataVO knowledgeFeedContents) {
        mFeedId = feedId;
        this.mKnowledgeFeedsData = knowledgeFeedsData;
        this.mKnowledgeFeedContents = knowledgeFeedContents;
    }

    public String getmFeedId() {
        return mFeedId;
    }

    public int getmItemId() {
        return mItemId;
    }

    public DataVO getmKnowledgeFeedContents() {
        return mKnowledgeFeedContents;
    }

    public KnowledgeFeedsData getmKnowledgeFeedsData() {
        return mKnowledgeFeedsData;
    }

    public void setmFeedId(String mFeedId) {
        this.mFeedId = mFeedId;
    }

    public void setmItemId(int mItemId) {
        this.mItemId = mItemId;
    }

    public void setmKnowledgeFeedContents(DataVO mKnowledgeFeedContents) {
        this.mKnowledgeFeedContents = mKnowledgeFeedContents;
    }

    public void setmKnowledgeFeedsData(KnowledgeFeedsData mKnowledgeFeedsData) {
        this.mKnowledgeFeedsData = mKnowledgeFeedsData;
    }
}
