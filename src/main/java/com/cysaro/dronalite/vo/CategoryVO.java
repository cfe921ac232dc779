/*
 * A mutable data holder for one category entry: many string, int and boolean fields read and
 * written through plain getters and setters. It can form a tree, because it holds two lists of
 * child CategoryVO objects and three nested CategoryVO detail objects, each with its own full set
 * of fields. The class offers three ways to copy or move it: Java serialization, a JSON string
 * built by Gson in catvoToString, and a shallow clone. The download listener callbacks have empty
 * bodies, so download events never change its state.
 */
package com.cysaro.dronalite.vo;

import android.content.Context;

import com.google.gson.Gson;

import app.listeners.FileDownloadListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implementing Cloneable is what lets clone() call super.clone() without getting
 * CloneNotSupportedException. Serializable needs every non-transient field to be serializable,
 * which holds here: strings, primitives, ArrayLists of String or CategoryVO, and nested CategoryVO
 * objects.
 */
public class CategoryVO implements Serializable, FileDownloadListener, Cloneable {
    /**
     * Keeping this fixed at 1 lets Java serialization still read stored objects after compatible
     * field changes. Fields missing from old data come back as their default values.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Text fields start as "" rather than null, so getters return "" until a setter passes null.
     * displayIndex is a string whose default is "1000", not a number.
     */
    private String categoryId = "", name = "", imageUrl = "", displayIndex = "1000";
    private String cat_modify_date = "", last_add_content_date = "", description = "", designation = "";
    private String image_path = "";
    /**
     * Both version codes are kept as strings, and nothing in this class compares them or keeps
     * them in step. They change only through their setters.
     */
    private String zip_downlaod_type = "", zip_version_code = "", old_zip_version_code = "", zip_web_link = "", package_checksum = "";
    /**
     * All three ints have no initializer, so they start at 0 until their setters run.
     */
    private int zip_size, maxWidth, minWidth;
    private boolean newCategory = false;
    /**
     * downloadImage has no initializer, but like the others it starts false, since that is the
     * Java default for a boolean field.
     */
    private boolean hide = false, downloadZip = false, downloadImage, zipDownloaded = false;
    private String type = "";
    private String subType = "";
    /**
     * Both child lists start null. They are created by their getters on first use or replaced
     * through their setters.
     */
    private ArrayList<CategoryVO> categoryarray;
    private ArrayList<CategoryVO> actionarray;
    private boolean isSeen, deleteCategory, newCatContent, inFolder;
    /**
     * moduleCount has no initializer, so getModuleCount returns null until it is set, unlike the
     * "" default of the other strings here.
     */
    private String plugin_description = "", whats_new = "", moduleCount;
    /**
     * Also null by default, so callers of getFolderCatId must handle null.
     */
    private String folderCatId;
    private boolean appUninstalled = false;

    private String supportPhone = "";
    private String supportEmail = "";
    private String nativeDownloadURL = "";
    private double averageRating = 0;
    /**
     * These are ints, not booleans, and all start at 0. isHidden is a separate field from the
     * boolean hide, and no method keeps the two in step.
     */
    private int totalRating = 0, myRating = 0, isHidden = 0, isPhoneLandscape = 0, isPhonePortrait = 0,
            isTabletLandscape = 0, isTabletPortrait = 0;
    private String status_bar_visibility = "", status_bar_color = "";
    private int zip_download_count = 0;
    private boolean updateAlertFlag = false;
    private boolean isNewVersion = false;
    private int myFavorite = 0;
    /**
     * Unlike the child lists, getEnvList does not create this list, so it returns null until
     * setEnvList is called.
     */
    private ArrayList<String> envList;
    private String openCode = "";
    private String supportedplatform = "";
    private String packageId = "";
    private String minWidthMsg = "";

    /**
     * These are nested objects of the same type, null until set. A getter returns the stored
     * reference, so editing the result edits this object's tree.
     */
    private CategoryVO oBetaDetailsVO;
    private CategoryVO oProdDetailsVO;
    private CategoryVO oDevDetailsVO;

    private String statusBarTextVisibility = "", statusBarGradientColor = "", bottomBarColor = "", statusBarContentStyle = "";
    private boolean disableCopy, disableScreenshot;
    private boolean screenshotLoggingEnabled = false, screenshotImageLoggingEnabled = false;

