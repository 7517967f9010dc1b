package com.evnofen.amemorize.helper;

/**
 * One list row: a category name or a card's front side, with its review style or learning state.
 */
public class ExpandListChild {

	private String catNameFrontside;
	private String styleState;
	private String type;

	public void setCatNameFrontside(String catNameFrontside) {
		this.catNameFrontside = catNameFrontside;
	}

	public void setStyleState(String styleState) {
		this.styleState = styleState;
	}

	public void setType(String type) {
		this.type = type;
	}
}
