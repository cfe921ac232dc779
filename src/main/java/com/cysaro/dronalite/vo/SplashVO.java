/*
 * Holds splash screen URLs and text in fields that start null. Each getter maps null to "", so
 * readers never see null, even after a setter stores it.
 */
package com.cysaro.dronalite.vo;

public class SplashVO {
    private String splashLogoUrl,splashbgUrl,splashText,splashLOGOText;

    public String getSplashLOGOText() {
        // For example, after setSplashLOGOText(null), getSplashLOGOText() returns "" rather than
        // null.
        return splashLOGOText==null?"":splashLOGOText;
    }

    public String getSplashLogoUrl() {
        return splashLogoUrl==null?"":splashLogoUrl;
    }

    public String getSplashText() {
        return splashText==null?"":splashText;
    }

    public String getSplashbgUrl() {
        return splashbgUrl==null?"":splashbgUrl;
    }

    public void setSplashLOGOText(String splashLOGOText) {
        this.splashLOGOText = splashLOGOText;
    }

    public void setSplashLogoUrl(String splashLogoUrl) {
        this.splashLogoUrl = splashLogoUrl;
    }

    public void setSplashText(String splashText) {
        this.splashText = splashText;
    }

    public void setSplashbgUrl(String splashbgUrl) {
        this.splashbgUrl = splashbgUrl;
    }
}
