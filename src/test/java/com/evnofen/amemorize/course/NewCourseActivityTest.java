/*
 * Checks the new course form reached from the main screen. It covers refusal of an empty name,
 * creation of a course with the default and with a chosen review style, and refusal of a taken
 * name. The helper open clicks the main screen button and starts the form. The helper create types
 * a name, presses create and returns the started intent, or null when nothing started. The root
 * course database is read at the end to confirm that only the accepted names were stored.
 */
package com.evnofen.amemorize.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.evnofen.amemorize.MainActivity;
import com.evnofen.amemorize.R;
import com.evnofen.amemorize.Screens;
import com.evnofen.amemorize.db.CourseDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewCourseActivityTest {

	private static NewCourseActivity open(MainActivity main) {
		main.findViewById(R.id.main_new_cource).performClick();
		return Screens.startNext(main, NewCourseActivity.class);
	}

	/**
	 * Returns null when the form refuses the name, since a refused name starts no activity; the
	 * toast text is then the only feedback.
	 */
	private static Intent create(NewCourseActivity form, String name) {
		((EditText) form.findViewById(R.id.course_add_name_hint)).setText(name);
		form.findViewById(R.id.category_add_create_button).performClick();
		return shadowOf(form).getNextStartedActivity();
	}

	@Test
	public void createsCoursesAndRefusesEmptyOrTakenNames() throws Exception {
		MainActivity main = Screens.launchAgain();
		NewCourseActivity form = open(main);
		assertNull(create(form, ""));
		assertEquals(form.getString(R.string.category_add_null_new_category_name_toast), Screens.lastToast());

		Intent opened = create(form, "My Words");
		assertTrue(Screens.lastToast().startsWith("Create a new course"));
		assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("My Words", opened.getStringExtra("currentCategory"));
		// With the spinner untouched the form sends "Quadratic" as the review style.
		assertEquals("Quadratic", opened.getStringExtra("reviewStyle"));
		assertEquals("root", opened.getStringExtra("superCategory"));
		assertEquals("root", opened.getStringExtra("superDataBaseName"));

		// A fresh form is opened for each course created, because a successful create leaves to
		// the category screen.
		form = open(main);
		((Spinner) form.findViewById(R.id.spiner_category_add_review)).setSelection(0);
		// Lets the spinner's selection event run before create reads the chosen style; spinner
		// position 0 yields "Constant".
		Screens.idle();
		assertEquals("Constant", create(form, "Verbs").getStringExtra("reviewStyle"));
		form = open(main);
		// The same form is reused here, because refusals start nothing.
		assertNull(create(form, "My Words"));
		assertTrue(Screens.lastToast().startsWith("A course with this name"));
		// Surrounding spaces don't make a name new: " Verbs " is refused as taken.
		assertNull(create(form, " Verbs "));
		assertTrue(Screens.lastToast().startsWith("A course with this name"));

		CourseDataSource root = new CourseDataSource(main, "root");
		root.open();
		// Exactly two courses exist, so none of the refused attempts wrote a row.
		assertEquals(2, root.findAllCourses().size());
		assertEquals("Quadratic", root.findCourse("My Words").getReviewStyle());
		assertEquals("Constant", root.findCourse("Verbs").getReviewStyle());
		root.close();
	}
}
