/*
 * Checks the start screen: on first launch it shows a welcome, copies the eight bundled courses
 * into their own databases under the "root" course list in the background, and then shows the
 * menu. A later launch opens straight on the menu with a quote from the app's quote array. The
 * menu buttons start the about and help screens.
 */
package com.evnofen.amemorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evnofen.amemorize.db.CourseDataSource;
import com.evnofen.amemorize.helper.NameHelper;
import com.evnofen.amemorize.infohelp.AboutAuthorActivity;
import com.evnofen.amemorize.infohelp.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The action and category the device launcher uses, so MainActivity starts as it does when
	 * tapped on the home screen.
	 */
	private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	@Test
	public void firstLaunchCopiesCoursesThenLaterLaunchShowsMenu() throws Exception {
		Screens.mountStorage();
		MainActivity main = Screens.start(MainActivity.class, LAUNCH);
		View setup = main.findViewById(R.id.first_course_set_up_layout);
		assertEquals(View.VISIBLE, main.findViewById(R.id.welcome_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.second).getVisibility());
		// The copy runs on the app's own worker thread. waitFor polls up to 400 times at 25 ms,
		// about ten seconds, draining the main looper each time, so the setup layout can hide once
		// the copy posts back.
		Screens.waitFor(() -> setup.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.scrollView1).getVisibility());
		List<String> expected = Arrays.asList("504", "Barrons 1100 (Eng. To Eng.-Per.)",
				"Barrons 1100 (Eng. To Eng.)", "Barrons 3500", "Barrons 800",
				"Essential Words for the TOEFL", "GRE Kaplan (500)", "Verbal Advantage");
		CourseDataSource root = new CourseDataSource(main, "root");
		root.open();
		for (String course : expected) {
			assertEquals("root", root.findCourse(course).getSuperCategory());
			// Each course must have its own database file, named by NameHelper from the course
			// name and the "root" super category.
			assertTrue(course, main.getDatabasePath(NameHelper.getNameDB(course, "root")).exists());
		}
		assertEquals(8, root.findAllCourses().size());
		main.findViewById(R.id.first_view_button).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.welcome_layout).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.second).getVisibility());

		// After the welcome was dismissed, a second launch must open directly on the menu, and the
		// count still being 8 shows the courses were not copied twice.
		MainActivity again = Screens.start(MainActivity.class, LAUNCH);
		assertEquals(View.GONE, again.findViewById(R.id.welcome_layout).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.second).getVisibility());
		String quote = ((TextView) again.findViewById(R.id.main_brilliant_quote)).getText().toString();
		assertTrue(quote, Arrays.asList(again.getResources().getStringArray(R.array.brilliant_quote)).contains(quote));
		assertEquals(8, root.findAllCourses().size());
		root.close();
	}

	@Test
	public void menuOpensAboutAuthorAndHelp() {
		// launchAgain stores the ViewState flag first, so the menu is shown at once without the
		// welcome.
		MainActivity main = Screens.launchAgain();
		main.findViewById(R.id.main_about_author).performClick();
		AboutAuthorActivity about = Screens.startNext(main, AboutAuthorActivity.class);
		assertEquals(about.getString(R.string.about_me_text),
				((TextView) about.findViewById(R.id.about_me_text)).getText().toString());
		main.findViewById(R.id.main_help).performClick();
		HelpActivity help = Screens.startNext(main, HelpActivity.class);
		assertEquals(help.getString(R.string.main_help_description),
				((TextView) help.findViewById(R.id.main_help_description)).getText().toString());
	}
}
