/*
 * Works like LongJsonVO, an id string plus a stored data string parsed to a DataVO on demand, but
 * also carries two long values, isDownloads and isInbox.
 */
package com.cysaro.dronalite.vo;

import com.cysaro.dronalite.Utils.Utils;

public class LongJsonVODownloadsDb {
    private String cidFromDB;
    private String dataVoFromDb;
    /**
     * Both are longs rather than booleans and are stored exactly as passed. This class gives no
     * meaning to any particular value.
     */
    private long isDownloads;
    private long isInbox;



    public LongJsonVODownloadsDb(String cidFromDB, String dataVoFromDb, long isDownloads, long isInbox) {
        this.isDownloads = isDownloads;
        this.isInbox = isInbox;
        this.cidFromDB = cidFromDB;
        this.dataVoFromDb = dataVoFromDb;
    }

    /**
     * Parses dataVoFromDb through Utils.parseDataVO each time it is called. No parsed result is
     * cached, so a later setDataVoFromDb changes what the next call returns.
     */
    public DataVO fnGetDataVO(){return Utils.parseDataVO(dataVoFromDb);}

    public String getCidFromDB() {
        return cidFromDB;
    }

    public String getDataVoFromDb() {
        return dataVoFromDb;
    }

    public long getIsDownloads() {
        return isDownloads;
    }

    public long getIsInbox() {
        return isInbox;
    }

    public void setCidFromDB(String cidFromDB) {
        this.cidFromDB = cidFromDB;
    }

    public void setDataVoFromDb(String dataVoFromDb) {
        this.dataVoFromDb = dataVoFromDb;
    }

    public void setIsDownloads(long isDownloads) {
        this.isDownloads = isDownloads;
    }

    public void setIsInbox(long isInbox) {
        this.isInbox = isInbox;
    }
}