    /**
     * This starts as an empty list, so getCidArray returns non-null unless setCidArray is later
     * given null.
     */
    private ArrayList<String> cidArray = new ArrayList<>();

    public boolean isZipDownloaded() {
        return zipDownloaded;
    }

    public void setZipDownloaded(boolean zipDownloaded) {
        this.zipDownloaded = zipDownloaded;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDisplayIndex(String displayIndex) {
        this.displayIndex = displayIndex;
    }

    public String getDisplayIndex() {
        return displayIndex;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<CategoryVO> getActionarray() {
        // The list is created on first call and then kept, so the getter never returns null.
        // Because the same list comes back each time, items a caller adds stay in this object.
        if (actionarray == null)
            actionarray = new ArrayList<CategoryVO>();

        return actionarray;
    }

    public String getLast_add_content_date() {
        // The date is held as a raw string with no parsing here. Any format check or comparison is
        // up to the caller.
        return last_add_content_date;
    }

    public void setLast_add_content_date(String last_add_content_date) {
        this.last_add_content_date = last_add_content_date;
    }

    public boolean isNewCategory() {
        return newCategory;
    }

    public void setNewCategory(boolean newCategory) {
        this.newCategory = newCategory;
    }

    public String getCat_modify_date() {
        return cat_modify_date;
    }

    public void setCat_modify_date(String cat_modify_date) {
        this.cat_modify_date = cat_modify_date;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public void setDownloadZip(boolean downloadZip) {
        this.downloadZip = downloadZip;
    }

    public boolean isDownloadZip() {
        return downloadZip;
    }

    public String getZipDownloadType() {
        // Returns the value stored in the zip_downlaod_type field. In the JSON from catvoToString
        // it appears under that field name, not under the getter's name.
        return zip_downlaod_type;
    }

    public void setZipDownloadType(String zip_downlaod_type) {
        this.zip_downlaod_type = zip_downlaod_type;
    }

    public String getZipVersionCode() {
        return zip_version_code;
    }

    public void setZipVersionCode(String zip_version_code) {
        this.zip_version_code = zip_version_code;
    }

    public String getOldZipVersionCode() {
        return old_zip_version_code;
    }

    public void setOldZipVersionCode(String old_zip_version_code) {
        this.old_zip_version_code = old_zip_version_code;
    }

    public String getZipWebLink() {
        return zip_web_link;
    }

    public void setZipWebLink(String zip_web_link) {
        this.zip_web_link = zip_web_link;
    }

    public int getZipSize() {
        return zip_size;
    }

    public void setZipSize(int zip_size) {
        this.zip_size = zip_size;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public ArrayList<CategoryVO> getCategoryarray() {
        // This is the same lazy creation as getActionarray. If setCategoryarray(null) was called,
        // the next call here makes a fresh empty list and drops the null.
        if (categoryarray == null) {
            categoryarray = new ArrayList<CategoryVO>();
        }
        return categoryarray;
    }

    public void setDownloadImage(boolean downloadImage) {
        this.downloadImage = downloadImage;
    }

    public boolean isDownloadImage() {
        return downloadImage;
    }

    public String getPackage_checksum() {
        return package_checksum;
    }

    public void setPackage_checksum(String package_checksum) {
        this.package_checksum = package_checksum;
    }

    public String getPlugin_description() {
        return plugin_description;
    }

    public void setPlugin_description(String plugin_description) {
        this.plugin_description = plugin_description;
    }

    public boolean isSeen() {
        // The field is itself named isSeen, so the getter reuses that name and the setter is
        // setSeen. Gson writes the key as isSeen.
        return isSeen;
    }

    public void setSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    public boolean isDeleteCategory() {
        return deleteCategory;
    }

    public void setDeleteCategory(boolean deleteCategory) {
        this.deleteCategory = deleteCategory;
    }

    public String getWhats_new() {
        return whats_new;
    }

    public void setWhats_new(String whats_new) {
        this.whats_new = whats_new;
    }

    public void setNewCatContent(boolean newCatContent) {
        this.newCatContent = newCatContent;
    }

    public boolean isNewCatContent() {
        return newCatContent;
    }

    public String getFolderCatId() {
        // This may return null, since folderCatId has no "" default. Nothing here links it to
        // inFolder or sets either one from the other.
        return folderCatId;
    }

    public void setFolderCatId(String folderCatId) {
        this.folderCatId = folderCatId;
    }

    public boolean isInFolder() {
        return inFolder;
    }

    public void setInFolder(boolean inFolder) {
        this.inFolder = inFolder;
    }

    public void setModuleCount(String moduleCount) {
        this.moduleCount = moduleCount;
    }

    public String getModuleCount() {
        return moduleCount;
    }

    @Override
    public void onFileDownloadStarted() {

    }

    @Override
    public void onFileDownloadComplete(Integer downloadId, Context ctx, String fileUrl) {

    }

    @Override
    public void onFileDownloadCancel() {

    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setAppUninstalled(boolean appUninstalled)
    {
        this.appUninstalled  = appUninstalled;
    }

    public boolean isAppUninstalled()
    {
        return this.appUninstalled ;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public void setSupportPhone(String supportPhone) {
        this.supportPhone = supportPhone;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public String getNativeDownloadURL() {
        return nativeDownloadURL;
    }

    public void setNativeDownloadURL(String nativeDownloadURL) {
        this.nativeDownloadURL = nativeDownloadURL;
    }

    public String catvoToString(){
        // Gson reflects over the instance fields, including nested CategoryVO objects and both
        // child lists. The static serialVersionUID is skipped. Keys are field names such as
        // zip_web_link or oBetaDetailsVO, and null fields are left out under Gson's default
        // settings.
        Gson gson = new Gson();
        // A new Gson is built on each call. The result is the current field state at the moment of
        // the call, with no caching.
        return gson.toJson(this);
    }

    public double getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public int getTotalRating() {
        return totalRating;
    }

    public void setTotalRating(int totalRating) {
        this.totalRating = totalRating;
    }

    public int getMyRating() {
        return myRating;
    }

    public void setMyRating(int myRating) {
        this.myRating = myRating;
    }

    public int getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    public int getIsPhoneLandscape() {
        return isPhoneLandscape;
    }

    public void setIsPhoneLandscape(int isPhoneLandscape) {
        this.isPhoneLandscape = isPhoneLandscape;
    }

    public int getIsPhonePortrait() {
        return isPhonePortrait;
    }

    public void setIsPhonePortrait(int isPhonePortrait) {
        this.isPhonePortrait = isPhonePortrait;
    }

    public int getIsTabletLandscape() {
        return isTabletLandscape;
    }

    public void setIsTabletLandscape(int isTabletLandscape) {
        this.isTabletLandscape = isTabletLandscape;
    }

    public int getIsTabletPortrait() {
        return isTabletPortrait;
    }

    public void setIsTabletPortrait(int isTabletPortrait) {
        this.isTabletPortrait = isTabletPortrait;
    }

    public String getStatus_bar_visibility() {
        return status_bar_visibility;
    }

    public void setStatus_bar_visibility(String status_bar_visibility) {
        this.status_bar_visibility = status_bar_visibility;
    }

    public String getStatus_bar_color() {
        return status_bar_color;
    }

    public void setStatus_bar_color(String status_bar_color) {
        this.status_bar_color = status_bar_color;
    }

    public int getZip_download_count() {
        return zip_download_count;
    }

    public void setZip_download_count(int zip_download_count) {
        this.zip_download_count = zip_download_count;
    }

    public boolean isUpdateAlertFlag() {
        return updateAlertFlag;
    }

    public void setUpdateAlertFlag(boolean updateAlertFlag) {
        this.updateAlertFlag = updateAlertFlag;
    }

    public boolean isNewVersion() {
        // The getter and setter reach the field isNewVersion, so the JSON key is isNewVersion
        // while the setter takes newVersion.
        return isNewVersion;
    }

    public void setNewVersion(boolean newVersion) {
        isNewVersion = newVersion;
    }

    public int getMyFavorite() {
        return myFavorite;
    }

    public void setMyFavorite(int myFavorite) {
        this.myFavorite = myFavorite;
    }

    public void setEnvList(ArrayList<String> envList) {
        // The given list is stored by reference, so later changes the caller makes to it show up
        // here.
        this.envList = envList;
    }

    public ArrayList<String> getEnvList() {
        return envList;
    }

    public String getOpenCode() {
        return openCode;
    }

    public void setOpenCode(String openCode) {
        this.openCode = openCode;
    }

    public String getSupportedplatform() {
        return supportedplatform;
    }

    public void setSupportedplatform(String supportedplatform) {
        this.supportedplatform = supportedplatform;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public String getMinWidthMsg() {
        return minWidthMsg;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void setMinWidthMsg(String minWidthMsg) {
        this.minWidthMsg = minWidthMsg;
    }

    public CategoryVO getBetaDetailsVO() {
        // Returns the stored nested object itself, not a copy, or null if none was set. The same
        // holds for the dev and prod getters below.
        return oBetaDetailsVO;
    }

    public void setBetaDetailsVO(CategoryVO oBetaDetailsVO) {
        this.oBetaDetailsVO = oBetaDetailsVO;
    }

    public CategoryVO getDevDetailsVO() {
        return oDevDetailsVO;
    }

    public void setDevDetailsVO(CategoryVO oDevDetailsVO) {
        this.oDevDetailsVO = oDevDetailsVO;
    }

    public CategoryVO getProdDetailsVO() {
        return oProdDetailsVO;
    }

    public void setProdDetailsVO(CategoryVO oProdDetailsVO) {
        this.oProdDetailsVO = oProdDetailsVO;
    }

    public String getStatusBarTextVisibility() {
        return statusBarTextVisibility;
    }

    public void setStatusBarTextVisibility(String statusBarTextVisibility) {
        this.statusBarTextVisibility = statusBarTextVisibility;
    }

    public String getStatusBarGradientColor() {
        return statusBarGradientColor;
    }

    public void setStatusBarGradientColor(String statusBarGradientColor) {
        this.statusBarGradientColor = statusBarGradientColor;
    }

    public String getBottomBarColor() {
        return bottomBarColor;
    }

    public void setBottomBarColor(String bottomBarColor) {
        this.bottomBarColor = bottomBarColor;
    }

    public String getStatusBarContentStyle() {
        return statusBarContentStyle;
    }

    public void setStatusBarContentStyle(String statusBarContentStyle) {
        this.statusBarContentStyle = statusBarContentStyle;
    }

    public boolean isDisableCopy() {
        return disableCopy;
    }

    public void setDisableCopy(boolean disableCopy) {
        this.disableCopy = disableCopy;
    }

    public boolean isDisableScreenshot() {
        return disableScreenshot;
    }

    public void setDisableScreenshot(boolean disableScreenshot) {
        this.disableScreenshot = disableScreenshot;
    }

    public boolean isScreenshotLoggingEnabled() {
        return screenshotLoggingEnabled;
    }

    public void setScreenshotLoggingEnabled(boolean screenshotLoggingEnabled) {
        this.screenshotLoggingEnabled = screenshotLoggingEnabled;
    }

    public boolean isScreenshotImageLoggingEnabled() {
        return screenshotImageLoggingEnabled;
    }

    public void setScreenshotImageLoggingEnabled(boolean screenshotImageLoggingEnabled) {
        this.screenshotImageLoggingEnabled = screenshotImageLoggingEnabled;
    }

    public ArrayList<String> getCidArray() {
        // The live list is returned, so callers that add ids change this object directly.
        return cidArray;
    }

    public void setCidArray(ArrayList<String> cidArray) {
        this.cidArray = cidArray;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field value as it is. The clone therefore shares the child
        // lists, envList, cidArray and the nested detail objects with the original, and adding a
        // child to one shows up in the other. Strings and primitives are unaffected.
        return super.clone();

    }

    // Home and catalogue: the stored meta (flexjson) sets a folder's children back through these
    public void setActionarray(ArrayList<CategoryVO> actionarray) {
        // A null passed here is allowed. getActionarray later replaces it with an empty list.
        this.actionarray = actionarray;
    }

    public void setCategoryarray(ArrayList<CategoryVO> categoryarray) {
        // This stores the given list by reference, so the caller and this object share it.
        this.categoryarray = categoryarray;
    }
}
