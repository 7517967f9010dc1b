/*
 * Lets the user pick a .aml or .jml file from external storage and hands it to
 * AmlJmlImportActivity unless a course with the same name already exists. openDirectory starts
 * AmlJmlDirectoryFinderActivity only when storage is mounted read-write. Its JML_FOUND result
 * fills jmlPath, the parent path and the file name, and reveals the import controls. importAMLJML
 * depends on those fields: for .aml it makes a zip copy, reads the course name and type from entry
 * names and checks the name, while for .jml the file name itself is checked.
 * isThereAnyCourseWithThisName reads every course from the root database and shows a toast on the
 * first exact match.
 */
package com.evnofen.amemorize.amljmlreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnofen.amemorize.R;
import com.evnofen.amemorize.db.CourseDataSource;
import com.evnofen.amemorize.helper.FontHelper;
import com.evnofen.amemorize.helper.ZipHelper;
import com.evnofen.amemorize.model.Card;
import com.evnofen.amemorize.model.Category;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class AmlJmlReaderActivity extends Activity {
	
	/**
	 * Result code the directory finder must return for a pick to be accepted; any other result
	 * leaves the screen unchanged.
	 */
	private static final int JML_FOUND = 462;
	/**
	 * Request code used when starting the directory finder.
	 */
	private static final int OPEN_DIRECTORY = 365;
	private static final String AML_SUFFIX = ".aml";
	private static final String JML_SUFFIX = ".jml";
	private String JmlName;
	TextView jmlPathET;
	List<Card> myCards;
	List<Category> myCategories;
	LinearLayout importLinearLayout, progressLinearLayout;
	private String sdCardState;
	/**
	 * Path array from the finder: index 0 is shown to the user, index 1 is the parent directory
	 * and index 2 is the file name.
	 */
	private String[] jmlPath;
	private String JmlParentPath;
	
	/**
	 * Intent extra keys; jmlDirectory is also the key under which the directory finder returns the
	 * path array.
	 */
	private static final String jmlDirectory = "jmlDirectory";
	private static final String amlRName = "amlRealName";
	private static final String amlT = "amlType";
	private static final String isAmlFile = "isItAmlFile";
	public static final String LOGTAG = "AMEMORIZE";
	/**
	 * Database name passed to CourseDataSource when looking up existing courses.
	 */
	public static final String ROOT_DATA_BASE = "root";
	private String amlFileName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.aml_jml_reader_activity);
	        setInitialView();
	        
	}

	
	/**
	 * Runs checkExternalStorage first so that sdCardState holds the status text shown below. The
	 * import controls stay invisible until a file is picked.
	 */
	private void setInitialView() {
		 checkExternalStorage();
		 TextView sdCardStateTV = (TextView) findViewById(R.id.jml_sdcard_state);
		 sdCardStateTV.setTypeface(FontHelper.getRobotoRegular(this));
		 sdCardStateTV.setText(sdCardState);
		 TextView jmlFormatAmlTV  = (TextView) findViewById(R.id.jml_format_aml);
		 jmlFormatAmlTV.setTypeface(FontHelper.getRobotoBlack(this));
		 TextView jmlFormatJmlTV  = (TextView) findViewById(R.id.jml_format_jml);
		 jmlFormatJmlTV.setTypeface(FontHelper.getRobotoBlack(this));
		 TextView jmlTitleTV = (TextView) findViewById(R.id.jml_directory_title);
		 jmlTitleTV.setTypeface(FontHelper.getRobotoRegular(this));
		 Button openButton = (Button) findViewById(R.id.jml_open_button);
		 openButton.setTypeface(FontHelper.getRobotoCondensed(this));
		 importLinearLayout = (LinearLayout) findViewById(R.id.import_linear_layout);
		 importLinearLayout.setVisibility(LinearLayout.INVISIBLE);
		 jmlPathET	= (TextView) findViewById(R.id.jml_directory_text_view);
		 Button importButton = (Button) findViewById(R.id.jml_import_button);
		 importButton.setTypeface(FontHelper.getRobotoCondensed(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent jmlIntent) {
		// Only OPEN_DIRECTORY is handled, and a pick counts only when the result code is
		// JML_FOUND, so a cancelled finder keeps the import controls hidden.
		switch (requestCode) {
		case (OPEN_DIRECTORY) : {
			if (resultCode == JML_FOUND) {
				// The array needs at least three entries; indexes 1 and 2 feed importAMLJML.
				this.setJmlPath(jmlIntent.getStringArrayExtra(jmlDirectory));
				this.setJmlParentPath(this.getJmlPath()[1]);
				this.setJmlName(this.getJmlPath()[2]);
				importLinearLayout.setVisibility(LinearLayout.VISIBLE);
				jmlPathET.setText(this.getJmlPath()[0]);
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, jmlIntent);
	}
	
	/**
	 * Decides from the stored JML name, not from fileName; both callers here pass getJmlName(), so
	 * the result is the same. Matching is case-sensitive, so "COURSE.AML" falls to the .jml branch
	 * of importAMLJML.
	 */
	public boolean isItAmlFormat (String fileName) {
		boolean amlFile;
		if (this.getJmlName().endsWith(AML_SUFFIX)) {
			amlFile = true;
		}
		else amlFile = false;
		return amlFile;
	}
	
	/**
	 * Requires a file picked through onActivityResult; while the JML name is still null,
	 * isItAmlFormat throws NullPointerException.
	 */
	public void importAMLJML(View view) throws XmlPullParserException, IOException, ParseException {
		Intent importIntent;
		if (this.isItAmlFormat(this.getJmlName())) {
			this.setAmlFileName(this.getJmlName());
			ZipHelper zipFile = new ZipHelper();
			// The .aml is copied as a zip in its parent directory. Every exit from this branch
			// that does not start AmlJmlImportActivity deletes that copy.
			String zipPath = zipFile.convertToZip(this.getJmlParentPath(), this.getAmlFileName());
			List<String> zipNameType;
			try {
				zipNameType = zipFile.findingNameTypeOfAmlFile(zipPath);
			} catch (IOException e) {
				// A damaged file is no zip: its copy is deleted and this screen stays open.
				zipFile.deleteZip(new File(zipPath));
				Toast toast = Toast.makeText(getApplicationContext(), AmlJmlImportActivity.IMPORT_FAILED, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			String amlRealName = null, amlType = null;
			// The course name and type come from entry names, so an entry "Spanish.name" gives
			// amlRealName "Spanish". replace removes every ".name", not only the last one. A
			// missing entry leaves its value null, and a later entry of the same kind overwrites
			// an earlier one.
			for (int i=0; i < zipNameType.size(); i++) {
				if (zipNameType.get(i).endsWith(".name")) {
					amlRealName = zipNameType.get(i).replace(".name", "");
				}
				else if (zipNameType.get(i).endsWith(".type")) {
					amlType = zipNameType.get(i).replace(".type", "");
				}
			}
			boolean isThereCourseWithThisName = this.isThereAnyCourseWithThisName(amlRealName);
			if (!isThereCourseWithThisName) {
				//move to view which you select source of your course!
				importIntent = new Intent (AmlJmlReaderActivity.this, AmlJmlImportActivity.class);
				importIntent.putExtra(jmlDirectory, this.getJmlPath());
				importIntent.putExtra(amlRName, amlRealName);
				importIntent.putExtra(amlT, amlType);
				importIntent.putExtra(isAmlFile, true);
				startActivity(importIntent);
				finish();
			}
			else {
				// delete zip path
				zipFile.deleteZip(new File(zipPath));
			}
		}
		else {
			// replace removes every ".jml", so "a.jml.jml" is checked as "a".
			boolean isThereCourseWithThisName = this.isThereAnyCourseWithThisName(this.getJmlName().replace(JML_SUFFIX, ""));
			if (!isThereCourseWithThisName) {
				//move to view which you select source of your course!
				importIntent = new Intent (AmlJmlReaderActivity.this, AmlJmlImportActivity.class);
				importIntent.putExtra(jmlDirectory, this.getJmlPath());
				importIntent.putExtra(isAmlFile, false);
				startActivity(importIntent);
				finish();
			}
		}
	}
	
	/**
	 * The comparison is exact and case-sensitive. On the first match a toast asks the user to
	 * rename the file for .jml or to remove the course for .aml, and the loop stops there. The
	 * datasource is opened and closed within this call.
	 */
	public boolean isThereAnyCourseWithThisName(String courseName) throws ParseException {
		boolean isCourse = false;
		int duration = Toast.LENGTH_SHORT;
	    Context context = getApplicationContext();
		CharSequence textCH = null;
		CourseDataSource datasource = new CourseDataSource (AmlJmlReaderActivity.this, ROOT_DATA_BASE);
		datasource.open();
		List<Category> myCategories = datasource.findAllCourses();
		if (myCategories.size() != 0) {
			for (Category category : myCategories) {
				if (category.getCategoryName().equals(courseName)) {
					textCH = "A course with this name:\n"+courseName+"\nalready exist!\nPlease change name of your jml file!";
					if (this.isItAmlFormat(this.getJmlName())) {
						textCH = "A course with this name:\n"+courseName+"\nalready exist!" +
								"\nRemove this course and try again!";
					}
					isCourse = true;
					Toast toast = Toast.makeText(context, textCH, duration);
			  		 toast.setGravity(Gravity.CENTER, 0, 0);
			  		 toast.show();
			  		break;
				}
				
			}
		}
		datasource.close();
		return isCourse;
	}
	
	/**
	 * Read-only storage counts as unavailable here, and the toast then shows the status text that
	 * checkExternalStorage just set.
	 */
	public void openDirectory (View view) {
		 boolean mExternalStorageAvailable = checkExternalStorage();
		 if (mExternalStorageAvailable) {
				Intent openDirActivity = new Intent (AmlJmlReaderActivity.this, AmlJmlDirectoryFinderActivity.class);
				startActivityForResult(openDirActivity, OPEN_DIRECTORY);
		 }
		 else {
			 int duration = Toast.LENGTH_LONG;
			  Toast toast = Toast.makeText(getApplicationContext(), sdCardState, duration);
			  toast.setGravity(Gravity.CENTER, 0, 0);
			  toast.show();
		 }
	}
	
	public String[] getJmlPath() {
		return jmlPath;
	}


	public void setJmlPath(String[] jmlPath) {
		this.jmlPath = jmlPath;
	}


	public String getJmlParentPath() {
		return JmlParentPath;
	}


	public void setJmlParentPath(String jmlParentPath) {
		JmlParentPath = jmlParentPath;
	}


	public String getJmlName() {
		return JmlName;
	}


	public void setJmlName(String jmlName) {
		JmlName = jmlName;
	}


	/**
	 * Only MEDIA_MOUNTED returns true. Each branch also sets sdCardState, which setInitialView and
	 * openDirectory display.
	 */
	public boolean checkExternalStorage() {
		boolean externalStorage;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
			sdCardState = getResources().getString(R.string.jml_sdcard_state_available);
			externalStorage = true;
		} 
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
			sdCardState = getResources().getString(R.string.jml_sdcard_state_read_only);
			externalStorage = false;
		} 
		else { // Something else is wrong. It may be one of many other states, but
		    // all we need to know is we can neither read nor write
			sdCardState = getResources().getString(R.string.jml_sdcard_state_unavailable);
			externalStorage = false;
		}
		return externalStorage;
	}


	public String getAmlFileName() {
		return amlFileName;
	}


	public void setAmlFileName(String amlFileName) {
		this.amlFileName = amlFileName;
	}

}
