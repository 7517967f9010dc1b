/*
 * Checks MyListAdapter, the expandable list behind a course. A category group, when present, comes
 * first and pushes each deck group down by one, and each group heading shows its kind and its
 * count. A second test fills a course database with thirty categories and thirty cards, opens
 * CategoryActivity on it, and scrolls the list down and back up to make sure recycled rows never
 * show another item's text.
 */
package com.evnofen.amemorize.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evnofen.amemorize.R;
import com.evnofen.amemorize.Screens;
import com.evnofen.amemorize.course.CategoryActivity;
import com.evnofen.amemorize.db.CardsDataSource;
import com.evnofen.amemorize.helper.CardHeaderInfoHelper;
import com.evnofen.amemorize.helper.CatHeaderInfoHelper;
import com.evnofen.amemorize.helper.NameHelper;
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

	/**
	 * Builds a deck group whose cards all carry the same deck number, one card per frontside
	 * given, in the order given.
	 */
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

	/**
	 * Inflates a group header with no view to reuse and no parent, and reads its title text.
	 */
	private static String heading(MyListAdapter adapter, int group) {
		return ((TextView) adapter.getGroupView(group, false, null, null)
				.findViewById(R.id.group_list_view_title)).getText().toString();
	}

	@Test
	public void cardGroupsShiftByOneOnlyWithACategoryGroup() {
		// Deck groups stay in list order and are not sorted by number: deck 2 is group 0 and deck
		// 0 is group 1.
		ArrayList<CardHeaderInfoHelper> decks = new ArrayList<CardHeaderInfoHelper>(
				Arrays.asList(deck(2, "eat"), deck(0, "go", "run")));
		MyListAdapter cardsOnly = new MyListAdapter(RuntimeEnvironment.getApplication(), decks,
				new ArrayList<CatHeaderInfoHelper>());
		assertEquals(2, cardsOnly.getGroupCount());
		// The heading reads "Deck <number> (<card count>)": deck 0 holds "go" and "run", so it
		// reads "Deck 0 (2)".
		assertEquals("Deck 0 (2)", heading(cardsOnly, 1));
		assertEquals("run", ((Card) cardsOnly.getChild(1, 1)).getFrontside());

		Category verbs = new Category();
		verbs.setCategoryName("Verbs");
		CatHeaderInfoHelper categories = new CatHeaderInfoHelper();
		categories.getCatList().add(verbs);
		MyListAdapter both = new MyListAdapter(RuntimeEnvironment.getApplication(), decks,
				new ArrayList<CatHeaderInfoHelper>(Arrays.asList(categories)));
		// One category helper adds one group in front: 1 category group plus 2 deck groups gives
		// 3, and deck 0 moves from group 1 to group 2.
		assertEquals(3, both.getGroupCount());
		assertEquals("Category (1)", heading(both, 0));
		assertEquals(verbs, both.getChild(0, 0));
		assertEquals("Deck 2 (1)", heading(both, 1));
		assertEquals(2, both.getChildrenCount(2));
		assertEquals("run", ((Card) both.getChild(2, 1)).getFrontside());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void longCourseScrollsWithEachRowShowingItsOwnText() {
		Application app = RuntimeEnvironment.getApplication();
		CardsDataSource course = new CardsDataSource(app, NameHelper.getNameDB("Long", "root"));
		course.open();
		for (int i = 0; i < 30; i++) {
			course.create(Screens.category("Teil " + i, "Long", "Linear"));
			course.create(Screens.card("Wort " + i, 0));
		}
		course.close();
		CategoryActivity screen = Screens.start(CategoryActivity.class, new Intent(app, CategoryActivity.class)
				.putExtra("currentCategory", "Long").putExtra("superDataBaseName", "root"));
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.cat_card_list_view);
		list.expandGroup(0);
		list.expandGroup(1);
		Screens.idle();
		int rows = list.getCount();
		// Two expanded group headers plus 30 category rows and 30 card rows give 62 flat
		// positions.
		assertEquals(62, rows);
		for (int step = 0; step < 2 * rows; step++) {
			// Selects every position going down, then every one going back up: with 62 rows, step
			// 62 selects 61 and step 123 selects 0.
			list.setSelection(step < rows ? step : 2 * rows - 1 - step);
			Screens.idle();
			// Fewer children than rows shows that only part of the items are laid out, so row
			// views get reused while scrolling.
			assertTrue(list.getChildCount() < rows);
			for (int i = 0; i < list.getChildCount(); i++) {
				// Visible child i sits at the first visible flat position plus i. Its packed
				// position is unpacked to a group and child to fetch the item that row ought to
				// show, and group headers are skipped.
				long packed = list.getExpandableListPosition(list.getFirstVisiblePosition() + i);
				if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD)
					continue;
				Object child = list.getExpandableListAdapter().getChild(
						ExpandableListView.getPackedPositionGroup(packed), ExpandableListView.getPackedPositionChild(packed));
				View row = list.getChildAt(i);
				if (child instanceof Category) {
					assertEquals(((Category) child).getCategoryName(), text(row, R.id.cat_list_row_name));
				} else {
					assertEquals(((Card) child).getFrontside(), text(row, R.id.card_list_row_frontside));
					// Cards made by Screens.card with deck 0 are expected to show the "Not
					// learned" state.
					assertEquals("Not learned", text(row, R.id.card_state_tv));
				}
			}
		}
	}
}
