/*
 * Serializable bag of app-wide settings: branding strings for the splash, top bar, header and
 * status bar, feature switches, MPIN and biometric options, screenshot rules, support links, a
 * category and a group list. Every member is a field paired with a getter and setter that reads or
 * stores it as is, with no checks or derived values. Java serialization writes the non-transient
 * fields, including the nested categoryVO, and skips splashVo and groupList, which come back null.
 * Some flags start true and some titles start with text, so an object that was never filled still
 * returns those values.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class AppVO implements Serializable {
    /**
     * Unlike most strings here it has no initializer, so it reads null until setTimestamp is
     * called.
     */
    private String timestamp;
    /**
     * Transient, so it is not written during serialization and is null on a deserialized copy
     * until setSplashVo is called again.
     */
    private transient SplashVO splashVo;
    /**
     * Each starts empty, so callers can test for length zero without a null check, unless a setter
     * later stores null.
     */
    private String catListType = "", splashBgColor = "", topBarImg = "", spalshLogoImg = "";
    private boolean isMpinEnabled = false;
    /**
     * Left at 0 until set, and the setter enforces no range.
     */
    private int mpinTimeOutInterval;

    /**
     * Kept apart from catListType and changed only by its own setter; nothing in this class copies
     * one into the other.
     */
    private String prevCatListType = "";

    private String bannerUrl = "";
    /**
     * Three of these five flags, recommendable, kfEnable and kbEnable, default to true, while the
     * two visibility flags default to false.
     */
    private boolean switchChannelVisible = false, subscriptionVisible = false, recommendable = true, kfEnable = true, kbEnable = true;

    /**
     * Stays "KB" for any object whose launch screen is never set.
     */
    private String launchScreen = "KB";
    /**
     * Fallback titles, replaced only through setCatTitle and setAuthTitle.
     */
    private String catTitle = "Category";
    private String authTitle = "Author";
    private String id = "";
    private String topBarIcon = "";
    private String splashAppIconUrl = "";
    private String splashLogoUrl = "", topBarText = "", aboutUs = "", supportEmail = "", supportUrl = "", privacyUrl = "";
    /**
     * Reached through getOem and setOem, which drop the word status; screenshotDisabled uses a
     * get-prefixed getter rather than an is-prefixed one.
     */
    private boolean oemStatus = false, screenshotDisabled = false;
    private String headerColor = "";
    private String headerStyle = "";
    private String statusbarColor = "";
    /**
     * Both logging flags start false and are independent of screenshotDisabled; no accessor links
     * them.
     */
    private boolean screenshotLoggingEnabled = false, screenshotImageLoggingEnabled = false;
    private String statusbarStyle = "";

    private boolean isShowStatusApp = false;
    private String statusAppColor = "";
    /**
     * Non-transient and created eagerly, so serializing an AppVO also writes this object, and its
     * runtime type must be serializable or writing fails.
     */
    private CategoryVO categoryVO = new CategoryVO();
    /**
     * No initializer, so all three start false.
     */
    private boolean allowSocial, allowDownload, allowProfile;

    /**Biometric setting*/
    private boolean isBiometriceEnabled = false;

    /**
     * A new object starts with an empty list, but because the field is transient, a deserialized
     * AppVO holds null here: field initializers are not run for it on deserialization.
     */
    private transient ArrayList<GroupsVO> groupList = new ArrayList<>();

    public String getAboutUs() {
        return aboutUs;
    }

    public String getAuthTitle() {
        return authTitle;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getCatListType() {
        return catListType;
    }

    public String getCatTitle() {
        return catTitle;
    }

    public CategoryVO getCategoryVO() {
        return categoryVO;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * object; it may be null after deserialization or after setGroupList(null).
     */
    public ArrayList<GroupsVO> getGroupList() {
        return groupList;
    }

    public String getHeaderColor() {
        return headerColor;
    }

    public String getHeaderStyle() {
        return headerStyle;
    }

    public String getLaunchScreen() {
        return launchScreen;
    }

    public int getMpinTimeOutInterval() {
        return mpinTimeOutInterval;
    }

    public boolean getOem() {
        return oemStatus;
    }

    public String getPrevCatListType() {
        return prevCatListType;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public boolean getScreenshotDisabled() {
        return screenshotDisabled;
    }

    public String getSpalshLogoImg() {
        return spalshLogoImg;
    }

    public String getSplashAppIconUrl() {
        return splashAppIconUrl;
    }

    public String getSplashBgColor() {
        return splashBgColor;
    }

    public String getSplashLogoUrl() {
        return splashLogoUrl;
    }

    public SplashVO getSplashVo() {
        return splashVo;
    }

    public String getStatusAppColor() {
        return statusAppColor;
    }

    public String getStatusbarColor() {
        return statusbarColor;
    }

    public String getStatusbarStyle() {
        return statusbarStyle;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTopBarIcon() {
        return topBarIcon;
    }

    public String getTopBarImg() {
        return topBarImg;
    }

    public String getTopBarText() {
        return topBarText;
    }

    public boolean isAllowDownload() {
        return allowDownload;
    }

    public boolean isAllowProfile() {
        return allowProfile;
    }

    public boolean isAllowSocial() {
        return allowSocial;
    }

    public boolean isBiometriceEnabled() {
        return isBiometriceEnabled;
    }

    public boolean isKbEnable() {
        return kbEnable;
    }

    public boolean isKfEnable() {
        return kfEnable;
    }

    public boolean isMpinEnabled() {
        return isMpinEnabled;
    }

    public boolean isRecommendable() {
        return recommendable;
    }

    public boolean isScreenshotImageLoggingEnabled() {
        return screenshotImageLoggingEnabled;
    }

    public boolean isScreenshotLoggingEnabled() {
        return screenshotLoggingEnabled;
    }

    public boolean isShowStatusApp() {
        return isShowStatusApp;
    }

    public boolean isSubscriptionVisible() {
        return subscriptionVisible;
    }

    public boolean isSwitchChannelVisible() {
        return switchChannelVisible;
    }

    public void setAboutUs(String aboutUs) {
        this.aboutUs = aboutUs;
    }

    public void setAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    public void setAllowProfile(boolean allowProfile) {
        this.allowProfile = allowProfile;
    }

    public void setAllowSocial(boolean allowSocial) {
        this.allowSocial = allowSocial;
    }

    public void setAuthTitle(String authTitle) {
        this.authTitle = authTitle;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setBiometriceEnabled(boolean biometriceEnabled) {
        isBiometriceEnabled = biometriceEnabled;
    }

    public void setCatListType(String catListType) {
        this.catListType = catListType;
    }

    public void setCatTitle(String catTitle) {
        this.catTitle = catTitle;
    }

    /**
     * Keeps the given reference, so later changes to that CategoryVO show through getCategoryVO;
     * passing null replaces the eager default.
     */
    public void setCategoryVO(CategoryVO categoryVO) {
        this.categoryVO = categoryVO;
    }

    /**
     * Stores the caller's list without copying it, so the caller and this object share one list.
     */
    public void setGroupList(ArrayList<GroupsVO> groupList) {
        this.groupList = groupList;
    }

    public void setHeaderColor(String headerColor) {
        this.headerColor = headerColor;
    }

    public void setHeaderStyle(String headerStyle) {
        this.headerStyle = headerStyle;
    }

    public void setKbEnable(boolean kbEnable) {
        this.kbEnable = kbEnable;
    }

    public void setKfEnable(boolean kfEnable) {
        this.kfEnable = kfEnable;
    }

    public void setLaunchScreen(String launchScreen) {
        this.launchScreen = launchScreen;
    }

    public void setMpinEnabled(boolean mpinEnabled) {
        isMpinEnabled = mpinEnabled;
    }

    /**
     * Any int is stored, including zero or a negative value; how it is interpreted is left to
     * callers.
     */
    public void setMpinTimeOutInterval(int mpinTimeOutInterval) {
        this.mpinTimeOutInterval = mpinTimeOutInterval;
    }

    public void setOem(boolean oemStatus) {
        this.oemStatus = oemStatus;
    }

    public void setPrevCatListType(String prevCatListType) {
        this.prevCatListType = prevCatListType;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public void setRecommendable(boolean recommendable) {
        this.recommendable = recommendable;
    }

    public void setScreenshotDisabled(boolean screenshotDisabled) {
        this.screenshotDisabled = screenshotDisabled;
    }

    public void setScreenshotImageLoggingEnabled(boolean screenshotImageLoggingEnabled) {
        this.screenshotImageLoggingEnabled = screenshotImageLoggingEnabled;
    }

    public void setScreenshotLoggingEnabled(boolean screenshotLoggingEnabled) {
        this.screenshotLoggingEnabled = screenshotLoggingEnabled;
    }

    public void setShowStatusApp(boolean showStatusApp) {
        isShowStatusApp = showStatusApp;
    }

    public void setSpalshLogoImg(String spalshLogoImg) {
        this.spalshLogoImg = spalshLogoImg;
    }

    public void setSplashAppIconUrl(String splashAppIconUrl) {
        this.splashAppIconUrl = splashAppIconUrl;
    }

    public void setSplashBgColor(String splashBgColor) {
        this.splashBgColor = splashBgColor;
    }

    public void setSplashLogoUrl(String splashLogoUrl) {
        this.splashLogoUrl = splashLogoUrl;
    }

    public void setSplashVo(SplashVO splashVo) {
        this.splashVo = splashVo;
    }

    public void setStatusAppColor(String statusAppColor) {
        this.statusAppColor = statusAppColor;
    }

    public void setStatusbarColor(String statusbarColor) {
        this.statusbarColor = statusbarColor;
    }

    public void setStatusbarStyle(String statusbarStyle) {
        this.statusbarStyle = statusbarStyle;
    }

    public void setSubscriptionVisible(boolean subscriptionVisible) {
        this.subscriptionVisible = subscriptionVisible;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    public void setSwitchChannelVisible(boolean switchChannelVisible) {
        this.switchChannelVisible = switchChannelVisible;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTopBarIcon(String topBarIcon) {
        this.topBarIcon = topBarIcon;
    }

    public void setTopBarImg(String topBarImg) {
        this.topBarImg = topBarImg;
    }

    /**
     * Like every setter here, stores the value with no check, null included.
     */
    public void setTopBarText(String topBarText) {
        this.topBarText = topBarText;
    }
}
