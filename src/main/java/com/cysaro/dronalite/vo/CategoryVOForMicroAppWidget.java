/*
 * Read-only holder of a widget micro app's id, name and icon; without setters, the fields stay
 * null unless deserialization fills them.
 */
package com.cysaro.dronalite.vo;

/**
 * One micro app pinned to the home-screen widget (read from its stored JSON with Gson).
 */
public class CategoryVOForMicroAppWidget {
    private String categoryId;
    private String categoryName;
    private String categoryIcon;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryIcon() {
        return categoryIcon;
    }
}
