/*
 * Drives the import, export and delete flows end to end under Robolectric, tapping through the
 * same screens a user would. Before each test it mounts storage and makes a backup folder. It also
 * builds a course My Words with nested databases: Verbs and Verbs Plus under it, Irregular under
 * Verbs, and some cards with a picture file. Files and folders are chosen through the picker
 * screens, whose results are handed back by Screens helpers. Background work is awaited by polling
 * for a notification or a finishing activity. The checks read notification id 1 for export, 2 for
 * delete and 3 for import.
 */
package com.evnofen.amemorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnofen.amemorize.amljmlreader.AmlJmlDirectoryFinderActivity;
import com.evnofen.amemorize.amljmlreader.AmlJmlImportActivity;
import com.evnofen.amemorize.amljmlreader.AmlJmlReaderActivity;
import com.evnofen.amemorize.course.CategoryActivity;
import com.evnofen.amemorize.db.CardsDataSource;
import com.evnofen.amemorize.db.CourseDataSource;
import com.evnofen.amemorize.helper.DirectoryFinderHelperActivity;
import com.evnofen.amemorize.helper.ExportCatHelper;
import com.evnofen.amemorize.helper.NameHelper;
import com.evnofen.amemorize.model.Card;
import com.evnofen.amemorize.model.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

	/**
	 * Date text in the format the lesson attributes use. xmlCard writes it into every card's
	 * dates, and comer also gets it as DateExpired.
	 */
	private static final String DATE = "05-Mar-2010 14:30:00";
	/**
	 * Written into every picture file. Only the files' existence is checked, never their content.
	 */
	private static final byte[] PICTURE = { 1, 2, 3 };
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every file picked or written in these tests lives in this folder, so each test checks its
	 * listing for leftovers.
	 */
	private File backup;

	@Before
	public void makeCourse() throws Exception {
		Screens.mountStorage();
		backup = new File(Environment.getExternalStorageDirectory(), "backup");
		backup.mkdirs();
		Category course = category("My Words");
		// The course row records root as its parent.
		course.setSuperCategory("root");
		CourseDataSource root = new CourseDataSource(app, "root");
		root.open();
		root.create(course);
		root.close();
		// Database names chain the names from the root without spaces. For example, My Words then
		// Verbs Plus gives rootMyWordsVerbsPlus.db.
		put("rootMyWords.db", category("Verbs"), category("Verbs Plus"), card("perro", "imMyWordsperro_0.jpg"), card("gato", null));
		put("rootMyWordsVerbsPlus.db", card("jugar", "imVerbsPlusjugar_0.jpg"));
		put("rootMyWordsVerbs.db", category("Irregular"), card("ir", "imVerbsir_0.jpg"));
		put("rootMyWordsVerbsIrregular.db", card("ser", null));
	}

	@Test
	public void importsAJmlFile() throws Exception {
		// The lesson has a top category All holding casa, and a nested Verbs category with two
		// decks: hablar with a picture in the first, and comer with an expiry date in the second.
		String lesson = "<Lesson><Category name=\"All\"><Deck>" + xmlCard("casa", "") + "</Card></Deck>"
				+ "<Category name=\"Verbs\"><Deck>" + xmlCard("hablar", "")
				+ "<Side/><Side><image id=\"hablar.png\"/></Side></Card></Deck><Deck>"
				+ xmlCard("comer", "DateExpired=\"" + DATE + "\"") + "</Card></Deck></Category></Category></Lesson>";
		// A jml file is a zip with lesson.xml and an images folder.
		ZipOutputStream jml = new ZipOutputStream(new FileOutputStream(new File(backup, "Spanish.jml")));
		jml.putNextEntry(new ZipEntry("lesson.xml"));
		jml.write(lesson.getBytes("UTF-8"));
		jml.putNextEntry(new ZipEntry("images/hablar.png"));
		jml.write(PICTURE);
		jml.close();
		AmlJmlImportActivity importer = Screens.startNext(read("Spanish.jml"), AmlJmlImportActivity.class);
		// The test polls until the importer has finished.
		Screens.waitFor(importer::isFinishing);
		assertEquals(CategoryActivity.class.getName(),
				shadowOf(importer).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Course Imported", notifications().getNotification(3).tickerText);
		// The course takes its name Spanish from the file, not from the top category All, and
		// All's cards land in rootSpanish.db.
		assertNotNull(data("root").findCategory("Spanish"));
		assertNotNull(data("rootSpanish.db").findCategory("Verbs"));
		assertEquals("casa?", data("rootSpanish.db").findCard("casa").getBackside());
		Card hablar = data("rootSpanishVerbs.db").findCard("hablar");
		// The deck numbers checked here do not follow the Deck elements' order: the first gives 0
		// and the second gives 2.
		assertEquals(0, hablar.getDeckNumber());
		assertEquals("hablar.png", hablar.getImageBacksideId());
		assertEquals(2, data("rootSpanishVerbs.db").findCard("comer").getDeckNumber());
		assertTrue(picture("rootSpanishVerbs", "hablar.png").exists());
		// Only the source file remains in backup; nothing unpacked or temporary is left beside it.
		assertEquals("[Spanish.jml]", Arrays.toString(backup.list()));
		// Now that Spanish exists, the same file is refused with a toast, and no import screen
		// starts.
		AmlJmlReaderActivity again = read("Spanish.jml");
		assertEquals("A course with this name:\nSpanish\nalready exist!\nPlease change name of your jml file!",
				Screens.lastToast());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void importsAnExportedCourse() throws Exception {
		// The export writes My Words.aml into backup. Importing it while the course still exists
		// is refused with a message that differs from the jml one.
		exportTo(start("root", "My Words", "course", true));
		AmlJmlReaderActivity reader = read("My Words.aml");
		assertEquals("A course with this name:\nMy Words\nalready exist!\nRemove this course and try again!",
				Screens.lastToast());
		assertNull(shadowOf(reader).getNextStartedActivity());
		// Deleting goes through ExportCatHelper with duty false, after which the same file
		// imports.
		ExportCatHelper delete = start("root", "My Words", "course", false);
		Screens.waitFor(delete::isFinishing);
		AmlJmlImportActivity importer = Screens.startNext(read("My Words.aml"), AmlJmlImportActivity.class);
		Screens.waitFor(importer::isFinishing);
		assertEquals("Course Imported", notifications().getNotification(3).tickerText);
		assertNotNull(data("root").findCategory("My Words"));
		// A card three levels down shows that the whole chain of nested databases came back.
		assertEquals("ser?", data("rootMyWordsVerbsIrregular.db").findCard("ser").getBackside());
		assertTrue(picture("rootMyWords", "imMyWordsperro_0.jpg").exists());
		assertTrue(picture("rootMyWordsVerbs", "imVerbsir_0.jpg").exists());
		assertEquals("[My Words.aml]", Arrays.toString(backup.list()));
	}

	@Test
	public void endsAFailedImportWithAToast() throws Exception {
		// Each file is a zip holding truncated lesson text: as lesson.xml for jml, and as a .name
		// entry for aml.
		for (String file : new String[] { "Bad.jml", "Bad.aml" }) {
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(backup, file)));
			zip.putNextEntry(new ZipEntry(file.endsWith(".jml") ? "lesson.xml" : "Bad.name"));
			zip.write("<Lesson><Category".getBytes("UTF-8"));
			zip.close();
			AmlJmlImportActivity importer = Screens.startNext(read(file), AmlJmlImportActivity.class);
			Screens.waitFor(importer::isFinishing);
			assertEquals("This file could not be imported!\nPlease check it and try again!", Screens.lastToast());
			assertNull(data("root").findCategory("Bad"));
			assertEquals("[" + file + "]", Arrays.toString(backup.list()));
			// Removed so the next round's listing check sees only its own file.
			new File(backup, file).delete();
		}
		// An empty file is not a zip, and the reader rejects it before any import screen starts.
		new FileOutputStream(new File(backup, "Bad.aml")).close();
		assertNull(shadowOf(read("Bad.aml")).getNextStartedActivity());
		assertEquals("This file could not be imported!\nPlease check it and try again!", Screens.lastToast());
		assertEquals("[Bad.aml]", Arrays.toString(backup.list()));
	}

	@Test
	public void exportsACourseAndACategoryRenamedToRoot() throws Exception {
		CategoryActivity courses = Screens.start(CategoryActivity.class, new Intent(app, CategoryActivity.class)
				.putExtra("currentCategory", "root").putExtra("reviewStyle", false).putExtra("superCategory", "none"));
		// menu(courses, 0) long-presses the first course row and picks Export.
		ExportCatHelper export = Screens.startNext(menu(courses, 0), ExportCatHelper.class);
		((ViewGroup) export.findViewById(R.id.ex_dir)).getChildAt(2).performClick();
		// The third child of ex_dir opens the folder picker. Cancelling it leaves the storage path
		// /mnt/sdcard as the export folder.
		Intent request = shadowOf(export).getNextStartedActivity();
		DirectoryFinderHelperActivity finder = Screens.start(DirectoryFinderHelperActivity.class, request);
		finder.findViewById(R.id.jml_cancel_directory).performClick();
		Screens.returnResult(export, request, finder);
		assertEquals("/mnt/sdcard", ((TextView) export.findViewById(R.id.export_dir)).getText().toString());
		exportTo(export);
		assertEquals("Course Exported", notifications().getNotification(1).tickerText);
		// The course archive holds a .name and a .type entry, every database of the tree, and the
		// images of each database.
		assertEquals(set("My Words.name", "course.type", "databases/rootMyWords.db", "databases/rootMyWordsVerbs.db",
				"databases/rootMyWordsVerbsIrregular.db", "databases/rootMyWordsVerbsPlus.db",
				"images/rootMyWords/imMyWordsperro_0.jpg", "images/rootMyWordsVerbs/imVerbsir_0.jpg",
				"images/rootMyWordsVerbsPlus/imVerbsPlusjugar_0.jpg"), entries("My Words.aml"));
		ExpandableListView list = (ExpandableListView) courses.findViewById(R.id.cat_card_list_view);
		// Child 1 is the first course row, below the header of group 0, which menu() expanded.
		list.performItemClick(list.getChildAt(1), 1, 0);
		CategoryActivity course = Screens.startNext(courses, CategoryActivity.class);
		exportTo(Screens.startNext(menu(course, 0), ExportCatHelper.class));
		assertEquals("Category Exported", notifications().getNotification(1).tickerText);
		// Exported from inside My Words, Verbs is renamed to hang from root, so
		// rootMyWordsVerbs.db becomes rootVerbs.db. Verbs Plus is left out even though its name
		// starts with Verbs.
		assertEquals(set("Verbs.name", "category.type", "databases/rootVerbs.db", "databases/rootVerbsIrregular.db",
				"images/rootVerbs/imVerbsir_0.jpg"), entries("Verbs.aml"));
		assertEquals("[My Words.aml, Verbs.aml]", set(backup.list()).toString());
	}

	@Test
	public void deletesACategoryAndACourse() throws Exception {
		CategoryActivity course = Screens.start(CategoryActivity.class, new Intent(app, CategoryActivity.class)
				.putExtra("currentCategory", "My Words").putExtra("reviewStyle", "Quadratic")
				.putExtra("superCategory", "root").putExtra("superDataBaseName", "root"));
		// Cancelling the dialog starts nothing, and only the positive button leads to
		// ExportCatHelper.
		confirm(menu(course, 1), AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(course).getNextStartedActivity());
		confirm(menu(course, 1), AlertDialog.BUTTON_POSITIVE);
		ExportCatHelper delete = Screens.startNext(course, ExportCatHelper.class);
		Screens.waitFor(delete::isFinishing);
		assertEquals("Category Deleted", notifications().getNotification(2).tickerText);
		assertNull(data("rootMyWords.db").findCategory("Verbs"));
		// Removing Verbs keeps the course's own two cards, perro and gato.
		assertEquals(2, data("rootMyWords.db").CardsCount());
		File databases = app.getDatabasePath("root").getParentFile();
		// Verbs went together with its child Irregular, while Verbs Plus survived despite the
		// shared name start.
		assertEquals("[root, rootMyWords.db, rootMyWordsVerbsPlus.db]", set(databases.list()).toString());
		assertEquals("[rootMyWords, rootMyWordsVerbsPlus]", set(app.getExternalFilesDir("images").list()).toString());
		delete = start("root", "My Words", "course", false);
		Screens.waitFor(delete::isFinishing);
		assertEquals("Course Deleted", notifications().getNotification(2).tickerText);
		assertNull(data("root").findCategory("My Words"));
		// Deleting the course removes every nested database and picture folder, leaving only root.
		assertEquals("[root]", set(databases.list()).toString());
		assertEquals("[]", set(app.getExternalFilesDir("images").list()).toString());
	}

	@Test
	public void aFailedZipIsNotReportedAsExported() throws Exception {
		// A folder already sitting at the path My Words.zip makes writing that zip fail.
		new File(backup, "My Words.zip").mkdirs();
		ExportCatHelper export = start("root", "My Words", "course", true);
		pickBackup(export);
		export.findViewById(R.id.export_button).performClick();
		Screens.waitFor(export::isFinishing);
		// Waits until no thread is running code of ExportCatHelper's inner classes, so the checks
		// below see the final state.
		Screens.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> Arrays.toString(thread.getStackTrace()).contains("ExportCatHelper$")));
		// The failed export must leave no notification and no file in backup.
		assertNull(notifications().getNotification(1));
		assertEquals("[]", set(backup.list()).toString());
	}

	@Test
	public void pickersGoUpThenOutAndListUnreadableFoldersAsEmpty() throws Exception {
		AmlJmlReaderActivity reader = Screens.start(AmlJmlReaderActivity.class, new Intent(app, AmlJmlReaderActivity.class));
		reader.findViewById(R.id.jml_open_button).performClick();
		browse(Screens.start(AmlJmlDirectoryFinderActivity.class, shadowOf(reader).getNextStartedActivity()));
		// The same browse sequence runs against the import picker and the export picker.
		ExportCatHelper export = start("root", "My Words", "course", true);
		((ViewGroup) export.findViewById(R.id.ex_dir)).getChildAt(2).performClick();
		browse(Screens.start(DirectoryFinderHelperActivity.class, shadowOf(export).getNextStartedActivity()));
		// After all of external storage is wiped, both pickers open with an empty list.
		ExportCatHelper.deleteDirectory(Environment.getExternalStorageDirectory());
		reader.findViewById(R.id.jml_open_button).performClick();
		assertEquals(0, Screens.start(AmlJmlDirectoryFinderActivity.class,
				shadowOf(reader).getNextStartedActivity()).getListAdapter().getCount());
		((ViewGroup) export.findViewById(R.id.ex_dir)).getChildAt(2).performClick();
		assertEquals(0, Screens.start(DirectoryFinderHelperActivity.class,
				shadowOf(export).getNextStartedActivity()).getListAdapter().getCount());
	}

	/**
	 * Opens backup, then a folder of it that went away meanwhile, then goes back up and out.
	 */
	private void browse(ListActivity finder) {
		File gone = new File(backup, "gone");
		gone.mkdirs();
		tap(finder.getListView(), "backup");
		// Deleted after its row is listed, so the tap below opens a folder that no longer exists.
		gone.delete();
		tap(finder.getListView(), "gone");
		assertEquals(0, finder.getListAdapter().getCount());
		// The first back goes up to backup, the second to its parent, and the third leaves the
		// picker.
		finder.onBackPressed();
		assertEquals(backup.getPath(),
				((TextView) finder.findViewById(R.id.jml_dialoge_current_directory)).getText().toString());
		finder.onBackPressed();
		finder.onBackPressed();
		assertTrue(finder.isFinishing());
	}

	private AmlJmlReaderActivity read(String file) {
		AmlJmlReaderActivity reader = Screens.start(AmlJmlReaderActivity.class, new Intent(app, AmlJmlReaderActivity.class));
		reader.findViewById(R.id.jml_open_button).performClick();
		Intent request = shadowOf(reader).getNextStartedActivity();
		AmlJmlDirectoryFinderActivity finder = Screens.start(AmlJmlDirectoryFinderActivity.class, request);
		tap(finder.getListView(), "backup");
		// Opening a folder instead of a file must give this toast, which is checked on every read.
		finder.findViewById(R.id.jml_open_directory_button).performClick();
		assertEquals("It is not an aml or jml file.\nPlease choose correct file.", Screens.lastToast());
		tap(finder.getListView(), file);
		finder.findViewById(R.id.jml_open_directory_button).performClick();
		// The picker's result is delivered to the reader before import is tapped.
		Screens.returnResult(reader, request, finder);
		reader.findViewById(R.id.jml_import_button).performClick();
		return reader;
	}

	/**
	 * These are the extras exportCategory sends, with one database name filling both database keys
	 * as it does there.
	 */
	private ExportCatHelper start(String db, String name, String type, boolean duty) {
		return Screens.start(ExportCatHelper.class, new Intent(app, ExportCatHelper.class).putExtra("dataBaseName", db)
				.putExtra("currentCategory", name).putExtra("superDataBaseName", db).putExtra("exportType", type)
				.putExtra("exportDuty", duty));
	}

	private void pickBackup(ExportCatHelper export) {
		((ViewGroup) export.findViewById(R.id.ex_dir)).getChildAt(2).performClick();
		Intent request = shadowOf(export).getNextStartedActivity();
		DirectoryFinderHelperActivity finder = Screens.start(DirectoryFinderHelperActivity.class, request);
		tap(finder.getListView(), "backup");
		finder.findViewById(R.id.jml_open_directory_button).performClick();
		Screens.returnResult(export, request, finder);
	}

	private void exportTo(ExportCatHelper export) throws Exception {
		pickBackup(export);
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		export.findViewById(R.id.export_button).performClick();
		Screens.waitFor(() -> notifications().getNotification(1) != null);
	}

	/**
	 * Expands group 0 and long-presses child row 1, which assumes the screen has a category group.
	 * Item 0 is export and item 1 is delete.
	 */
	private static CategoryActivity menu(CategoryActivity screen, int item) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.cat_card_list_view);
		list.expandGroup(0);
		Screens.idle();
		list.getChildAt(1).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		Screens.idle();
		return screen;
	}

	private static void confirm(CategoryActivity screen, int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		Screens.idle();
	}

	private static void tap(ListView list, String row) {
		int i = 0;
		// Matches rows by item text. The loop has no bound of its own, so the row must exist.
		while (!row.equals(list.getItemAtPosition(i))) {
			i++;
		}
		// The view is built straight from the adapter, and both position and id are set to i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		Screens.idle();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private Set<String> entries(String aml) throws Exception {
		Set<String> names = new TreeSet<String>();
		// The archive is closed after its entry names are read.
		try (ZipFile zip = new ZipFile(new File(backup, aml))) {
			zip.stream().forEach(entry -> names.add(entry.getName()));
		}
		return names;
	}

	private static Set<String> set(String... names) {
		return new TreeSet<String>(Arrays.asList(names));
	}

	private File picture(String db, String name) {
		return new File(app.getExternalFilesDir(NameHelper.getImageDestinationPath(db)), name);
	}

	private CardsDataSource data(String db) {
		// Each check opens a fresh source on the named database.
		CardsDataSource data = new CardsDataSource(app, db);
		data.open();
		return data;
	}

	private void put(String db, Object... items) throws Exception {
		CardsDataSource data = data(db);
		for (Object item : items) {
			if (item instanceof Category) {
				data.create((Category) item);
			} else if (data.create((Card) item).getImageBacksideId() != null) {
				FileOutputStream out = new FileOutputStream(picture(db, ((Card) item).getImageBacksideId()));
				out.write(PICTURE);
				out.close();
			}
		}
		data.close();
	}

	private static Category category(String name) {
		Category category = new Category();
		category.setCategoryName(name);
		return category;
	}

	private static Card card(String front, String picture) {
		Card card = new Card();
		Date now = new Date();
		card.setFrontside(front);
		// The back side is the front plus a question mark, which is what assertions such as ser?
		// expect.
		card.setBackside(front + "?");
		card.setDateCreated(now);
		card.setDateModified(now);
		card.setDateTouched(now);
		card.setImageBacksideId(picture);
		return card;
	}

	private static String xmlCard(String front, String more) {
		// Returns only the opening Card tag; callers add any children and the closing tag. The
		// more argument adds extra attributes, such as DateExpired.
		return "<Card Frontside=\"" + front + "\" Backside=\"" + front + "?\" AmountLearnedBack=\"0\""
				+ " AmountLearnedFront=\"0\" TestsHit=\"0\" TestsTotal=\"0\" DateCreated=\"" + DATE
				+ "\" DateModified=\"" + DATE + "\" DateTouched=\"" + DATE + "\" " + more + ">";
	}
}
