package com.evnofen.amemorize;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evnofen.amemorize.model.Card;
import com.evnofen.amemorize.model.Category;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Shared steps for the tests: the device's part (external storage), starting screens with the
 * intents the app sends, handing results back as the real callee does, and stored test data.
 */
public final class Screens {

	private Screens() {
	}

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * A later launch from the device's launcher: the first launch has already stored its flag.
	 */
	public static MainActivity launchAgain() {
		mountStorage();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ViewState", "NO").commit();
		return start(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Starts the screen that from asked for last, after checking that it is of the given class.
	 */
	public static <T extends Activity> T startNext(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return start(screen, next);
	}

	/**
	 * Hands the result that callee set when it finished back to caller's onActivityResult.
	 */
	public static void returnResult(Activity caller, Intent request, Activity callee) {
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits for the app's own worker threads, running the main looper while they post to it.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertEquals(true, done.call());
	}

	public static String lastToast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	public static Category category(String name, String superCategory, String style) {
		Category category = new Category();
		category.setCategoryName(name);
		category.setSuperCategory(superCategory);
		category.setReviewStyle(style);
		return category;
	}

	/**
	 * A card as the app stores it, due the given number of days after now.
	 */
	public static Card card(String front, int deck) {
		Card card = new Card();
		Date now = new Date();
		card.setFrontside(front);
		card.setDeckNumber(deck);
		card.setDateCreated(now);
		card.setDateModified(now);
		card.setDateTouched(now);
		card.setDateExpired(new Date(now.getTime() + 86400000L * deck));
		return card;
	}
}
