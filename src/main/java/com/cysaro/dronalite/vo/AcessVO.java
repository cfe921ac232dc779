/*
 * Mutable holder for three strings (data, a timestamp and aspx); each starts empty, so a read
 * before any set returns an empty string rather than null.
 */
package com.cysaro.dronalite.vo;

public class AcessVO {
    private String data = "";
    private String timeStamp = "";
    private String aspx = "";

    public String getAspx() {
        return aspx;
    }


    public String getData() {
        return data;
    }


    public String getTimeStamp() {
        return timeStamp;
    }

    public void setAspx(String aspx) {
        this.aspx = aspx;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
