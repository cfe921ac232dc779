/*
 * Holds one queued network request and its bookkeeping as plain mutable state. It covers the
 * target URL, method, body and headers, an image path to upload and a response path. It also holds
 * ordering, retry, timing and status values. Every getter returns its field directly and every
 * setter stores its argument without checks, so any range or consistency rule, such as a
 * non-negative retry count, must be kept by whatever code fills and reads the object.
 */
package com.cysaro.dronalite.vo;

public class OfflineSyncVO {


    /**
     * All nine text fields start as the empty string rather than null, so a freshly constructed
     * object can be read and concatenated without null checks until a setter stores null.
     */
    private String strRemoteUrl="",strRequestMethod="",strRequestData ="",
                   strUploadImagePath="",strRequestHeaders="",strMicroAppId="",
                   strGroupId ="",strResponsePath="",strEnvironmentType="";

    /**
     * strRequestID holds an int; it and both counters start at 0, so a new object reports request
     * ID 0, order index 0 and zero retries.
     */
    private int strRequestID , nOrderIndex = 0   ,   nNumberOfRetries = 0 ;

    /**
     * Only lRequestTimeout has an explicit initial value, but Java zero-initialises the other
     * three long fields too, so every time value reads 0 until set; no unit for them is fixed in
     * this class.
     */
    private long lRequestTime , nLastSyncOn , lTimeToLive  ,  lRequestTimeout = 0 ;

    /**
     * The three status flags start false and are independent: nothing here stops an entry from
     * being marked complete, corrupted and deleted at once.
     */
    private boolean  isDelete = false, isComplete = false,   isCorrupted = false;

    public OfflineSyncVO()
    {

    }

    public String getEnvironmentType() {
        return strEnvironmentType;
    }

    public String getGroupId() {
        return strGroupId;
    }

    public long getLastSyncOn() {
        return nLastSyncOn;
    }

    public String getMicroAppId() {
        return strMicroAppId;
    }

    public int getNumberOfRetries() {
        return nNumberOfRetries;
    }

    public int getOrderIndex() {
        return nOrderIndex;
    }

    public String getRemoteUrl() {
        return strRemoteUrl;
    }

    public String getRequestData() {
        return strRequestData;
    }

    public String getRequestHeaders() {
        return strRequestHeaders;
    }

    public int getRequestID() {
        return strRequestID;
    }

    public String getRequestMethod() {
        return strRequestMethod;
    }

    public long getRequestTime() {
        return lRequestTime;
    }

    public long getRequestTimeout() {
        return lRequestTimeout;
    }

    public String getResponsePath() {
        return strResponsePath;
    }

    public long getTimeToLive() {
        return lTimeToLive;
    }

    public String getUploadImagePath() {
        return strUploadImagePath;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public boolean isCorrupted() {
        return isCorrupted;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public void setCorrupted(boolean corrupted) {
        isCorrupted = corrupted;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public void setEnvironmentType(String strEnvironmentType) {
        this.strEnvironmentType = strEnvironmentType;
    }

    public void setGroupId(String strGroupId) {
        this.strGroupId = strGroupId;
    }

    public void setLastSyncOn(long nLastSyncOn) {
        this.nLastSyncOn = nLastSyncOn;
    }

    public void setMicroAppId(String strMicroAppId) {
        this.strMicroAppId = strMicroAppId;
    }

    /**
     * Stores the count exactly as given, with no increment or limit applied, so a caller that
     * retries must read the value, add one and write it back.
     */
    public void setNumberOfRetries(int nNumberOfRetries) {
        this.nNumberOfRetries = nNumberOfRetries;
    }

    public void setOrderIndex(int nOrderIndex) {
        this.nOrderIndex = nOrderIndex;
    }

    public void setRemoteUrl(String strRemoteUrl) {
        this.strRemoteUrl = strRemoteUrl;
    }

    public void setRequestData(String strRequestData) {
        this.strRequestData = strRequestData;
    }

    public void setRequestHeaders(String strRequestHeaders) {
        this.strRequestHeaders = strRequestHeaders;
    }

    public void setRequestID(int strRequestID) {
        this.strRequestID = strRequestID;
    }

    public void setRequestMethod(String strRequestMethod) {
        this.strRequestMethod = strRequestMethod;
    }

    public void setRequestTime(long lRequestTime) {
        this.lRequestTime = lRequestTime;
    }

    public void setRequestTimeout(long lRequestTimeout) {
        this.lRequestTimeout = lRequestTimeout;
    }

    public void setResponsePath(String strResponsePath) {
        this.strResponsePath = strResponsePath;
    }

    public void setTimeToLive(long lTimeToLive) {
        this.lTimeToLive = lTimeToLive;
    }

    public void setUploadImagePath(String strUploadImagePath) {
        this.strUploadImagePath = strUploadImagePath;
    }
}
