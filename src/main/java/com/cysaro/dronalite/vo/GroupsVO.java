/*
 * Represents a named group of users that a selection list can check or hide through
 * SelectableItem, with getName, isChecked and setChecked backed by groupName and isChecked.
 */
package com.cysaro.dronalite.vo;

import shared.selection.SelectableItem;

import java.util.ArrayList;

public class GroupsVO implements SelectableItem {
	
	private String groupName = "";
	private ArrayList<UserListVO> usersOfGroup;
	private int actualIndex;
	
	private boolean hide;
	
	private boolean isChecked;
	
	
	
	/**
	 * Starts with an empty member list, so getUsersOfGroup is non-null until null is set.
	 */
	public GroupsVO() {
		setUsersOfGroup(new ArrayList<UserListVO>());
	}


	public int getActualIndex() {
		return actualIndex;
	}


	@Override
	public String getName() {
		return groupName;
	}

	public ArrayList<UserListVO> getUsersOfGroup() {
		return usersOfGroup;
	}


	@Override
	public boolean isChecked() {
		return isChecked;
	}


	public boolean isHide() {
		return hide;
	}

	public void setActualIndex(int actualIndex) {
		this.actualIndex = actualIndex;
	}

	@Override
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}
	
	public void setName(String groupName) {
		this.groupName = groupName;
	}

	public void setUsersOfGroup(ArrayList<UserListVO> usersOfGroup) {
		this.usersOfGroup = usersOfGroup;
	}
	
}
