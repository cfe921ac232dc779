/*
 * Two bitmap scaling choices, CROP and FIT, with no added behavior.
 */
package com.cysaro.dronalite.Utils;

public enum BitmapSizeHelper$ScalingLogic {
    CROP,
    FIT
}
