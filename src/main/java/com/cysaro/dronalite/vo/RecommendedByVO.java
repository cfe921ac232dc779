/*
 * Serializable record of who recommended something: a user id, a display name and a profile URL.
 * All three start as empty strings and pass through the getters and setters unchanged, so an unset
 * field reads as "" rather than null.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class

RecommendedByVO implements Serializable {
    private String recomm_uid = "",recomm_user_name = "",recomm_user_profile_url = "" ;

    public String getRecomm_uid() {
        return recomm_uid;
    }

    public String getRecomm_user_name() {
        return recomm_user_name;
    }

    public String getRecomm_user_profile_url() {
        return recomm_user_profile_url;
    }

    public void setRecomm_uid(String recomm_uid) {
        this.recomm_uid = recomm_uid;
    }

    public void setRecomm_user_name(String recomm_user_name) {
        this.recomm_user_name = recomm_user_name;
    }

    public void setRecomm_user_profile_url(String recomm_user_profile_url) {
        this.recomm_user_profile_url = recomm_user_profile_url;
    }
}
