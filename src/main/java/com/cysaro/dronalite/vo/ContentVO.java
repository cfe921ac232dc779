/*
 * Holds two ordered DataVO lists, filtermap and map, each starting empty. Getters return the live
 * lists, so caller edits change this object, and setters replace a list by reference.
 */
package com.cysaro.dronalite.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

public class ContentVO implements Parcelable {
	LinkedList<DataVO> filtermap = new LinkedList<DataVO>();
	LinkedList<DataVO> map = new LinkedList<DataVO>();

	public LinkedList<DataVO> getFiltermap() {
		return filtermap;
	}

	public void setFiltermap(LinkedList<DataVO> filtermap) {
		this.filtermap = filtermap;
	}

	public LinkedList<DataVO> getMap() {
		return map;
	}

	public void setMap(LinkedList<DataVO> map) {
		this.map = map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
