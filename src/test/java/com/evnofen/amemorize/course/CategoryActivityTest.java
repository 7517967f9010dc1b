/*
 * Seeds a root course database and one course's card database, then drives the course list screen
 * from the main screen into a course and on into a nested category. At each level it checks group
 * titles, the card count, intent extras and the collapse button. The helper groups reads the
 * header text of every group from the list's adapter. The helper tap clicks one child row and
 * returns the intent that click started. All data is written and its sources closed before the
 * first click, so each screen shows only what was seeded here.
 */
package com.evnofen.amemorize.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evnofen.amemorize.MainActivity;
import com.evnofen.amemorize.R;
import com.evnofen.amemorize.Screens;
import com.evnofen.amemorize.db.CardsDataSource;
import com.evnofen.amemorize.db.CourseDataSource;
import com.evnofen.amemorize.helper.NameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	/**
	 * Joins every group title with a trailing "|", e.g. two groups "A" and "B" give "A|B|" and an
	 * empty list gives ""; passing a null convertView makes the adapter build a fresh header view
	 * for each group.
	 */
	private static String groups(CategoryActivity screen) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.cat_card_list_view);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		String titles = "";
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			View group = adapter.getGroupView(i, false, null, list);
			titles += ((TextView) group.findViewById(R.id.group_list_view_title)).getText() + "|";
		}
		return titles;
	}

	/**
	 * Expands the group first so the child has a flat row position, converts (group, child) to
	 * that row through the packed position, and returns the consumed next started intent, or null
	 * if the click started nothing.
	 */
	private static Intent tap(CategoryActivity screen, int group, int child) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.cat_card_list_view);
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(
				ExpandableListView.getPackedPositionForChild(group, child)), child);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void listsCoursesThenCategoriesAndDecksOfOne() throws Exception {
		MainActivity main = Screens.launchAgain();
		CourseDataSource root = new CourseDataSource(main, "root");
		root.open();
		// Two courses in the root database, with different review styles, so the extras of the
		// opened course can be told apart.
		root.create(Screens.category("My Words", "root", "Linear"));
		root.create(Screens.category("Idioms", "root", "Constant"));
		root.close();
		// The card database name comes from the course name and its parent; for "My Words" under
		// "root" this is "rootMyWords.db".
		CardsDataSource words = new CardsDataSource(main, NameHelper.getNameDB("My Words", "root"));
		words.open();
		// A subcategory is stored in the same database as the cards, so the course screen should
		// list it alongside the decks.
		words.create(Screens.category("Verbs", "My Words", "Linear"));
		words.create(Screens.card("go", 0));
		words.create(Screens.card("run", 0));
		words.create(Screens.card("eat", 2));
		words.close();

		main.findViewById(R.id.main_my_courses).performClick();
		CategoryActivity courses = Screens.startNext(main, CategoryActivity.class);
		// Both courses fall under one "Category" group whose count is 2; the tap expects "My
		// Words" at child index 1, so the test relies on the adapter's child order.
		assertEquals("Category (2)|", groups(courses));
		Intent opened = tap(courses, 0, 1);
		assertEquals("My Words", opened.getStringExtra("currentCategory"));
		assertEquals("Linear", opened.getStringExtra("reviewStyle"));
		assertEquals("root", opened.getStringExtra("superCategory"));
		assertEquals("root", opened.getStringExtra("superDataBaseName"));

		CategoryActivity course = Screens.start(CategoryActivity.class, opened);
		assertEquals("Cards: 3", ((TextView) course.findViewById(R.id.category_card_number)).getText().toString());
		// Categories come first, then decks with deck 2 before deck 0, each followed by its item
		// count; "Cards: 3" counts cards over all decks.
		assertEquals("Category (1)|Deck 2 (1)|Deck 0 (2)|", groups(course));
		ExpandableListView list = (ExpandableListView) course.findViewById(R.id.cat_card_list_view);
		// Opening a group first proves the button collapses an open group, not merely that every
		// group started closed.
		list.expandGroup(1);
		course.findViewById(R.id.collapse_all_button).performClick();
		for (int i = 0; i < 3; i++) {
			assertFalse(list.isGroupExpanded(i));
		}

		Intent sub = tap(course, 0, 0);
		assertEquals("Verbs", sub.getStringExtra("currentCategory"));
		// A nested category's parent database is the course's file name, not "root" as at the top
		// level.
		assertEquals("rootMyWords.db", sub.getStringExtra("superDataBaseName"));
		CategoryActivity verbs = Screens.start(CategoryActivity.class, sub);
		// Verbs holds no cards or subcategories, so the empty view shows; opening it also creates
		// the file named by chaining "Verbs" onto "rootMyWords.db".
		assertEquals(View.VISIBLE, verbs.findViewById(R.id.empty).getVisibility());
		assertTrue(main.getDatabasePath("rootMyWordsVerbs.db").exists());
	}
}
