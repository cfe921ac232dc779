/*
 * Describes one entry of a built form: its id, type, header and helper texts, its options, its
 * grid rows and the answers recorded against it. The constructor creates every list and the answer
 * map empty, so the getters are non-null on a new object until a setter stores null. Setters and
 * getters pass the collections by reference, so callers that fill or read them share one live
 * instance.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FormBuilderVO implements Serializable {

	private String cid = "", header = "", place_holder = "", help_text = "",
			tooltip_text = "", type = "", subAns = "",
			include_other_text = "";
	
	/**
	 * required and notApplicable default to true and include_other to false; include_other_text is
	 * a separate field and is not cleared when include_other is set false.
	 */
	private boolean required = true, include_other = false,
			notApplicable = true;
	
	/**
	 * Left unassigned here and created in the constructor; each setter replaces the reference
	 * without copying, so later changes to the caller's collection appear here.
	 */
	private ArrayList<OptionsVO> correctOptionList;
	private ArrayList<OptionsVO> option_list;
	/**
	 * selected_index and selected_Index_To_Show are independent lists of Integer; changing one
	 * leaves the other as it was.
	 */
	private ArrayList<Integer> selected_index;
	private ArrayList<GridRowVO> row;
	private ArrayList<Integer> selected_Index_To_Show;
	/**
	 * Keyed by Integer; HashMap iteration order is not key order, so code that needs keys in order
	 * must sort them.
	 */
	private HashMap<Integer, String> answerMap;

	
	/**
	 * Creates all six collections empty, so a new object can take add or put calls at once without
	 * null checks.
	 */
	public FormBuilderVO() {

		correctOptionList = new ArrayList<OptionsVO>();
		option_list = new ArrayList<OptionsVO>();
		selected_index = new ArrayList<Integer>();
		row = new ArrayList<GridRowVO>();
		answerMap = new HashMap<Integer, String>();
		selected_Index_To_Show = new ArrayList<Integer>();
	}

	/**
	 * Returns the live map; puts made through it change this object.
	 */
	public HashMap<Integer, String> getAnswerMap() {
		return answerMap;
	}

	public String getCid() {
		return cid;
	}

	public ArrayList<OptionsVO> getCorrectOptionList() {
		return correctOptionList;
	}

	public String getHeader() {
		return header;
	}

	public String getHelp_text() {
		return help_text;
	}

	public String getInclude_other_text() {
		return include_other_text;
	}

	public ArrayList<OptionsVO> getOption_list() {
		return option_list;
	}

	public String getPlace_holder() {
		return place_holder;
	}

	public ArrayList<GridRowVO> getRow() {
		return row;
	}

	public ArrayList<Integer> getSelected_Index_To_Show() {
		return selected_Index_To_Show;
	}

	public ArrayList<Integer> getSelected_index() {
		return selected_index;
	}

	public String getSubAns() {
		return subAns;
	}

	public String getTooltip_text() {
		return tooltip_text;
	}

	public String getType() {
		return type;
	}

	public boolean isInclude_other() {
		return include_other;
	}

	public boolean isNotApplicable() {
		return notApplicable;
	}

	public boolean isRequired() {
		return required;
	}

	public void setAnswerMap(HashMap<Integer, String> answerMap) {
		this.answerMap = answerMap;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setCorrectOptionList(ArrayList<OptionsVO> correctOptionList) {
		this.correctOptionList = correctOptionList;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setHelp_text(String help_text) {
		this.help_text = help_text;
	}

	public void setInclude_other(boolean include_other) {
		this.include_other = include_other;
	}

	public void setInclude_other_text(String include_other_text) {
		this.include_other_text = include_other_text;
	}

	public void setNotApplicable(boolean notApplicable) {
		this.notApplicable = notApplicable;
	}

	public void setOption_list(ArrayList<OptionsVO> option_list) {
		this.option_list = option_list;
	}

	public void setPlace_holder(String place_holder) {
		this.place_holder = place_holder;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setRow(ArrayList<GridRowVO> row) {
		this.row = row;
	}

	public void setSelected_Index_To_Show(ArrayList<Integer> selected_Index_To_Show) {
		this.selected_Index_To_Show = selected_Index_To_Show;
	}

	public void setSelected_index(ArrayList<Integer> selected_index) {
		this.selected_index = selected_index;
	}

	public void setSubAns(String subAns) {
		this.subAns = subAns;
	}

	public void setTooltip_text(String tooltip_text) {
		this.tooltip_text = tooltip_text;
	}

	public void setType(String type) {
		this.type = type;
	}

}
