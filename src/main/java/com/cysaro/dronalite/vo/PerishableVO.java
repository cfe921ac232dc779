/*
 * Serializable value describing a stored item by type and value, together with expiry data: an
 * expiry date and two perish fields kept as raw strings, a perished flag and a delete-on-perish
 * flag. No date is parsed or compared here, so isPerished only changes through setPerished.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class PerishableVO  implements Serializable {

    private String type = "", value = "", expiry_date = "";
    /**
     * A new instance is not perished and has delete_on_perish set to true, so deletion on
     * perishing is the default unless a caller clears it.
     */
    private boolean isPerished = false, delete_on_perish = true;
    private String perishOn = "";
    private String perishAfter = "";

    public String getExpiry_date() {
        return expiry_date;
    }

    public String getPerishAfter() {
        return perishAfter;
    }

    public String getPerishOn() {
        return perishOn;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean isDelete_on_perish() {
        return delete_on_perish;
    }

    public boolean isPerished() {
        return isPerished;
    }

    public void setDelete_on_perish(boolean delete_on_perish) {
        this.delete_on_perish = delete_on_perish;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public void setPerishAfter(String perishAfter) {
        this.perishAfter = perishAfter;
    }

    public void setPerishOn(String perishOn) {
        this.perishOn = perishOn;
    }

    public void setPerished(boolean perished) {
        isPerished = perished;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
