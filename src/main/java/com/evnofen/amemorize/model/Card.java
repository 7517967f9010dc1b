/*
 * Holds one flash card's data as a plain bean: front and back text, an optional image id per side,
 * several dates, a deck number, a learned count per side and test hit and total counts. Each field
 * is read and written through a getter and setter with no checks, except the type, which stays
 * fixed. Fields that are never set keep the defaults shown here: zero for the id and counters, and
 * null for the object fields.
 */
package com.evnofen.amemorize.model;

import java.util.Date;

public class Card {
	
	private long cardId = 0;
	/**
	 * Marks the object as a card; Category holds "category" in its own type field instead.
	 */
	private String type = "card";
	private String superCategory;
	private int deckNumber = 0;
	private int amountLearnedBack = 0;
	private int amountLearnedFront = 0;
	private String backside;
	private Date dateCreated;
	private Date dateExpired = null;
	private Date dateModified;
	private Date dateTested = null;
	private Date dateTouched;
	private String frontside;
	/**
	 * Both test counters start at zero and are stored as given, so nothing here keeps testsHit at
	 * or below testsTotal.
	 */
	private int testsHit = 0;
	private int testsTotal = 0;
	private String imageFrontsideId = null;
	private String imageBacksideId = null;
	/**
	 * Null until a caller sets it.
	 */
	private String databaseName = null;
	
	public long getCardId() {
		return this.cardId;
	}
	public void setCardId(long cardId) {
		this.cardId = cardId;
	}
	public String getType() {
		return type;
	}
	/**
	 * Ignores its argument and writes "card" again, so a card's type cannot be changed through
	 * this setter.
	 */
	public void setType(String fakeType) {
		this.type = "card";
	}
	public String getSuperCategory() {
		return superCategory;
	}
	public void setSuperCategory(String superCategory) {
		this.superCategory = superCategory;
	}
	public int getDeckNumber() {
		return deckNumber;
	}
	public void setDeckNumber(int deckNumber) {
		this.deckNumber = deckNumber;
	}
	public int getAmountLearnedBack() {
		return amountLearnedBack;
	}
	public void setAmountLearnedBack(int amountLearnedBack) {
		this.amountLearnedBack = amountLearnedBack;
	}
	public int getAmountLearnedFront() {
		return amountLearnedFront;
	}
	public void setAmountLearnedFront(int amountLearnedFront) {
		this.amountLearnedFront = amountLearnedFront;
	}
	public String getBackside() {
		return backside;
	}
	public void setBackside(String backside) {
		this.backside = backside;
	}
	public Date getDateCreated() {
		return dateCreated;
	}
	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}
	public Date getDateExpired() {
		return dateExpired;
	}
	public void setDateExpired(Date dateExpired) {
		this.dateExpired = dateExpired;
	}
	public Date getDateModified() {
		return dateModified;
	}
	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}
	public Date getDateTested() {
		return dateTested;
	}
	public void setDateTested(Date dateTested) {
		this.dateTested = dateTested;
	}
	public Date getDateTouched() {
		return dateTouched;
	}
	public void setDateTouched(Date dateTouched) {
		this.dateTouched = dateTouched;
	}
	public String getFrontside() {
		return frontside;
	}
	public void setFrontside(String frontside) {
		this.frontside = frontside;
	}
	public int getTestsHit() {
		return testsHit;
	}
	public void setTestsHit(int testsHit) {
		this.testsHit = testsHit;
	}
	public int getTestsTotal() {
		return testsTotal;
	}
	public void setTestsTotal(int testsTotal) {
		this.testsTotal = testsTotal;
	}
	public String getImageFrontsideId() {
		return imageFrontsideId;
	}
	public void setImageFrontsideId(String imageFrontsideId) {
		this.imageFrontsideId = imageFrontsideId;
	}
	public String getImageBacksideId() {
		return imageBacksideId;
	}
	public void setImageBacksideId(String imageBacksideId) {
		this.imageBacksideId = imageBacksideId;
	}
	public String getDatabaseName() {
		return databaseName;
	}
	public void setDatabaseName(String dataBaseName) {
		this.databaseName = dataBaseName;
	}
}
