/*
 * Collects app-wide metadata: three lists of CategoryVO, an AppVO, an action position string, a
 * migration flag and a user registration details object. Every field starts with a non-null
 * default, so a freshly built instance can be read without null checks.
 */
package com.cysaro.dronalite.vo;

import java.util.ArrayList;

public class MetaVO {
    /**
     * The lists are returned and replaced by reference, so adding to the list from
     * getCategoryarray() changes this object. A setter given null makes its getter return null.
     */
    private ArrayList<CategoryVO> categoryarray = new ArrayList<CategoryVO>();
    private ArrayList<CategoryVO> authorarray = new ArrayList<CategoryVO>();
    private ArrayList<CategoryVO> actionarray = new ArrayList<CategoryVO>();
    private AppVO applicationVO = new AppVO();
    /**
     * Defaults to "below" and keeps that value until setActionPosition is called.
     */
    private String actionPosition = "below";
    private boolean migrationDone = false;
    private UserRegistrationDetailsVO userVO;

    public MetaVO() {
        // Creates the user details object here rather than in its declaration. The result is the
        // same non-null default the other fields get.
        this.setUserVO(new UserRegistrationDetailsVO());
    }

    public String getActionPosition() {
        return actionPosition;
    }

    public ArrayList<CategoryVO> getActionarray() {
        return actionarray;
    }

    public AppVO getApplicationVO() {
        return applicationVO;
    }

    public ArrayList<CategoryVO> getAuthorarray() {
        return authorarray;
    }

    public ArrayList<CategoryVO> getCategoryarray() {
        return categoryarray;
    }

    public UserRegistrationDetailsVO getUserVO() {
        return userVO;
    }

    public boolean isMigrationDone() {
        return migrationDone;
    }

    public void setActionPosition(String actionPosition) {
        this.actionPosition = actionPosition;
    }

    public void setActionarray(ArrayList<CategoryVO> actionarray) {
        this.actionarray = actionarray;
    }

    public void setApplicationVO(AppVO applicationVO) {
        this.applicationVO = applicationVO;
    }

    public void setAuthorarray(ArrayList<CategoryVO> authorarray) {
        this.authorarray = authorarray;
    }

    public void setCategoryarray(ArrayList<CategoryVO> categoryarray) {
        this.categoryarray = categoryarray;
    }

    public void setMigrationDone(boolean migrationDone) {
        this.migrationDone = migrationDone;
    }

    public void setUserVO(UserRegistrationDetailsVO userVO) {
        this.userVO = userVO;
    }
}
