/*
 * Record of an id, key, message and info URL whose fields are public, so callers can skip the
 * accessors; MESSAGE is written only through its field.
 */
package com.cysaro.dronalite.vo;

public class AlTableVO {

    /**
     * Defaults to 1 until setId is called.
     */
    public int ID = 1;
    public String KEY = "";
    public String MESSAGE = "";
    public String INFOURL = "";

    public String getINFOURL() {
        return INFOURL;
    }


    public int getId() {
        return ID;
    }


    public String getKEY() {
        return KEY;
    }


    public String getMESSAGE() {
        return MESSAGE;
    }

    public void setINFOURL(String INFOURL) {
        this.INFOURL = INFOURL;
    }

    public void setId(int id) {
        this.ID = id;
    }

    public void setKEY(String KEY) {
        this.KEY = KEY;
    }
}
