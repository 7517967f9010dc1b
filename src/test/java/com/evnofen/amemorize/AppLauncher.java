package com.evnofen.amemorize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evnofen.amemorize.course.CategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app the way the device's launcher does, with Robolectric standing in for the device,
 * and prints what the screen shows. It is a start, not a test: run it with
 * mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AppLauncher {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		View setup = main.findViewById(R.id.first_course_set_up_layout);
		// the first launch copies the bundled courses on a thread of its own
		for (int i = 0; i < 600 && setup.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(main);
		main.findViewById(R.id.first_view_button).performClick();
		print(main);
		main.findViewById(R.id.main_my_courses).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		Activity courses = Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
		((ExpandableListView) courses.findViewById(R.id.cat_card_list_view)).expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		print(courses);
	}

	private static void print(Activity activity) {
		System.out.println("=== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
