/*
 * Pairs a grid row's value text with its answer text; both start empty, and the constructor
 * repeats the field initializers.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class GridRowVO implements Serializable {

	private String value = "";
	private String answer = "";
	
	public GridRowVO() {

		value = "";
		answer = "";

	}
	
	public String getAnswer() {
		return answer;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	
}
