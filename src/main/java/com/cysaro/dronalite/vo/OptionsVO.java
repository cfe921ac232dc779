/*
 * Serializable value holding two strings, _O and _R, that both start empty, plus an int index that
 * starts at 0; each accessor reads or writes its field without checks.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class OptionsVO implements Serializable
{
    private String  _O = "" , _R = "";
    private int index ;


    public int getIndex() {
        return index;
    }

    public String get_O() {
        return _O;
    }

    public String get_R() {
        return _R;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void set_O(String _O) {
        this._O = _O;
    }

    public void set_R(String _R) {
        this._R = _R;
    }
}
