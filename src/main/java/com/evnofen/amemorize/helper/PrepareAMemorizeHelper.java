package com.evnofen.amemorize.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import com.evnofen.amemorize.db.CourseDataSource;
import com.evnofen.amemorize.model.Category;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

/*
 * This class prepares the application. It copies the bundled course databases into the application's
 * databases directory and adds each course as a category to the "root" database (the category list).
 */
public class PrepareAMemorizeHelper extends Activity {

    public static final String LOGTAG = "AMEMORIZE";

    // all .aml file resources
    private String [] allAmlResources = {"504.aml", "Barrons 1100 (Eng. To Eng.-Per.).aml", "Barrons 1100 (Eng. To Eng.).aml", "Barrons 3500.aml", "Barrons 800.aml",
	    "Essential Words for the TOEFL.aml", "GRE Kaplan (500).aml", "Verbal Advantage.aml"};

    /**
     * These three arrays are parallel: entry i of each names the same course. The other two must
     * be at least as long as allAmlResources, which bounds the loop.
     */
    private String[] allZipNames = {"504.zip", "Barrons 1100 (Eng. To Eng.-Per.).zip", "Barrons 1100 (Eng. To Eng.).zip", "Barrons 3500.zip", "Barrons 800.zip",
	    "Essential Words for the TOEFL.zip", "GRE Kaplan (500).zip", "Verbal Advantage.zip"};

    private String [] allCategoryNames = {"504", "Barrons 1100 (Eng. To Eng.-Per.)", "Barrons 1100 (Eng. To Eng.)", "Barrons 3500", "Barrons 800",
	    "Essential Words for the TOEFL", "GRE Kaplan (500)", "Verbal Advantage"};

    /**
     * Both are set by unzip() and read by deleteHelpFiles(), so each course must unzip before its
     * files are deleted.
     */
    private String ZIP_FILE;
    private String DESTINATION_DIRECTORY;

    private File destinationDir;

    private Context context;

    // root database file name
    public static final String ROOT_DATA_BASE = "root";



    public PrepareAMemorizeHelper(Context context) {
	this.context = context;
    }



    public void copyCourseDatabases() throws ParseException, IOException {

	// The steps for each course run in a fixed order. Deleting unzipJML last leaves it empty for
	// the next course, so copyDatabases only sees that course's files. A failed step stops the
	// copy before its course is added; a course that an earlier, unfinished copy added is kept.
	for(int i = 0; i < allAmlResources.length; i++){

	    if (isCourseInRootDatabase(allCategoryNames[i])) {
		continue;
	    }
	    copyAmlFileFromAssetFolderToFilesDir(allAmlResources[i],allZipNames[i]);
	    unzip();
	    copyDatabases();
	    addNewCategoryToRootDatabase(allCategoryNames[i]);
	    deleteHelpFiles();

	}
    }



    /**
     * The asset is stored under its .zip name. A copy error is thrown, so the later steps do not
     * run.
     */
    private void copyAmlFileFromAssetFolderToFilesDir(String amlResource,String zipName) throws IOException {

	// the files dir of the application
	File myInternalFile = context.getFilesDir();

	// create the new file inside files dir of application
	destinationDir = new File(myInternalFile.getAbsolutePath(), zipName);

	AssetManager assetManager = context.getAssets();

	try (InputStream in = assetManager.open(amlResource);
		OutputStream out = new FileOutputStream(destinationDir)) {

	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
		out.write(buf, 0, len);
	    }
	    System.out.println("File copied!");

	}

    }



    private void unzip() throws IOException {
	ZIP_FILE = destinationDir.getAbsolutePath();
	DESTINATION_DIRECTORY = new File(destinationDir.getParent() + "/unzipJML").getPath();

	if (!ZipHelper.unzipToFile(ZIP_FILE,DESTINATION_DIRECTORY)) {
	    throw new IOException("Cannot unzip " + ZIP_FILE);
	}
    }



    private void copyDatabases() throws IOException {

	// The archive must unpack a databases folder. Otherwise listFiles gives null.
	File [] newList = (new File(destinationDir.getParent() + "/unzipJML/databases")).listFiles();

	// This is the databases folder beside files in the app's data directory. mkdir does nothing if
	// it already exists.
	File destDbFolder = new File(context.getFilesDir().getParent() + "/databases");
	destDbFolder.mkdir();
	
	for(int i = 0; i < newList.length; i++){
	    copyDatabases(destDbFolder, newList, i);

	}
    }



    private void copyDatabases(File destDbFolder, File[] newList, int i) throws FileNotFoundException, IOException {
	String newDbName = newList[i].getName();
	// A database with the same name already in the folder is overwritten.
	try (InputStream in = new FileInputStream(newList[i]);
		OutputStream out = new FileOutputStream(new File(destDbFolder.getAbsolutePath(),newDbName))) {
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
		out.write(buf, 0, len);
	    }
	}
    }



    private boolean isCourseInRootDatabase(String categoryName) throws ParseException {
	CourseDataSource datasource = new CourseDataSource(context,ROOT_DATA_BASE);
	datasource.open();
	boolean inRoot = datasource.findCourse(categoryName) != null;
	datasource.close();
	return inRoot;
    }



    private void addNewCategoryToRootDatabase(String categoryName) throws ParseException {
	CourseDataSource datasource = new CourseDataSource(context,ROOT_DATA_BASE);
	datasource.open();
	Category category = new Category();

	category.setCategoryName(categoryName);
	category.setSuperCategory(ROOT_DATA_BASE.trim());

	datasource.create(category);

	datasource.close();
    }



    private void deleteHelpFiles() {
	File mustBeDeletedFile = new File(DESTINATION_DIRECTORY);
	deleteDirectory(mustBeDeletedFile);
	File zipFileThatMustBeDeleted = new File(ZIP_FILE);
	zipFileThatMustBeDeleted.delete();
    }



    /**
     * Deletes recursively and returns whether path itself was removed. A missing path gives false.
     * An existing non-directory makes listFiles return null, so the method returns true without
     * deleting it.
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
}
