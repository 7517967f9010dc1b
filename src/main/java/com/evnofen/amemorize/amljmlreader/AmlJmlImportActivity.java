/*
 * Imports a course file into the app's databases on a background thread, then shows a done state
 * and opens the category screen. The intent says whether the file is an AML archive or a JML file
 * and carries a path array. An AML import unzips the matching .zip next to the source, copies its
 * bundled database files and image folders into app storage, and adds one category to the root
 * database. A JML import copies the file to a .zip, unzips it, parses lesson.xml into categories
 * and cards, and writes them through CardsDataSource. Both paths end by deleting the unzip folder
 * and the zip; on an XML, I/O or parse error the same cleanup runs, a toast is shown and the
 * screen closes.
 */
package com.evnofen.amemorize.amljmlreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnofen.amemorize.R;
import com.evnofen.amemorize.course.CategoryActivity;
import com.evnofen.amemorize.db.CardsDataSource;
import com.evnofen.amemorize.db.CourseDataSource;
import com.evnofen.amemorize.helper.FontHelper;
import com.evnofen.amemorize.helper.NameHelper;
import com.evnofen.amemorize.helper.NotificationHelper;
import com.evnofen.amemorize.helper.ZipHelper;
import com.evnofen.amemorize.model.Card;
import com.evnofen.amemorize.model.Category;
import com.evnofen.amemorize.xml.LessonPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class AmlJmlImportActivity extends Activity {

	public static final String LOGTAG = "AMEMORIZE";
	public static final String ROOT_DATA_BASE = "root";
	// The toast of a file that cannot be imported, here and on the reader screen
	static final String IMPORT_FAILED = "This file could not be imported!\nPlease check it and try again!";

	/**
	 * Intent extra keys; the first three are read in getInitialInf, the last three are put on the
	 * CategoryActivity intent in progressFinish.
	 */
	private static final String isAmlFile = "isItAmlFile";
	private static final String amlT = "amlType";
	private static final String amlRName = "amlRealName";
	private static final String jmlDirectory = "jmlDirectory";
	private static final String catName = "currentCategory";
	private static final String revStyle = "reviewStyle";
	private static final String supCat = "superCategory";

	ImageView importState;
	ProgressBar progressBar;
	TextView progressMessageWaite;
	TextView progressMessageDone;
	TextView jmlPathET;
	List<Card> myCards;
	List<Category> myCategories;

	/**
	 * Set from the intent in getInitialInf before the worker thread starts, so the thread sees the
	 * chosen import kind.
	 */
	private boolean isItAmlFile = false;
	private boolean isAmlCourse = false;
	/**
	 * Index 0 is the text shown on screen, index 1 the parent folder and index 2 the file name, so
	 * the array needs at least three entries.
	 */
	private String[] jmlPath;
	private String jmlParentPath;
	private String jmlName;
	private String zipName;
	private String amlName;
	private String sdCardState;
	/**
	 * Set only by unzip; copyDatabasesAndImages, createData, createDatabase and deleteHelpFiles
	 * all read them afterwards.
	 */
	private String ZIP_FILE;
	private String DESTINATION_DIRECTORY;
	/**
	 * Set by addNewCategoryToRootDatabase for AML or by the first parsed category for JML, then
	 * passed to the import notification.
	 */
	private String catCourseName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.aml_jml_import_activity);
		getInitialInf();
		// The import runs off the UI thread; view changes are posted back with runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (isItAmlFile) {
						importAML();
					} else {
						importJML();
					}
					// Reached only when the import method returned without throwing, so the done
					// state and the notification mean success.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								progressFinish();
								NotificationHelper.importNewCourse(
										AmlJmlImportActivity.this,
										catCourseName);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					importFailed();
				} catch (IOException e) {
					e.printStackTrace();
					importFailed();
				} catch (ParseException e) {
					e.printStackTrace();
					importFailed();
				}
			}
		}).start();
	}

	private void getInitialInf() {
		Intent amlJmlIntent = getIntent();
		// The name and course flag are read only for AML files; for JML they keep their defaults.
		setItAmlFile(amlJmlIntent.getBooleanExtra(isAmlFile, false));
		if (isItAmlFile) {
			setAmlName(amlJmlIntent.getStringExtra(amlRName));
			setAmlCourse(amlJmlIntent.getBooleanExtra(amlT, false));
		}
		setJmlPath(amlJmlIntent.getStringArrayExtra(jmlDirectory));
		// Example: {"Course folder", "/storage/courses", "lesson.jml"} gives parent
		// "/storage/courses" and name "lesson.jml".
		setJmlParentPath(getJmlPath()[1]);
		setJmlName(getJmlPath()[2]);
		jmlPathET = (TextView) findViewById(R.id.jml_directory_text_view);
		jmlPathET.setText(getJmlPath()[0]);
		jmlPathET.setTypeface(FontHelper.getRobotoRegular(this));
		importState = (ImageView) findViewById(R.id.jml_import_wait_iv);
		progressBar = (ProgressBar) findViewById(R.id.jml_import_progress_message);
		progressMessageWaite = (TextView) findViewById(R.id.jml_progress_message_wait);
		progressMessageWaite.setTypeface(FontHelper
				.getRobotoBoldCondensed(this));
		progressMessageDone = (TextView) findViewById(R.id.jml_progress_message_done);
		progressMessageDone.setTypeface(FontHelper
				.getRobotoBoldCondensed(this));
		// The done message stays hidden until progressFinish swaps it in for the progress bar.
		progressMessageDone.setVisibility(View.INVISIBLE);
	}

	public void importAML() throws XmlPullParserException, IOException,
			ParseException {
		// unzip must come first because it sets ZIP_FILE and DESTINATION_DIRECTORY, which the
		// later steps and the cleanup read.
		unzip();
		copyDatabasesAndImages();
		addNewCategoryToRootDatabase();
		deleteHelpFiles();
	}

	public void importJML() throws XmlPullParserException, IOException,
			ParseException {
		// createData reads lesson.xml from the folder unzip created, and createDatabase writes the
		// lists createData filled.
		convertJMLToZIP();
		unzip();
		createData();
		createDatabase();
		deleteHelpFiles();
	}

	/**
	 * Registers the imported course as one category named by amlName, with "root" as its super
	 * category, in the root database.
	 */
	private void addNewCategoryToRootDatabase() throws ParseException {
		CourseDataSource datasource = new CourseDataSource(this, ROOT_DATA_BASE);
		datasource.open();
		Category category = new Category();
		category.setCategoryName(getAmlName());
		catCourseName = getAmlName();
		category.setSuperCategory(ROOT_DATA_BASE.trim());
		datasource.create(category);
		datasource.close();
	}

	private void copyDatabasesAndImages() throws FileNotFoundException,
			IOException {
		// 1-) File prepearation
		File[] newList = new File(getJmlParentPath() + "/unzipJML/databases")
				.listFiles();
		// listFiles returns null when the folder is missing, so this becomes a
		// FileNotFoundException and the import takes the failure path.
		if (newList == null) {
			throw new FileNotFoundException(getJmlParentPath()
					+ "/unzipJML/databases");
		}
		// The app's private databases folder, which sits beside its files directory.
		File destDbFolder = new File(getFilesDir().getParent() + "/databases");
		for (int i = 0; i < newList.length; i++) {
			// 2-) Copies Data Bases to destination folder
			copyDatabases(destDbFolder, newList, i);
			// 3-) Copies Images to destination folder
			File imagesFolder = new File(getJmlParentPath()
					+ "/unzipJML/images/"
					+ newList[i].getName().replace(".db", ""));
			// The image folder is named after the database file minus ".db", e.g. "french.db" maps
			// to images/french; databases without such a folder copy no images.
			if (imagesFolder.exists()) {
				File destImageFolder = new File(
						getExternalFilesDir(NameHelper
								.getImageDestinationPath(newList[i]
										.getName())).getAbsolutePath());
				destImageFolder.mkdirs();
				copyImages(destImageFolder, imagesFolder, newList, i);
			}
		}
	}

	/**
	 * Copies every file of imSource, flat and under the same name, into destImageFolder.
	 */
	private void copyImages(File destImageFolder, File imSource,
			File[] newList, int i) throws FileNotFoundException, IOException {
		// 1-) File preparation
		File[] imageSource = imSource.listFiles();
		for (int j = 0; j < imageSource.length; j++) {
			File imDestination = new File(destImageFolder.getAbsolutePath(),
					imageSource[j].getName());
			File makeDir = new File(destImageFolder.getAbsolutePath());
			makeDir.mkdirs();
			// 2-) Copies images to destination folder
			FileInputStream imageInputStream = new FileInputStream(new File(
					imageSource[j].getParent(), imageSource[j].getName()));
			FileOutputStream imageOutputStream = new FileOutputStream(
					imDestination);
			byte[] data = new byte[imageInputStream.available()];
			imageInputStream.read(data);
			imageOutputStream.write(data);
			imageInputStream.close();
			imageOutputStream.close();
		}
	}

	/**
	 * Copies newList[i] into destDbFolder under the same name in 1024-byte chunks; read returns -1
	 * at end of file, which ends the loop.
	 */
	private void copyDatabases(File destDbFolder, File[] newList, int i)
			throws FileNotFoundException, IOException {
		String newDbName = newList[i].getName();
		// 1-) Copies Data Bases to destination folder
		InputStream in = new FileInputStream(newList[i]);
		OutputStream out = new FileOutputStream(new File(
				destDbFolder.getAbsolutePath(), newDbName));
		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * Makes a byte copy in the same folder with ".jml" replaced by ".zip", e.g. "lesson.jml"
	 * becomes "lesson.zip"; errors here are only printed, so the import goes on to unzip.
	 */
	private void convertJMLToZIP() {
		// 1-) Copy file
		File sourceJmlFile = new File(getJmlParentPath(), getJmlName());
		setZipName(getJmlName().replace(".jml", ".zip"));
		File destinationJmlFile = new File(getJmlParentPath(), getZipName());

		try {
			InputStream in = new FileInputStream(sourceJmlFile);
			OutputStream out = new FileOutputStream(destinationJmlFile);
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For AML the zip name comes from replacing ".aml"; for JML convertJMLToZIP has already set
	 * it. Both extract into parent/unzipJML.
	 */
	private void unzip() {
		if (isItAmlFile) {
			setZipName(getJmlName().replace(".aml", ".zip"));
		}
		ZIP_FILE = (new File(getJmlParentPath(), getZipName()))
				.getAbsolutePath();
		DESTINATION_DIRECTORY = new File(getJmlParentPath() + "/unzipJML")
				.getPath();
		ZipHelper.unzipToFile(ZIP_FILE, DESTINATION_DIRECTORY);
	}

	/**
	 * The parser gets the file name without ".jml" and fills myCards and myCategories from
	 * lesson.xml.
	 */
	private void createData() throws XmlPullParserException, IOException,
			ParseException {
		LessonPullParser parser = new LessonPullParser(
				getJmlName().replace(".jml", ""));
		File newXMLFile = new File(DESTINATION_DIRECTORY, "lesson.xml");
		InputStream stream = new FileInputStream(newXMLFile);
		parser.parseXML(this, stream);
		myCards = parser.getCards();
		myCategories = parser.getCategories();
	}

	/**
	 * The first category opens its database name as given and supplies catCourseName; each later
	 * one gets ".db" appended, e.g. "verbs" opens "verbs.db".
	 */
	private void createDatabase() throws IOException {
		// create Categories
		int goOut = 0;
		for (Category category : myCategories) {
			goOut++;
			CardsDataSource datasource;
			if (goOut == 1) {
				datasource = new CardsDataSource(this,
						category.getDatabaseName());
				catCourseName = category.getCategoryName();
			} else {
				datasource = new CardsDataSource(this,
						category.getDatabaseName() + ".db");
			}
			datasource.open();
			datasource.create(category);
			datasource.close();
		}
		// create Cards
		for (Card card : myCards) {
			CardsDataSource datasource = new CardsDataSource(this,
					card.getDatabaseName() + ".db");
			datasource.open();
			// The backside image is handled only when the card has an image id and storage is
			// mounted writable; otherwise the id is cleared and the card is stored without an
			// image.
			if (card.getImageBacksideId() != null && checkExternalStorage()) {
				File source = new File(DESTINATION_DIRECTORY + "/images",
						card.getImageBacksideId());
				File destinationFolder = getExternalFilesDir(NameHelper
						.getImageDestinationPath(card.getDatabaseName()));
				File destination = new File(destinationFolder,
						card.getImageBacksideId());
				// The file is copied only if it exists and both paths stay inside their folders
				// per ZipHelper.isInsideDirectory; otherwise the card keeps its id but no file is
				// copied.
				if (source.exists()
						&& ZipHelper.isInsideDirectory(new File(DESTINATION_DIRECTORY
								+ "/images"), source)
						&& ZipHelper.isInsideDirectory(destinationFolder, destination)) {
					FileInputStream imageInputStream = new FileInputStream(
							source);
					FileOutputStream imageOutputStream = new FileOutputStream(
							destination);
					byte[] data = new byte[imageInputStream.available()];
					imageInputStream.read(data);
					imageOutputStream.write(data);
					imageInputStream.close();
					imageOutputStream.close();
				}
			} else {
				card.setImageBacksideId(null);
			}
			datasource.create(card);
			datasource.close();
		}
	}

	/**
	 * Removes the unzip folder and the zip on both the success and the failure path.
	 */
	private void deleteHelpFiles() {
		File mustBeDeletedFile = new File(DESTINATION_DIRECTORY);
		deleteDirectory(mustBeDeletedFile);
		File zipFileThatMustBeDeleted = new File(ZIP_FILE);
		zipFileThatMustBeDeleted.delete();
	}

	/**
	 * Deletes children depth first, then the folder itself, and returns the result of that last
	 * delete. A plain file gives a null listing and returns true at that check.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}

	/**
	 * Runs on the UI thread: the one-second sleep holds the done state on screen, then opens the
	 * category screen at root with review style off and super category "none", and finish closes
	 * this screen.
	 */
	private void progressFinish() throws InterruptedException {
		progressBar.setVisibility(View.INVISIBLE);
		progressMessageWaite.setVisibility(View.INVISIBLE);
		progressMessageDone.setVisibility(View.VISIBLE);
		importState.setImageResource(R.drawable.jml_import_done);
		Thread.sleep(1000);
		Intent insideCategoryIntent = new Intent(this, CategoryActivity.class);
		insideCategoryIntent.putExtra(catName, ROOT_DATA_BASE);
		insideCategoryIntent.putExtra(revStyle, false);
		insideCategoryIntent.putExtra(supCat, "none");
		startActivity(insideCategoryIntent);
		finish();
	}

	// Ends a failed import like a finished one: help files deleted, screen left
	private void importFailed() {
		// Called from the worker thread, so file cleanup runs there while the toast and finish are
		// posted to the UI thread.
		deleteHelpFiles();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(),
						IMPORT_FAILED, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				finish();
			}
		});
	}

	/**
	 * Returns true only for MEDIA_MOUNTED, where the media can be written, and stores a matching
	 * status string from resources in sdCardState.
	 */
	public boolean checkExternalStorage() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
			setSdCardState(getResources().getString(
					R.string.jml_sdcard_state_available));
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = false;
			setSdCardState(getResources().getString(
					R.string.jml_sdcard_state_read_only));
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageAvailable = false;
			setSdCardState(getResources().getString(
					R.string.jml_sdcard_state_unavailable));
		}
		return mExternalStorageAvailable;
	}

	// Back navigation is disabled while importing
	@Override
	public void onBackPressed() {
		// Do nothing.
	}

	// gets & sets
	public String[] getJmlPath() {
		return jmlPath;
	}

	public void setJmlPath(String[] jmlPath) {
		this.jmlPath = jmlPath;
	}

	public String getJmlParentPath() {
		return jmlParentPath;
	}

	public void setJmlParentPath(String jmlParentPath) {
		this.jmlParentPath = jmlParentPath;
	}

	public String getJmlName() {
		return jmlName;
	}

	public void setJmlName(String jmlName) {
		this.jmlName = jmlName;
	}

	public String getZipName() {
		return zipName;
	}

	public void setZipName(String zipName) {
		this.zipName = zipName;
	}

	public String getSdCardState() {
		return sdCardState;
	}

	public void setSdCardState(String sdCardState) {
		this.sdCardState = sdCardState;
	}

	public boolean isItAmlFile() {
		return isItAmlFile;
	}

	public void setItAmlFile(boolean isItAmlFile) {
		this.isItAmlFile = isItAmlFile;
	}

	public boolean isAmlCourse() {
		return isAmlCourse;
	}

	public void setAmlCourse(boolean isAmlCourse) {
		this.isAmlCourse = isAmlCourse;
	}

	public String getAmlName() {
		return amlName;
	}

	public void setAmlName(String amlName) {
		this.amlName = amlName;
	}

}
