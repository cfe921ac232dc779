/*
 * Describes one app shortcut by name, image URL, string id and open count, with plain accessors
 * and no validation.
 */
package com.cysaro.dronalite.vo;

public class AppShortcutsModel {

    /**
     * Package-private and uninitialised, so these read null, and the count 0, until set; classes
     * in the same package can assign them directly.
     */
    String appName,appImageUrl,id;
    long appOpencount;

    public String getAppImageUrl() {
        return appImageUrl;
    }

    public String getAppName() {
        return appName;
    }

    public long getAppOpencount() {
        return appOpencount;
    }

    public String getId() {
        return id;
    }

    public void setAppImageUrl(String appImageUrl) {
        this.appImageUrl = appImageUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppOpencount(long appOpencount) {
        this.appOpencount = appOpencount;
    }

    public void setId(String id) {
        this.id = id;
    }
}
