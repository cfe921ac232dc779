/*
 * Tracks one upload: a JSON string, the file path, a type, two content identifiers, the byte
 * count, a percentage and an uploading flag.
 */
package com.cysaro.dronalite.vo;

public class UploadedVO {
    /**
     * Only cid starts empty; jsonObject, filePath, type and contentcid start null, so their
     * getters may return null.
     */
    private String jsonObject,filePath, type,contentcid, cid="";
    /**
     * percentage starts at -1 rather than 0, so the unset state can be told apart from a reported
     * 0 percent.
     */
    private int percentage = -1;
    private long bytes;
    private boolean isUploading;

    public long getBytes() {
        return bytes;
    }

    public String getCid() {
        return cid;
    }

    public String getContentcid() {
        return contentcid;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public int getPercentage() {
        return percentage;
    }

    public String getType() {
        return type;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContentcid(String contentcid) {
        this.contentcid = contentcid;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUploading(boolean uploading) {
        isUploading = uploading;
    }
}
