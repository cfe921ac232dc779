/*
 * Pairs an id string with a stored data string, and turns that string into a DataVO on demand.
 */
package com.cysaro.dronalite.vo;

import com.cysaro.dronalite.Utils.Utils;

public class LongJsonVO {
    private String cidFromDB;
    private String dataVoFromDb;

    public LongJsonVO(String cidFromDB, String dataVoFromDb) {
        this.cidFromDB = cidFromDB;
        this.dataVoFromDb = dataVoFromDb;
    }

    /**
     * Delegates to Utils.parseDataVO on every call. The result is not kept, so repeated calls
     * parse the same string again.
     */
    public DataVO fnGetDataVO(){
        return Utils.parseDataVO(dataVoFromDb);
    }

    public String getCidFromDB() {
        return cidFromDB;
    }

    public String getDataVoFromDb() {
        return dataVoFromDb;
    }

    public void setCidFromDB(String cidFromDB) {
        this.cidFromDB = cidFromDB;
    }

    public void setDataVoFromDb(String dataVoFromDb) {
        this.dataVoFromDb = dataVoFromDb;
    }
}
