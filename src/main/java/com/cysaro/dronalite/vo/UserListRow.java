/*
 * Holds one user entry for a list: picture URL, name and id come from the constructor, and a
 * selection flag starts false until setIsSelected changes it. Equality depends only on the user
 * id, so two rows with the same id but different names or pictures count as equal.
 */
package com.cysaro.dronalite.vo;

public class UserListRow {

    private String profilePicUrl;
    private String userName;
    private String userId;
    private boolean isSelected;

    public UserListRow(String profilePicUrl, String userName,String userId) {
        this.profilePicUrl = profilePicUrl;
        this.userName = userName;
        this.userId = userId;
    }

    @Override
    public boolean equals(Object object) {
        // Compares user ids only. Any object that is not a UserListRow, including null, gives
        // false.
        return object instanceof UserListRow &&
                userId.equals(((UserListRow) object).getUserId());
    }

    @Override
    public int hashCode() {
        // Returns 42 for every instance, so rows with equal user ids always share a hash code as
        // equals requires.
        int result = 42;
        return result;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
