/*
 * Holds the settings for loading one image: an id, a source url, a target width and height, two
 * int indexes, three fit flags, a default id and a subfolder name. It also keeps a weak handle to
 * the callback that asked for the image. The constructor fills every field through its setters, so
 * the object is complete once built, and each value can still be changed later through those
 * setters.
 */
package com.cysaro.dronalite.vo;

import app.images.ImageLoader;

import java.lang.ref.WeakReference;

public class InfoImages{
    private int height;
    private String id;
    private String url;
    private int width;
    private int index;
    private int typeIndex;
    private boolean looseFit;
    /**
     * The constructor always overwrites this initial true with its expandImageIfSmall argument.
     */
    private boolean expandIfsmallImage=true;
    private boolean fitToHeight;
    private int defaultid;
    private String innerFolder="";

    /**
     * Held weakly so that this object does not keep the callback alive. Once the callback is
     * garbage collected, get() on this reference returns null, so readers must check the result
     * before calling it.
     */
    private WeakReference<ImageLoader.BitmapCallback> _listener;

    public InfoImages(ImageLoader.BitmapCallback callingClass, String id, String url,int index, int height,int width,
                      int typeIndex,boolean looseFit, int defaultid, boolean expandImageIfSmall, boolean fitToHeight
            , String innerFolder) {
        // Wraps the given callback in a new WeakReference. A null callingClass still gives a
        // non-null reference, but its get() returns null.
        set_listener(new WeakReference<ImageLoader.BitmapCallback>(callingClass));
        this.setHeight(height);
        this.setId(id);
        this.setUrl(url);
        this.setWidth(width);
        this.setIndex(index);
        this.setTypeIndex(typeIndex);
        this.setLooseFit(looseFit);
        this.setDefaultid(defaultid);
        setExpandIfsmallImage(expandImageIfSmall);
        setFitToHeight(fitToHeight);
        // trim() strips leading and trailing whitespace, so " icons " becomes "icons". A null
        // innerFolder throws NullPointerException here, so callers must pass at least an empty
        // string. The setter does not trim.
        setInnerFolder(innerFolder.trim());
    }

    //region Getter
    public int getDefaultid() {
        return defaultid;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getInnerFolder() {
        return innerFolder;
    }

    public int getTypeIndex() {
        return typeIndex;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public WeakReference<ImageLoader.BitmapCallback> get_listener() {
        return _listener;
    }

    public boolean isExpandIfsmallImage() {
        return expandIfsmallImage;
    }

    public boolean isFitToHeight() {
        return fitToHeight;
    }

    public boolean isLooseFit() {
        return looseFit;
    }

    //endregion

    //region Setter
    public void setDefaultid(int defaultid) {
        this.defaultid = defaultid;
    }

    public void setExpandIfsmallImage(boolean expandIfsmallImage) {
        this.expandIfsmallImage = expandIfsmallImage;
    }

    public void setFitToHeight(boolean fitToHeight) {
        this.fitToHeight = fitToHeight;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setInnerFolder(String innerFolder) {
        this.innerFolder = innerFolder;
    }

    public void setLooseFit(boolean looseFit) {
        this.looseFit = looseFit;
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Replaces the whole reference. Passing null makes get_listener() itself return null rather
     * than an empty reference.
     */
    public void set_listener(WeakReference<ImageLoader.BitmapCallback> _listener) {
        this._listener = _listener;
    }

    //endregion
}
