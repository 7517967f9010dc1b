package com.evnofen.amemorize.helper;

import com.evnofen.amemorize.model.Category;

import java.util.ArrayList;

/**
 * The category group of the course list: the sub-categories of the open category.
 */
public class CatHeaderInfoHelper {

	private ArrayList<Category> catList = new ArrayList<Category>();

	public ArrayList<Category> getCatList() {
		return catList;
	}

	public void setCatList(ArrayList<Category> catList) {
		this.catList = catList;
	}
}
