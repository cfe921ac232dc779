/*
 * Pairs an integer notification id, which defaults to 0, with a string of app data that starts
 * empty; both use plain getters and setters.
 */
package com.cysaro.dronalite.vo;

public class AppNotificationVO {
    private int noti_id;
    private String app_data = "";

    public String getNotiAppData() {
        return app_data;
    }


    public int getNotiId() {
        return noti_id;
    }

    public void setNotiAppData(String app_data) {
        this.app_data = app_data;
    }

    public void setNotiId(int noti_id) {
        this.noti_id = noti_id;
    }
}
