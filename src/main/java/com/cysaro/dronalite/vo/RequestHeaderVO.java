/*
 * Holds only the Content-Type header; the annotation maps the hyphenated JSON key onto the field,
 * and other header keys are ignored.
 */
package com.cysaro.dronalite.vo;

import com.google.gson.annotations.SerializedName;

/**
 * The stored HTTP headers of an offline request, as far as they are read back.
 */
public class RequestHeaderVO {
    @SerializedName("Content-Type")
    private String contentType;

    public String getContentType() {
        return contentType;
    }
}
