/*
 * Wraps a String-keyed HashMap of AcessVO values, created empty; getMap returns the live map, not
 * a copy.
 */
package com.cysaro.dronalite.vo;

import java.util.HashMap;

public class PendingAccessVO {

    private HashMap<String, AcessVO> map;

    public PendingAccessVO(){
        map = new HashMap<>();
    }

    public HashMap<String, AcessVO> getMap() {
        return map;
    }

    public void setMap(HashMap<String, AcessVO> map) {
        this.map = map;
    }
}
