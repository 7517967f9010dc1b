package com.evnofen.amemorize.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnofen.amemorize.R;
import com.evnofen.amemorize.db.CardsDataSource;
import com.evnofen.amemorize.model.Category;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ExportCatHelper extends Activity {

	public static final String LOGTAG = "AMEMORIZE";
	private static final int OPEN_DIRECTORY = 365;
	private static final String jmlDirectory = "jmlDirectory";
	private static final String catName = "currentCategory";
	private static final String dBName = "dataBaseName";
	private static final String dBSupName = "superDataBaseName";
	private static final String exportType = "exportType";
	private static final String expCourse = "course";
	private static final String exportDuty = "exportDuty";

	private String expDir = "/mnt/sdcard";
	private String amlName;
	private String currentDirectory;
	private String dataBaseName;
	private String sdCardState;
	private String expFolderName;
	private String categoryName;
	private String superDataBaseName;
	private String type;
	private boolean isThisACourse = false;

	private File myFile;
	File sourceAmlFolder;
	LinearLayout exportingLayout;

	Intent exportInt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// make this activity full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// set the main view
		setContentView(R.layout.export_cat_helper);

		exportInt = getIntent();

		// A missing or false exportDuty extra means delete mode: the category or course is removed
		// instead of exported.
		boolean exportDutyBoolean = exportInt.getBooleanExtra(exportDuty, false);

		if (exportDutyBoolean) {

			// set up the main layout and the rest
			setInitialView(true);
		} else {

			setInitialView(false);

			// Deletion runs on a worker thread. The activity finishes itself from there once the
			// files are gone and the notification is posted.
			Thread deleteCatThread = new Thread(new Runnable() {

				@Override
				public void run() {
					deleteCatCourse();
					NotificationHelper.discardCatCourseNotify(
							ExportCatHelper.this, getCategoryName(), getType());

					finish();

				}
			});

			deleteCatThread.start();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled directory picker leaves expDir unchanged.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case OPEN_DIRECTORY:
				// Only the first path in the returned array is used. The view is rebuilt so the
				// new directory shows.
				setExpDir(data.getStringArrayExtra(jmlDirectory)[0]);
				setInitialView(true);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// method to change the layout
	private void setInitialView(boolean isItExportation) {

		// the export dircetory text
		TextView exportDirectory = (TextView) findViewById(R.id.export_directory);
		exportDirectory.setTypeface(FontHelper.getRobotoBoldCondensed(this));

		// export description
		TextView exportDescription = (TextView) findViewById(R.id.export_descp);
		exportDescription.setTypeface(FontHelper.getRobotoRegular(this));

		// export aml name
		TextView exportAmlName = (TextView) findViewById(R.id.export_aml_name);
		exportAmlName.setTypeface(FontHelper.getRobotoRegular(this));

		// export directory title
		TextView exportDirTilte = (TextView) findViewById(R.id.export_dir_title);
		exportDirTilte.setTypeface(FontHelper.getRobotoMedium(this));

		TextView exportDir = (TextView) findViewById(R.id.export_dir);
		exportDir.setTypeface(FontHelper.getRobotoRegular(this));

		// waiting layout, shown while the work is running
		exportingLayout = (LinearLayout) findViewById(R.id.ex_wait);
		exportingLayout.setVisibility(View.INVISIBLE);

		TextView exportWaiting = (TextView) findViewById(R.id.export_wating);
		exportWaiting.setTypeface(FontHelper.getRobotoBoldCondensed(this));

		// the export button
		Button exportButton = (Button) findViewById(R.id.export_button);
		exportButton.setTypeface(FontHelper.getRobotoBlack(this));

		// This call also loads every intent extra into the fields, so it must run before
		// getCategoryName is used below. Any exportType other than course counts as a category.
		if (isItACourse()) {
			exportDirectory.setText(getResources().getString(
					R.string.export_directory_course));
		}

		exportAmlName.setText(getCategoryName() + ".aml");

		// Without mounted storage the state message replaces the path, and the export button is
		// hidden so no export can start.
		if (checkExternalStorage() == false) {

			exportDir.setText(getSdCardState());

			exportButton.setVisibility(View.INVISIBLE);

		} else {

			exportDir.setText(getExpDir());
		}

		// Delete mode shows only the waiting layout with the delete message.
		if (isItExportation == false) {

			LinearLayout exDir = (LinearLayout) findViewById(R.id.ex_dir);
			LinearLayout exButton = (LinearLayout) findViewById(R.id.ex_button);

			exDir.setVisibility(View.INVISIBLE);
			exButton.setVisibility(View.INVISIBLE);

			exportingLayout.setVisibility(View.VISIBLE);

			exportWaiting.setText(getResources().getString(
					R.string.export_wait_delete));
		}

	}

	// method to get data from intent
	private boolean isItACourse() {
		boolean isCourse = true;
		setDataBaseName(exportInt.getStringExtra(dBName));
		setCategoryName(exportInt.getStringExtra(catName));
		setSuperDataBaseName(exportInt.getStringExtra(dBSupName));
		// amlName is the sanitized database base name with a .name suffix. Without that suffix it
		// is the prefix that the copy methods rename. Example: "decks.db" and "My Cat" give
		// "decksMyCat.name".
		setAmlName(NameHelper.getNameDB(getCategoryName(), getDataBaseName())
				.replace(".db", ".name"));

		if (exportInt.getStringExtra(exportType).equals(expCourse)) {
			setThisACourse(true);
			setType("Course");
		} else {
			setThisACourse(false);
			setType("Category");
			isCourse = false;
		}

		return isCourse;
	}

	// export method which start big thread for export
	public void export(View view) throws IOException {

		Thread exportThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// create the source folder, named after the category,
				// inside the export directory
				sourceAmlFolder = new File(getExpDir() + "/" + getCategoryName());

				sourceAmlFolder.mkdirs();

				// creat 2 folders inside source folder
				// 1-databases
				// 2-images

				File sourceDbFolder = new File(
						sourceAmlFolder.getAbsolutePath() + "/databases");
				sourceDbFolder.mkdirs();

				File sourceImageFolder = new File(
						sourceAmlFolder.getAbsolutePath() + "/images");
				sourceImageFolder.mkdirs();

				// creat .name and .type file
				File sourceAmlName = new File(sourceAmlFolder.getAbsolutePath(),
						sourceAmlFolder.getName() + ".name");
				// Empty marker files. Only their names record the export's name and whether it is
				// a course or a category.
				File sourceCatType;

				if (isThisACourse) {
					sourceCatType = new File(sourceAmlFolder.getAbsolutePath(),
							"course.type");
				} else {
					sourceCatType = new File(sourceAmlFolder.getAbsolutePath(),
							"category.type");
				}

				// A failure here is only logged, and the export carries on.
				try {
					sourceAmlName.createNewFile();
					sourceCatType.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// getting all databases, and copy the ones of the current
				// category inside databases folder inside source folder

				currentDirectory = getFilesDir().getParent(); // current
																// directory
				setMyFile(new File(currentDirectory + "/databases"));

				File[] newList = getMyFile().listFiles();

				List<String> ownDatabases = findOwnDatabases(NameHelper.getNameDB(
						getCategoryName(), getDataBaseName()));

				for (int i = 0; i < newList.length; i++) {

					// copy file into destination,
					// and change it's name for future use

					if (ownDatabases.contains(newList[i].getName())) {

						try {

							// A failed copy is logged and the loop moves on to the next file, so
							// an export can be partial.
							copyDatabases(sourceDbFolder, newList, i);

							// move images into images folder
							// inside source folder
							copyImages(sourceImageFolder, newList, i);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// begin to zip it
				boolean exported = false;
				try {
					// Order matters. Zip only after all copies, copy the zip to .aml next, and
					// delete helper files last, since that step removes the zip.
					zipAllData();

					exported = createAmlFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// delete help files
				deleteHelpFiles();

				// The activity finishes before the notification is posted. Its context is still
				// passed to the notification helper. A failed zip or .aml copy posts none.
				finish();

				if (exported) {
					NotificationHelper.exportCatCourseNotify(ExportCatHelper.this,getCategoryName(), getType());
				}
				
			}
		});

		// and at the end start the export thread
		exportThread.start();

		// show the waiting layout
		exportingLayout.setVisibility(View.VISIBLE);
	}

	// copy database files
	private void copyDatabases(File sourceDbFolder, File[] newList, int i)
			throws FileNotFoundException, IOException {
		// Example: amlName "decksMyCat.name" gives old prefix "decksMyCat", and the new prefix is
		// "rootMyCat". So "decksMyCat.db" is copied as "rootMyCat.db".
		String oldPrefix = getAmlName().replace(".name", "");

		String newPrefix = "root"
				+ (NameHelper.getCatExport(getCategoryName()));

		String newDbName = newList[i].getName().replace(oldPrefix, newPrefix);

		try (InputStream in = new FileInputStream(newList[i]);
				OutputStream out = new FileOutputStream(new File(
						sourceDbFolder.getAbsoluteFile(), newDbName))) {

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}

	}

	// copy image files
	private void copyImages(File sourceImageFolder, File[] newList, int i)
			throws FileNotFoundException, IOException {

		// first is the image directory
		File imSource = new File(getExternalFilesDir(
				NameHelper.getImageDestinationPath(newList[i].getName()))
				.getAbsolutePath());

		// this "imageSource" is the list of all images insdie a file
		File[] imageSource = imSource.listFiles();

		for (int j = 0; j < imageSource.length; j++) {

			// destination file of the image
			File imDestination;

			String oldPrefix = getAmlName().replace(".name", "");

			String newPrefix = "root"
					+ NameHelper.getCatExport(getCategoryName());

			// Destination is <source folder>/images/<renamed db base>/<renamed image name>.
			// Example: images of "decksMyCat.db" go to images/rootMyCat.
			imDestination = new File(
					sourceImageFolder.getParent()
							+ NameHelper.getImageDestinationPath(newList[i]
									.getName().replace(oldPrefix, newPrefix)),
					imageSource[j].getName().replace(oldPrefix, newPrefix));

			// create the destination image folder inside the source folder
			File makeDir = new File(sourceImageFolder.getParent()
					+ NameHelper.getImageDestinationPath(
							newList[i].getName().replace(oldPrefix, newPrefix)));
			// Runs for every image. mkdirs leaves an existing folder as it is.
			makeDir.mkdirs();

			// open the inputStream from the source image, and the outputStream
			// for copying into destination; both are closed at the end
			try (FileInputStream imageInputStream = new FileInputStream(new File(
					imageSource[j].getParent(), imageSource[j].getName()));
					FileOutputStream imageOutputStream = new FileOutputStream(
							imDestination)) {

				// TODO could be used a much better transfer method, want to give it
				// some tries
				byte[] data = new byte[imageInputStream.available()];
				imageInputStream.read(data);
				imageOutputStream.write(data);
			}
		}

	}

	// zip the folder
	private void zipAllData() throws IOException {

		// The zip is written beside the source folder, as <category>.zip in the export directory.
		File zipSourse = new File(sourceAmlFolder.getParent(),
				sourceAmlFolder.getName() + ".zip");

		ZipHelper.zipDirectory(sourceAmlFolder, zipSourse);

	}

	// copy the .zip file into a .aml file, and tell whether it was copied
	private boolean createAmlFile() {

		// The .aml file is a byte copy of the zip under another extension. The zip must already
		// exist.
		File zipSourse = new File(sourceAmlFolder.getParent(),
				sourceAmlFolder.getName() + ".zip");

		File amlSourse = new File(sourceAmlFolder.getParent(),
				sourceAmlFolder.getName() + ".aml");

		try (InputStream in = new FileInputStream(zipSourse);
				OutputStream out = new FileOutputStream(amlSourse)) {

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	// delete the source folder and the .zip file used for the export
	private void deleteHelpFiles() {
		// get Directory path
		File mustBeDeletedFile = new File(sourceAmlFolder.getAbsolutePath());
		// delete source file
		deleteDirectory(mustBeDeletedFile);

		File zipSourse = new File(sourceAmlFolder.getParent(),
				sourceAmlFolder.getName() + ".zip");
		File zipFileThatMustBeDeleted = new File(zipSourse.getAbsolutePath());

		zipFileThatMustBeDeleted.delete();
	}

	/**
	 * Deletes a file or folder tree depth first. Results of deleting children are ignored. When
	 * listFiles returns null, it returns true without deleting path.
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
		// Only the deletion of path itself decides the result. A path that does not exist gives
		// false.
		return (path.delete());
	}

	// start to choose directory
	public void goToFindDirectory(View view) {

		// check for sdcard availiblity again for availibility from the inside
		if (checkExternalStorage()) {

			Intent openDirActivity = new Intent(this,
					DirectoryFinderHelperActivity.class);

			startActivityForResult(openDirActivity, OPEN_DIRECTORY);
		}
	}

	public boolean checkExternalStorage() {

		boolean sdStage = false;

		// get the SD card state
		String status = Environment.getExternalStorageState();

		// Only a read-write mount counts as available, since export and delete write to it. Any
		// other state stores a message for display and returns false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			sdStage = true;
		} else {
			setSdCardState(getResources().getString(
					R.string.export_sdcard_state_unavailable));
		}

		return sdStage;
	}

	public void deleteCatCourse() {
		CardsDataSource myDatasource = new CardsDataSource(this,
				getDataBaseName());

		myDatasource.open();

		try {
			Category myCategory = myDatasource.findCategory(getCategoryName());

			// Database files and image folders are removed only when removeCategory reports
			// success.
			if (myDatasource.removeCategory(myCategory) == true) {

				File myFilesDir = getFilesDir();
				// The databases folder is a sibling of the files dir.
				String dbPath = myFilesDir.getAbsolutePath().replace("files",
						"databases");
				String[] myDatabaseFiles = new File(dbPath).list();
				String databaseName = NameHelper.getNameDB(getCategoryName(),
						getDataBaseName());
				List<String> ownDatabases = findOwnDatabases(databaseName);

				// delete databse
				for (int i = 0; i < myDatabaseFiles.length; i++) {
					// Only the category's own database and those of its sub-categories are
					// deleted, not another category's whose name starts the same way.
					if (ownDatabases.contains(myDatabaseFiles[i])) {
						File deleteMyDB = new File(dbPath, myDatabaseFiles[i]);
						deleteMyDB.delete();
					}
				}

				// delete image folder data
				if (checkExternalStorage()) {
					String[] myImageFiles = new File(getExternalFilesDir(
							"images").getAbsolutePath()).list();
					for (int i = 0; i < myImageFiles.length; i++) {
						if (ownDatabases.contains(myImageFiles[i] + ".db")) {
							deleteDirectory(new File(getExternalFilesDir(
									"images").getAbsolutePath()
									+ "/" + myImageFiles[i]));
						}
					}
				}
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// Reached after a ParseException too, so the data source is closed in both cases.
		myDatasource.close();
	}

	/**
	 * The category's own database name first, then, found through the category rows of each
	 * database in the list, the names of its sub-categories' databases, as NameHelper builds them.
	 */
	private List<String> findOwnDatabases(String databaseName) {
		List<String> ownDatabases = new ArrayList<String>();
		ownDatabases.add(databaseName);
		for (int i = 0; i < ownDatabases.size(); i++) {
			if (getDatabasePath(ownDatabases.get(i)).exists()) {
				CardsDataSource ownDatasource = new CardsDataSource(this,
						ownDatabases.get(i));
				ownDatasource.open();
				try {
					for (Category subCategory : ownDatasource.findAllCategories()) {
						String subDatabaseName = NameHelper.getNameDB(
								subCategory.getCategoryName(), ownDatabases.get(i));
						if (!ownDatabases.contains(subDatabaseName)) {
							ownDatabases.add(subDatabaseName);
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				ownDatasource.close();
			}
		}
		return ownDatabases;
	}
	

	// get and set functions
	public String getSdCardState() {
		return sdCardState;
	}

	public void setSdCardState(String sdCardState) {
		this.sdCardState = sdCardState;
	}

	public String getExpDir() {
		return expDir;
	}

	public void setExpDir(String expDir) {
		this.expDir = expDir;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getDataBaseName() {
		return dataBaseName;
	}

	public void setDataBaseName(String dataBaseName) {
		this.dataBaseName = dataBaseName;
	}

	public File getMyFile() {
		return myFile;
	}

	public void setMyFile(File myFile) {
		this.myFile = myFile;
	}

	public String getExpFolderName() {
		return expFolderName;
	}

	public void setExpFolderName(String expFolderName) {
		this.expFolderName = expFolderName;
	}

	public String getAmlName() {
		return amlName;
	}

	public void setAmlName(String amlName) {
		this.amlName = amlName;
	}

	public String getSuperDataBaseName() {
		return superDataBaseName;
	}

	public void setSuperDataBaseName(String superDataBaseName) {
		this.superDataBaseName = superDataBaseName;
	}

	public boolean isThisACourse() {
		return isThisACourse;
	}

	public void setThisACourse(boolean isThisACourse) {
		this.isThisACourse = isThisACourse;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
