/*
 * Carries one user entry for a selectable list and lets Android pass it between components as a
 * Parcelable. The checked state implements SelectableItem through isChecked and setChecked, next
 * to the user fields, a hide flag and an index. writeToParcel and the Parcel constructor form a
 * pair and must keep the same field order and write/read calls, because values come back by
 * position only.
 */
package com.cysaro.dronalite.vo;

import android.os.Parcel;
import android.os.Parcelable;

import shared.selection.SelectableItem;

public class UserListVO implements SelectableItem, Parcelable {
    private String fuid;
    private String name;
    private String designation;
    private String lastActivityTime;

    /**
     * Both flags start true, so an object built with the no-argument constructor reports them as
     * allowed and existing until a setter changes them.
     */
    private boolean isRecommendongAllowed = true;
    private boolean exists = true;

    private boolean hide;
    private int actualIndex;

    public UserListVO() {
    }

    /**
     * Creator that rebuilds objects through the Parcel constructor and sizes arrays for them.
     */
    public class MyCreator implements Creator<UserListVO> {

        public UserListVO createFromParcel(Parcel in) {
            return new UserListVO(in);
        }

        public UserListVO[] newArray(int size) {
            return new UserListVO[size];
        }
    }

    /**
     * MyCreator is an inner, non-static class, so it needs an enclosing instance; a throwaway
     * UserListVO supplies it. Android finds the static CREATOR field by name when it unparcels
     * this type.
     */
    public static final Creator<UserListVO> CREATOR = new UserListVO().new MyCreator();

    private boolean isChecked;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isChecked() {
        return this.isChecked;
    }

    public boolean isHide() {
        return hide;
    }

    public int getActualIndex() {
        return actualIndex;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }
    
    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    
    public String getName() {
        return name;
    }

    
    public void setName(String name) {
        this.name = name;
    }

    
    public String getDesignation() {
        return designation;
    }

    
    public void setDesignation(String designation) {
        this.designation = designation;
    }

    
    public String getLastActivityTime() {
        return lastActivityTime;
    }

    
    public void setLastActivityTime(String lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    
    public boolean isRecommendongAllowed() {
        return isRecommendongAllowed;
    }

    
    public void setRecommendongAllowed(boolean isRecommendongAllowed) {
        this.isRecommendongAllowed = isRecommendongAllowed;
    }

    
    public boolean isExists() {
        return exists;
    }

    
    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setActualIndex(int actualIndex) {
        this.actualIndex = actualIndex;
    }

    // Write the object's data to the passed-in Parcel
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(fuid);
        out.writeString(name);
        out.writeString(designation);
        out.writeString(lastActivityTime);
        out.writeValue(isRecommendongAllowed);
        out.writeValue(isChecked);
        out.writeValue(exists);
        out.writeValue(hide);
        out.writeInt(actualIndex);
    }

    // Constructor that takes a Parcel and gives you an object populated with its values
    public UserListVO(Parcel in) {
        // Reads strings in the order they were written: fuid, name, designation, lastActivityTime.
        fuid = in.readString();
        name = in.readString();
        designation = in.readString();
        lastActivityTime = in.readString();
        // readValue returns an Object. The cast unboxes the Boolean that writeToParcel stored at
        // this position, and a null class loader is enough for that built-in type.
        isRecommendongAllowed = (boolean) in.readValue(null);
        isChecked = (boolean) in.readValue(null);
        exists = (boolean) in.readValue(null);
        hide = (boolean) in.readValue(null);
        // actualIndex is written last with writeInt, so it is read last with readInt.
        actualIndex = in.readInt();
    }
}
