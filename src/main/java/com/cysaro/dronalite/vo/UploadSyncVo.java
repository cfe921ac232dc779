/*
 * Holds one pending upload request: target URL, request method, body, headers, an image path, a
 * last-sync value and an app identifier, plus an int request id and timeout. All strings start
 * empty and both ints start at 0, and no setter validates its input.
 */
package com.cysaro.dronalite.vo;

public class UploadSyncVo {
    /**
     * lastSyncOn is kept as text, not a number, so comparing sync times means parsing it first.
     */
    private String remoteUrl = "", requestMethod = "", requestData = "",
            uploadImagePath = "",
            requestHeader = "",lastSyncOn = "", microAppID = "";

    /**
     * requestTimeout is an int with no unit fixed here, and 0 is also its unset value, so a caller
     * cannot tell an explicit zero from no timeout set.
     */
    private int requestID = 0, requestTimeout = 0;

    public void setRequestHeader(String requestHeader) {
        this.requestHeader = requestHeader;
    }

    public void setLastSyncOn(String lastSyncOn) {
        this.lastSyncOn = lastSyncOn;
    }

    public void setMicroAppID(String microAppID) {
        this.microAppID = microAppID;
    }

    public String getLastSyncOn() {
        return lastSyncOn;
    }

    public String getMicroAppID() {
        return microAppID;
    }

    public String getRequestHeader() {
        return requestHeader;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getRequestData() {
        return requestData;
    }

    public int getRequestID() {
        return requestID;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public String getUploadImagePath() {
        return uploadImagePath;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public void setRequestID(int requestID) {
        this.requestID = requestID;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public void setUploadImagePath(String uploadImagePath) {
        this.uploadImagePath = uploadImagePath;
    }
}
