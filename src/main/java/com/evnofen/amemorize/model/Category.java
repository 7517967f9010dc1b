/*
 * Holds one category's data as a plain bean: its name, parent category name, review style, depth,
 * counts, id and database name. Each field has an unchecked getter and setter.
 */
package com.evnofen.amemorize.model;

public class Category {
	/**
	 * New categories use the "Quadratic" review style until setReviewStyle replaces it.
	 */
	private String reviewStyle = "Quadratic";
	private String superCategory;
	private String categoryName;
	private int cardNumber = 0;
	private int categoryDepth = 0;
	private int categoryNumber = 0;
	private long catId = 0;
	/**
	 * Unlike Card, the type here can be replaced through setType; it starts as "category".
	 */
	private String type = "category";
	private String databaseName = null;
	
	public String getReviewStyle() {
		return reviewStyle;
	}
	public void setReviewStyle(String reviewStyle) {
		this.reviewStyle = reviewStyle;
	}
	public String getSuperCategory() {
		return superCategory;
	}
	public void setSuperCategory(String superCategory) {
		this.superCategory = superCategory;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public int getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(int cardNumber) {
		this.cardNumber = cardNumber;
	}
	public int getCategoryDepth() {
		return categoryDepth;
	}
	public void setCategoryDepth(int categoryDepth) {
		this.categoryDepth = categoryDepth;
	}
	public int getCategoryNumber() {
		return categoryNumber;
	}
	public void setCategoryNumber(int categoryNumber) {
		this.categoryNumber = categoryNumber;
	}
	public long getCatId() {
		return catId;
	}
	/**
	 * The id is stored as passed and stays zero until something assigns it.
	 */
	public void setCatId(long insertId) {
		this.catId = insertId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDatabaseName() {
		return databaseName;
	}
	public void setDatabaseName(String dataBaseName) {
		this.databaseName = dataBaseName;
	}
}
