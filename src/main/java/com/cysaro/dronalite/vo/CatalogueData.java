/*
 * Serializable description of one catalogue item: ids, names, image URL, support contacts, zip
 * version codes, ratings and a favourite marker, all with plain accessors. A static getInstance
 * hands out one lazily created shared object, yet the implicit public constructor lets other
 * instances exist alongside it.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class CatalogueData implements Serializable {
    /**
     * Package-private with no initializers, so strings read null and numbers 0 until set, and
     * classes in this package may assign them directly.
     */
    String description;
    String folderId;
    String id;
    String imageUrl;
    String name;
    String oldZipVersionCode;
    String pluginDescription;
    String zipVersionCode;
    String supportEmail;
    String supportPhone;
    String type;
    /**
     * Ratings are stored as given; averageRating is not computed from totalRating or myRating
     * anywhere in this class.
     */
    int totalRating;
    int myRating;
    String whatNew;
    /**
     * An int rather than a boolean, so any value can be stored, and no range is checked.
     */
    int myFavourite;
    double averageRating;
    /**
     * Static, so it is shared across the process and is not written when a CatalogueData is
     * serialized; a deserialized object is separate from this one.
     */
    static CatalogueData catalogueData;

    public static CatalogueData getInstance(){
        // Creates the shared object on the first call; later calls return that same object, so a
        // setter called on it is seen by every holder.
        if (catalogueData==null){
            catalogueData = new CatalogueData();
        }
        return catalogueData;

    }

    public double getAverageRating() {
        return averageRating;
    }

    public String getDescription() {
        return description;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getMyFavourite() {
        return myFavourite;
    }

    public int getMyRating() {
        return myRating;
    }

    public String getName() {
        return name;
    }

    public String getOldZipVersionCode() {
        return oldZipVersionCode;
    }

    public String getPluginDescription() {
        return pluginDescription;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public int getTotalRating() {
        return totalRating;
    }

    public String getType() {
        return type;
    }

    public String getWhatNew() {
        return whatNew;
    }

    public String getZipVersionCode() {
        return zipVersionCode;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMyFavourite(int myFavourite) {
        this.myFavourite = myFavourite;
    }

    public void setMyRating(int myRating) {
        this.myRating = myRating;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOldZipVersionCode(String oldZipVersionCode) {
        this.oldZipVersionCode = oldZipVersionCode;
    }

    public void setPluginDescription(String pluginDescription) {
        this.pluginDescription = pluginDescription;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public void setSupportPhone(String supportPhone) {
        this.supportPhone = supportPhone;
    }

    public void setTotalRating(int totalRating) {
        this.totalRating = totalRating;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWhatNew(String whatNew) {
        this.whatNew = whatNew;
    }

    public void setZipVersionCode(String zipVersionCode) {
        this.zipVersionCode = zipVersionCode;
    }
}
