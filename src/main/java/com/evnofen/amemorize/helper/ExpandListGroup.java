package com.evnofen.amemorize.helper;

import java.util.ArrayList;

/**
 * A named group of list rows, such as "Category" or "Deck 2".
 */
public class ExpandListGroup {

	private String name;
	private ArrayList<ExpandListChild> items = new ArrayList<ExpandListChild>();

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<ExpandListChild> getItems() {
		return items;
	}
}
