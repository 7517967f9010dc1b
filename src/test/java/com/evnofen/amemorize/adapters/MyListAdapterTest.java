package com.evnofen.amemorize.adapters;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evnofen.amemorize.R;
import com.evnofen.amemorize.helper.CardHeaderInfoHelper;
import com.evnofen.amemorize.helper.CatHeaderInfoHelper;
import com.evnofen.amemorize.model.Card;
import com.evnofen.amemorize.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyListAdapterTest {

	private static CardHeaderInfoHelper deck(int number, String... fronts) {
		CardHeaderInfoHelper deck = new CardHeaderInfoHelper();
		for (String front : fronts) {
			Card card = new Card();
			card.setFrontside(front);
			card.setDeckNumber(number);
			deck.getCardList().add(card);
		}
		return deck;
	}

	private static String heading(MyListAdapter adapter, int group) {
		return ((TextView) adapter.getGroupView(group, false, null, null)
				.findViewById(R.id.group_list_view_title)).getText().toString();
	}

	@Test
	public void cardGroupsShiftByOneOnlyWithACategoryGroup() {
		ArrayList<CardHeaderInfoHelper> decks = new ArrayList<CardHeaderInfoHelper>(
				Arrays.asList(deck(2, "eat"), deck(0, "go", "run")));
		MyListAdapter cardsOnly = new MyListAdapter(RuntimeEnvironment.getApplication(), decks,
				new ArrayList<CatHeaderInfoHelper>());
		assertEquals(2, cardsOnly.getGroupCount());
		assertEquals("Deck 0 (2)", heading(cardsOnly, 1));
		assertEquals("run", ((Card) cardsOnly.getChild(1, 1)).getFrontside());

		Category verbs = new Category();
		verbs.setCategoryName("Verbs");
		CatHeaderInfoHelper categories = new CatHeaderInfoHelper();
		categories.getCatList().add(verbs);
		MyListAdapter both = new MyListAdapter(RuntimeEnvironment.getApplication(), decks,
				new ArrayList<CatHeaderInfoHelper>(Arrays.asList(categories)));
		assertEquals(3, both.getGroupCount());
		assertEquals("Category (1)", heading(both, 0));
		assertEquals(verbs, both.getChild(0, 0));
		assertEquals("Deck 2 (1)", heading(both, 1));
		assertEquals(2, both.getChildrenCount(2));
		assertEquals("run", ((Card) both.getChild(2, 1)).getFrontside());
	}
}
