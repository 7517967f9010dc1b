package com.evnofen.amemorize.helper;

import com.evnofen.amemorize.model.Card;

import java.util.ArrayList;

/**
 * One deck group of the course list: the cards of a single deck.
 */
public class CardHeaderInfoHelper {

	private ArrayList<Card> cardList = new ArrayList<Card>();

	public ArrayList<Card> getCardList() {
		return cardList;
	}

	public void setCardList(ArrayList<Card> cardList) {
		this.cardList = cardList;
	}
}
