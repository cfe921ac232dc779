package com.cysaro.dronalite.vo;

/**
 * Holds a user's registration and profile details as strings, plus a logout flag. Every string
 * field starts as an empty string. Only the getters for channel, designation, emailID, name and
 * password turn a stored null back into an empty string. The other getters return exactly what
 * their setter stored, null included.
 */
public class UserRegistrationDetailsVO {

    /**
     * All thirteen strings start empty, so a new object returns no null from any getter until a
     * setter stores one. readOnly is held as text, not as a boolean.
     */
    private String password = "", channel = "", channel_id = "", userId = "", name = "", emailID = "", user_group = "", designation = "",
            user_profile_image = "", user_curr_country = "", user_curr_city = "", user_about = "", readOnly = "";
    /**
     * Defaults to false until setLogout changes it.
     */
    private boolean logout;

    
    public String getChannel() {
        // After setChannel(null), this returns "" instead of null, so callers can use the result
        // without a null check.
        return (channel == null ? "" : channel);
    }

    
    public String getChannel_id() {
        // No null mapping here: setChannel_id(null) followed by getChannel_id() returns null.
        return channel_id;
    }

    
    public String getDesignation() {
        return (designation == null ? "" : designation);
    }

    
    public String getEmailID() {
        return (emailID == null ? "" : emailID);
    }

    
    public String getName() {
        return (name == null ? "" : name);
    }

    
    public String getPassword() {
        return (password == null ? "" : password);
    }

    
    public String getReadOnly() {
        // Returns the stored text unchanged; an empty or null value is passed on as it is.
        return readOnly;
    }

    
    /**
     * Returns null if setUserId stored null, unlike getName and getEmailID.
     */
    public String getUserId() {
        return userId;
    }

    
    public String getUser_about() {
        return user_about;
    }

    
    public String getUser_curr_city() {
        return user_curr_city;
    }

    
    public String getUser_curr_country() {
        return user_curr_country;
    }

    
    public String getUser_group() {
        return user_group;
    }

    
    public String getUser_profile_image() {
        return user_profile_image;
    }

    
    public boolean isLogout() {
        return logout;
    }

    
    public void setChannel(String channel) {
        this.channel = channel;
    }

    
    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    
    public void setDesignation(String designation) {
        this.designation = designation;
    }

    
    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    
    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    
    public void setName(String name) {
        this.name = name;
    }

    
    public void setPassword(String password) {
        this.password = password;
    }

    
    public void setReadOnly(String readOnly) {
        this.readOnly = readOnly;
    }

    
    public void setUserId(String userId) {
        this.userId = userId;
    }

    
    public void setUser_about(String user_about) {
        this.user_about = user_about;
    }

    
    public void setUser_curr_city(String user_curr_city) {
        this.user_curr_city = user_curr_city;
    }

    
    public void setUser_curr_country(String user_curr_country) {
        this.user_curr_country = user_curr_country;
    }

    
    public void setUser_group(String user_group) {
        this.user_group = user_group;
    }

    
    public void setUser_profile_image(String user_profile_image) {
        this.user_profile_image = user_profile_image;
    }
}
