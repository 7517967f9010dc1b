/*
 * Drives the course screens end to end. Most tests build a course through NewCourseActivity, add
 * cards through EditCardActivity and then check what CardsDataSource has stored; others open a
 * card database directly by name. Screens are started from the intents the app itself sends, and
 * results are handed back while the course screen is paused, as they would be on a device. The
 * fields course and db are set by course() or by a test, and are read by the helpers that tap the
 * list, open the database and locate pictures. A provider registered as "gallery" serves one
 * picture file to the image picker.
 */
package com.evnofen.amemorize.course;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnofen.amemorize.R;
import com.evnofen.amemorize.Screens;
import com.evnofen.amemorize.db.CardsDataSource;
import com.evnofen.amemorize.helper.NameHelper;
import com.evnofen.amemorize.model.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Cards added, viewed, edited, deleted and learned, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CardActivitiesTest {

	/**
	 * The exact bytes the gallery's file holds; stored pictures are compared with them byte for
	 * byte.
	 */
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 };

	/**
	 * The device's gallery: it answers the DATA query with a file it wrote and serves its bytes.
	 */
	public static class Gallery extends ContentProvider {
		/**
		 * Set in onCreate and read by query and openFile, so both hand out the same file.
		 */
		private File photo;

		@Override
		public boolean onCreate() {
			// Written into the app's cache dir, the same place
			// takesAPictureFromAFileManagersFileUri points a file URI at.
			photo = new File(getContext().getCacheDir(), "photo.png");
			try {
				Files.write(photo.toPath(), PNG);
			} catch (IOException e) {
				// Returning false reports that the provider could not start when the file cannot
				// be written.
				return false;
			}
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// Answers any query with one row whose single DATA column holds the file's path,
			// whatever URI, columns or selection are asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { photo.getPath() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Serves the same file read only for every URI, so any content URI under this
			// authority opens as that file's bytes.
			return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		/**
		 * The remaining members are not used by the tests; they report no type and change nothing.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The course screen under test, kept as a controller so back() can pause and resume it around
	 * results.
	 */
	private ActivityController<CategoryActivity> course;
	/**
	 * Database name of the course: set by course() through NameHelper, or directly by tests that
	 * skip the course form.
	 */
	private String db;

	/**
	 * Creates a course through the new-course form and opens it. The style argument is the review
	 * spinner's index, chosen before the name is typed. The form's started intent is cleared after
	 * being read, so a later getNextStartedActivity on the form cannot return it again.
	 */
	private void course(String name, int style) {
		Screens.mountStorage();
		// Registers Gallery under the authority "gallery", which the content URIs used by addCards
		// and the tests point at.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		NewCourseActivity form = Screens.start(NewCourseActivity.class, new Intent());
		((Spinner) form.findViewById(R.id.spiner_category_add_review)).setSelection(style);
		Screens.idle();
		((EditText) form.findViewById(R.id.course_add_name_hint)).setText(name);
		form.findViewById(R.id.category_add_create_button).performClick();
		Intent opened = shadowOf(form).getNextStartedActivity();
		shadowOf(form).clearNextStartedActivities();
		course = Robolectric.buildActivity(CategoryActivity.class, opened).setup();
		db = NameHelper.getNameDB(name, "root");
		Screens.idle();
	}

	/**
	 * Opens the card editor for the request and types both sides without saving.
	 */
	private static EditCardActivity type(Intent request, String front, String back) {
		EditCardActivity edit = Screens.start(EditCardActivity.class, request);
		((EditText) edit.findViewById(R.id.card_frontside_content_edit)).setText(front);
		((EditText) edit.findViewById(R.id.card_backside_content_edit)).setText(back);
		return edit;
	}

	/**
	 * The image view starts a chooser for result. The test checks that the wrapped request is
	 * ACTION_GET_CONTENT, then answers the chooser with RESULT_OK and the picked URI, as a picker
	 * app would.
	 */
	private static void pickPhoto(EditCardActivity edit, Uri photo) {
		edit.findViewById(R.id.card_backside_image_edit).performClick();
		Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
		Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
	}

	/**
	 * Hands a result back to the course screen, paused meanwhile as behind any other screen.
	 */
	private void back(Intent request, Activity callee) {
		// onActivityResult is thus delivered before onResume, the order the course screen meets on
		// a device.
		course.pause();
		Screens.returnResult(course.get(), request, callee);
		course.resume();
		Screens.idle();
	}

	private Intent addItem() {
		// Picks the add-item menu entry and returns the editor intent it started for result.
		shadowOf(course.get()).clickMenuItem(R.id.category_option_add_item);
		return shadowOf(course.get()).getNextStartedActivityForResult().intent;
	}

	/**
	 * Adds cards one by one, the first with a picture from the gallery.
	 */
	private void addCards(String... sides) {
		for (int i = 0; i < sides.length; i += 2) {
			Intent request = addItem();
			EditCardActivity edit = type(request, sides[i], sides[i + 1]);
			if (i == 0) {
				pickPhoto(edit, Uri.parse("content://gallery/images/1"));
			}
			// The cat_card_list button saves the card and ends adding; stop_learning instead makes
			// the course ask for another card, as addsSingleAndMultipleCardsWithAPicture shows.
			edit.findViewById(R.id.cat_card_list).performClick();
			back(request, edit);
		}
	}

	private Intent tap(int group) {
		ExpandableListView list = (ExpandableListView) course.get().findViewById(R.id.cat_card_list_view);
		list.expandGroup(group);
		// Clicks the group's first child by its flat position and returns the intent the course
		// started for that card.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
		return shadowOf(course.get()).getNextStartedActivityForResult().intent;
	}

	private CardsDataSource cards() {
		CardsDataSource cards = new CardsDataSource(RuntimeEnvironment.getApplication(), db);
		cards.open();
		return cards;
	}

	private File picture(String name) {
		// Pictures of a course live in the app's external files dir, under the path NameHelper
		// derives from the database name.
		return new File(course.get().getExternalFilesDir(NameHelper.getImageDestinationPath(db)), name);
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static Notification notification() {
		Context app = RuntimeEnvironment.getApplication();
		// Reads the first notification held by the notification manager.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void addsSingleAndMultipleCardsWithAPicture() throws Exception {
		// An empty backside is refused with a toast and the editor stays open. Once the backside
		// is filled and a picture picked, stop_learning saves and the course opens a fresh editor
		// for the next card.
		course("My Words", 3);
		Intent request = addItem();
		EditCardActivity edit = type(request, "cat", "");
		edit.findViewById(R.id.stop_learning).performClick();
		assertEquals(edit.getString(R.string.card_add_null_toast), Screens.lastToast());
		assertFalse(edit.isFinishing());
		((EditText) edit.findViewById(R.id.card_backside_content_edit)).setText("Katze");
		pickPhoto(edit, Uri.parse("content://gallery/images/1"));
		edit.findViewById(R.id.stop_learning).performClick();
		back(request, edit);

		Intent next = shadowOf(course.get()).getNextStartedActivityForResult().intent;
		// " cat" clashes with "cat" once trimmed, so saving is refused until the frontside
		// changes. Saving with cat_card_list then leaves no further editor started.
		edit = type(next, " cat", "Kater");
		edit.findViewById(R.id.cat_card_list).performClick();
		assertTrue(Screens.lastToast().startsWith("A card with this frontside"));
		((EditText) edit.findViewById(R.id.card_frontside_content_edit)).setText("dog");
		edit.findViewById(R.id.cat_card_list).performClick();
		back(next, edit);
		assertNull(shadowOf(course.get()).getNextStartedActivityForResult());

		CardsDataSource cards = cards();
		assertEquals(2, cards.CardsCount());
		Card cat = cards.findCard("cat");
		assertEquals("Katze", cat.getBackside());
		assertEquals("My Words", cat.getSuperCategory());
		// Only the card saved with a picture gets an image id, named by NameHelper from course,
		// frontside and index 0, and its file holds the gallery's bytes unchanged.
		assertEquals(NameHelper.getNameImage("My Words", "cat", 0), cat.getImageBacksideId());
		assertArrayEquals(PNG, Files.readAllBytes(picture(cat.getImageBacksideId()).toPath()));
		assertEquals("Kater", cards.findCard("dog").getBackside());
		assertNull(cards.findCard("dog").getImageBacksideId());
		cards.close();
	}

	@Test
	public void takesAPictureFromAFileManagersFileUri() throws Exception {
		course("Sky", 3);
		Intent request = addItem();
		EditCardActivity add = type(request, "Moon", "Mond");
		// A file URI points straight at the file Gallery wrote, as a file manager would return
		// instead of a content URI. The stored copy must still hold the same bytes.
		pickPhoto(add, Uri.fromFile(new File(add.getCacheDir(), "photo.png")));
		add.findViewById(R.id.cat_card_list).performClick();
		back(request, add);
		CardsDataSource cards = cards();
		assertArrayEquals(PNG, Files.readAllBytes(picture(cards.findCard("Moon").getImageBacksideId()).toPath()));
		cards.close();
	}

	/**
	 * Two cards; "Hello" has a picture and an earlier session took it up to deck 2.
	 */
	private Card twoCards() throws Exception {
		course("Greetings", 3);
		addCards("Hello", "Hallo", "World", "Welt");
		CardsDataSource cards = cards();
		Card hello = cards.findCard("Hello");
		// Rewrites "Hello" by removing it and creating it again with deck 2 and an expiry five
		// days out (5 × 86400000 ms), as a past learning session would leave it.
		cards.removeCardFromCategory(hello);
		hello.setDateExpired(new Date(System.currentTimeMillis() + 5 * 86400000L));
		hello.setDeckNumber(2);
		cards.create(hello);
		cards.close();
		// Cycles the course screen through pause and resume, as after returning from another
		// screen, before its list is tapped.
		course.pause().resume();
		return hello;
	}

	/**
	 * Clicks a button by its index among the siblings of the star image: in these tests 1 plays
	 * audio, 2 opens the editor and 3 deletes.
	 */
	private static void press(ViewCardActivity view, int button) {
		((ViewGroup) view.findViewById(R.id.about_author_banner_logo).getParent()).getChildAt(button).performClick();
	}

	/**
	 * Returns the drawable resource the star image was made from: star_full for the deck 2 card
	 * and star_empty for the deck 0 card.
	 */
	private static int star(ViewCardActivity view) {
		return shadowOf(((ImageView) view.findViewById(R.id.about_author_banner_logo)).getDrawable())
				.getCreatedFromResId();
	}

	@Test
	public void viewsCardsAndPlaysTheirAudio() throws Exception {
		twoCards();
		File audio = new File(course.get().getCacheDir(), "audio");
		audio.mkdirs();
		File mp3 = new File(audio, "hello.mp3");
		mp3.createNewFile();
		// Points the audio lookup at a test folder, where files here are named by the lowercase
		// frontside. "hello.mp3" is given an 800 ms duration with no preparation delay, so
		// playback can run to its end.
		PreferenceManager.getDefaultSharedPreferences(course.get()).edit().putString("AudioDir", audio.getPath()).commit();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(course.get(), Uri.fromFile(mp3)),
				new ShadowMediaPlayer.MediaInfo(800, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects every media player the screen creates, so the test can count players and check
		// their states.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		ViewCardActivity view = Screens.start(ViewCardActivity.class, tap(0));
		assertEquals("Hello", text(view, R.id.card_frontside_content_text_view));
		assertEquals("Hallo", text(view, R.id.card_learn_inf));
		assertEquals(R.drawable.star_full, star(view));
		assertNotNull(((ImageView) view.findViewById(R.id.card_backside_image)).getDrawable());
		press(view, 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// A second press while playing creates a second player. After one simulated second, past
		// the 800 ms length, both players are in the END state.
		press(view, 1);
		shadowOf(view.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());

		view = Screens.start(ViewCardActivity.class, tap(1));
		assertEquals("Welt", text(view, R.id.card_learn_inf));
		assertEquals(R.drawable.star_empty, star(view));
		assertEquals(View.GONE, view.findViewById(R.id.imageRelativeLayout).getVisibility());
		// No "world.mp3" exists yet, so the press only shows a toast naming the folder and creates
		// no player; once the file exists, the next press creates the third player.
		press(view, 1);
		assertEquals(2, players.size());
		assertEquals("There is no audio for playing in this directory:\n" + audio.getAbsolutePath(),
				Screens.lastToast());
		new File(audio, "world.mp3").createNewFile();
		press(view, 1);
		assertEquals(3, players.size());
	}

	@Test
	public void editsACardKeepingItsLearningState() throws Exception {
		Card hello = twoCards();
		Intent viewRequest = tap(0);
		ViewCardActivity view = Screens.start(ViewCardActivity.class, viewRequest);
		press(view, 2);
		Intent editRequest = shadowOf(view).getNextStartedActivityForResult().intent;
		EditCardActivity edit = Screens.start(EditCardActivity.class, editRequest);
		assertEquals("Hello", text(edit, R.id.card_frontside_content_edit));
		// Cancel asks for confirmation, and cancelling that dialog keeps the editor open.
		edit.findViewById(R.id.edit_card_cancel).performClick();
		assertTrue(dialog().isShowing());
		dialog().cancel();
		assertFalse(edit.isFinishing());

		((EditText) edit.findViewById(R.id.card_frontside_content_edit)).setText("Hi");
		((EditText) edit.findViewById(R.id.card_backside_content_edit)).setText("");
		edit.findViewById(R.id.edit_card_accept).performClick();
		assertEquals(edit.getString(R.string.card_add_null_toast), Screens.lastToast());
		((EditText) edit.findViewById(R.id.card_backside_content_edit)).setText("Salut");
		edit.findViewById(R.id.edit_card_accept).performClick();
		// The viewer receives the editor's result and finishes, then passes its own result on to
		// the course.
		Screens.returnResult(view, editRequest, edit);
		assertTrue(view.isFinishing());
		back(viewRequest, view);

		CardsDataSource cards = cards();
		assertEquals(2, cards.CardsCount());
		Card hi = cards.findCard("Hi");
		assertEquals("Salut", hi.getBackside());
		// Editing keeps the deck, the expiry (compared to the second through toString) and the
		// picture, so learning progress and the image file survive a renamed frontside.
		assertEquals(2, hi.getDeckNumber());
		assertEquals(hello.getDateExpired().toString(), hi.getDateExpired().toString());
		assertEquals(hello.getImageBacksideId(), hi.getImageBacksideId());
		assertTrue(picture(hi.getImageBacksideId()).exists());
		cards.close();
	}

	@Test
	public void discardsACardOnceConfirmed() throws Exception {
		Card hello = twoCards();
		Intent viewRequest = tap(0);
		// The screen is turned off and on again while the card is shown.
		ViewCardActivity view = Robolectric.buildActivity(ViewCardActivity.class, viewRequest).setup()
				.pause().resume().get();
		press(view, 3);
		// Declining the delete dialog keeps the card shown; confirming it finishes the viewer.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertFalse(view.isFinishing());
		press(view, 3);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertTrue(view.isFinishing());
		back(viewRequest, view);

		CardsDataSource cards = cards();
		assertEquals(1, cards.CardsCount());
		cards.close();
		// Deleting the card also removes its picture file and posts a notification naming the
		// frontside.
		assertFalse(picture(hello.getImageBacksideId()).exists());
		assertEquals("Card Deleted", notification().tickerText.toString());
		assertEquals("Frontside: Hello", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/**
	 * Stores a card straight into the database. days is the expiry offset from now, negative for
	 * overdue and null for never scheduled.
	 */
	private static void add(CardsDataSource cards, String front, int deck, Integer days) {
		Date now = new Date();
		Card card = new Card();
		card.setFrontside(front);
		card.setBackside("b");
		card.setDeckNumber(deck);
		card.setDateExpired(days == null ? null : new Date(now.getTime() + days * 86400000L));
		card.setDateCreated(now);
		card.setDateModified(now);
		card.setDateTouched(now);
		cards.create(card);
	}

	private static List<String> fronts(List<Card> cards) {
		return cards.stream().map(Card::getFrontside).collect(Collectors.toList());
	}

	/**
	 * Cards load in the background and the learning controls become visible once loading is done,
	 * so waitFor polls for them.
	 */
	private static LearnActivity learn(Intent intent) throws Exception {
		LearnActivity learn = Screens.start(LearnActivity.class, intent);
		Screens.waitFor(() -> learn.findViewById(R.id.key_controls_learning).getVisibility() == View.VISIBLE);
		return learn;
	}

	private static void answer(LearnActivity learn, int button) {
		// Reveals the answer first, then presses the given rating button.
		learn.findViewById(R.id.show_button).performClick();
		learn.findViewById(button).performClick();
		Screens.idle();
	}

	private static void assertDaysLater(int days, Date date) {
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_YEAR, days);
		// Allows one minute of drift between the computed due time and the stored date.
		assertEquals(due.getTimeInMillis(), date.getTime(), 60000);
	}

	@Test
	public void learnsTheChosenCardsAndWritesThemBack() throws Exception {
		course("Colours", 3);
		addCards("blue", "blau", "green", "gruen", "red", "rot");
		shadowOf(course.get()).clickMenuItem(R.id.category_option_learn_category);
		// Item 1 finds no card among the three new ones, so only a toast appears and no screen
		// starts. Item 0 then starts learning with whichCards 0.
		dialog().getListView().performItemClick(null, 1, 1);
		assertEquals("There is no card to learn\nin this set!", Screens.lastToast());
		assertNull(shadowOf(course.get()).peekNextStartedActivityForResult());
		shadowOf(course.get()).clickMenuItem(R.id.category_option_learn_category);
		dialog().getListView().performItemClick(null, 0, 0);
		Intent intent = shadowOf(course.get()).getNextStartedActivityForResult().intent;
		assertEquals(0, intent.getIntExtra("whichCards", -1));

		// Pressing back while the screen is only created, before the cards have loaded, must
		// finish it.
		LearnActivity loading = Robolectric.buildActivity(LearnActivity.class, intent).create().get();
		loading.onBackPressed();
		assertTrue(loading.isFinishing());
		LearnActivity learn = learn(intent);
		assertEquals("blue", text(learn, R.id.card_frontside_content_text_view));
		learn.findViewById(R.id.show_button).performClick();
		assertEquals(View.VISIBLE, learn.findViewById(R.id.insideCardScrollView).getVisibility());
		learn.findViewById(R.id.yes_button).performClick();
		// After blue is answered yes, skipping the next card brings up red, and green comes back
		// once red is answered no.
		learn.findViewById(R.id.skip_button).performClick();
		assertEquals("red", text(learn, R.id.card_frontside_content_text_view));
		answer(learn, R.id.no_button);
		assertEquals("green", text(learn, R.id.card_frontside_content_text_view));
		answer(learn, R.id.yes_button);
		learn.findViewById(R.id.stop_learning).performClick();
		// Stopping asks for confirmation; a summary dialog then counts 3 cards of which 2 were
		// learned, and closing it finishes the screen.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("Total Cards: 3\nLearned Cards: 2"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertTrue(learn.isFinishing());

		CardsDataSource cards = cards();
		for (String learned : new String[] { "blue", "green" }) {
			// A yes answer moves a new card to deck 1, due in one day. The no answer leaves red in
			// deck 0 with no expiry but records today as its test date.
			assertEquals(1, cards.findCard(learned).getDeckNumber());
			assertDaysLater(1, cards.findCard(learned).getDateExpired());
		}
		Card red = cards.findCard("red");
		assertEquals(0, red.getDeckNumber());
		assertNull(red.getDateExpired());
		assertDaysLater(0, red.getDateTested());
		cards.close();
		assertEquals("Learn Finished", notification().tickerText.toString());
		assertTrue(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("|Learned Cards: 2/3"));
	}

	/**
	 * Answers yes to a new card and to an expired one in deck 12, past the end of every delay array.
	 */
	private CardsDataSource learnTwo(String style) throws Exception {
		// Opens the database by this name directly; the learn screen reads the same name from its
		// "dataBaseName" extra and is started with whichCards 2.
		db = "root" + style + ".db";
		CardsDataSource cards = cards();
		add(cards, "deck 0", 0, null);
		add(cards, "deck 12", 12, -1);
		LearnActivity learn = learn(new Intent(RuntimeEnvironment.getApplication(), LearnActivity.class)
				.putExtra("dataBaseName", db).putExtra("currentCategory", style).putExtra("superCategory", "root")
				.putExtra("reviewStyle", style).putExtra("whichCards", 2));
		answer(learn, R.id.yes_button);
		answer(learn, R.id.yes_button);
		return cards;
	}

	@Test
	public void schedulesByReviewStyleAndDeck() throws Exception {
		CardsDataSource quadratic = learnTwo("Quadratic");
		assertDaysLater(1, quadratic.findCard("deck 0").getDateExpired());
		// With the Quadratic style, deck 0 waits 1 day and deck 12 waits 100 days.
		assertDaysLater(100, quadratic.findCard("deck 12").getDateExpired());

		// The Custom style reads its delays from preferences: with level 0 set to 2 and level 9
		// set to 30, deck 0 waits 2 days and deck 12 gets the level 9 value of 30 days.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("delay_after_level_0", "2").putString("delay_after_level_9", "30").commit();
		CardsDataSource custom = learnTwo("Custom");
		assertDaysLater(2, custom.findCard("deck 0").getDateExpired());
		assertDaysLater(30, custom.findCard("deck 12").getDateExpired());
	}

	@Test
	public void choosesCardsToLearnAndFindsTrimmedFrontsides() throws Exception {
		db = "rootRules.db";
		CardsDataSource cards = cards();
		add(cards, "new", 0, null);
		add(cards, "missed", 0, -2);
		add(cards, "due", 3, -1);
		add(cards, "later", 2, 1);
		add(cards, " imported ", 1, null);

		// Each whichCards value selects a different set of the same five cards. 0 takes those in
		// deck 0 or without an expiry, 1 the overdue ones, and 2 those in deck 0 or overdue;
		// "later", due tomorrow, is in none. The lists are expected in frontside order, where the
		// leading space puts " imported " first.
		assertEquals(Arrays.asList(" imported ", "missed", "new"), fronts(cards.findLearnCards(0)));
		assertEquals(Arrays.asList("due", "missed"), fronts(cards.findLearnCards(1)));
		assertEquals(Arrays.asList("due", "missed", "new"), fronts(cards.findLearnCards(2)));

		// findCard matches the trimmed frontside yet returns the stored text with its spaces. An
		// unknown frontside yields a Card whose frontside is null, not a null Card.
		assertEquals(" imported ", cards.findCard("imported").getFrontside());
		assertNull(cards.findCard("unknown").getFrontside());
		cards.close();
	}

	@Test
	public void readsCardsUnderAnotherDefaultLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// Runs under a German default locale and restores the previous one in finally, so later
		// tests in the same run keep their locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			db = "rootLocale.db";
			CardsDataSource cards = cards();
			add(cards, "Montag", 2, 1);
			assertEquals(2, cards.findCard("Montag").getDeckNumber());
			cards.close();
		} finally {
			Locale.setDefault(locale);
		}
	}
}
