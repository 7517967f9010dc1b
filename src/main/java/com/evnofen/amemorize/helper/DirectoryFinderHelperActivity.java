/*
 * Lets the user browse folders on external storage and hand the chosen path back to the calling
 * activity. onCreate starts at the external storage root, and refreshAdapter fills the list.
 * Tapping a row moves into that folder. Back climbs to the parent while the path stays under the
 * storage root. Open finishes with result code JML_FOUND and a string array in the result intent.
 * Each handler keeps myFile, myFileList and currentDirectory in step, and only non-hidden
 * directories are ever listed.
 */
package com.evnofen.amemorize.helper;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnofen.amemorize.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryFinderHelperActivity extends ListActivity {

	public static final String LOGTAG = "AMEMORIZE";

	TextView directoryView;
	ImageView check;
	int checkJml = 0;

	// Activity result code
	private static final int JML_FOUND = 462;

	/**
	 * Extra key for the path array on the result intent; the caller must read the same key.
	 */
	private static final String jmlDirectory = "jmlDirectory";

	/**
	 * The folder whose subfolders are shown; every navigation step replaces it.
	 */
	private File myFile;
	/**
	 * Names of the listed subfolders relative to myFile. The adapter is built over this same list
	 * object, so a ListView position indexes it directly.
	 */
	private List<String> myFileList;
	
	/**
	 * Absolute path shown in the header and returned by openDirectory.
	 */
	private String currentDirectory;

	private String currentJmlName;

	private String currentParentDirectory;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Go fullscreen.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.choose_jml_file);

		// The list must exist before refreshAdapter appends to it.
		setMyFileList(new ArrayList<String>());
		// Initialize the current directory.
		currentDirectory = Environment.getExternalStorageDirectory().toString();
		setMyFile(new File(currentDirectory));

		refreshAdapter();

	}

	private void refreshAdapter() {
		
		// Start once at the external storage directory. An unreadable one lists nothing.
		File[] newList = getMyFile().listFiles();
		// check counts every entry, including files and hidden folders. With 150 entries in the
		// root, only the first 100 are examined, even if few of them are folders.
		int check = 0;
		for (int i = 0; newList != null && i < newList.length; i++) {
			// Only non-hidden folders are shown to users
			if (newList[i].isFile() == false
					&& newList[i].getName().startsWith(".") == false) {
				getMyFileList().add(newList[i].getName());
			}
			check++;
			if (check == 100) {
				break;
			}
		}
		// Must run before any click or Back press, because directoryView is only assigned here.
		setInitialInf();
		setListAdapter(new MyAdapter(this, R.layout.directory_list_view,
				R.id.card_list_row_frontside, getMyFileList()));
	}

	private void setInitialInf() {

		directoryView = (TextView) findViewById(R.id.jml_dialoge_current_directory);
		directoryView.setTypeface(FontHelper
				.getRobotoRegular(DirectoryFinderHelperActivity.this));
		directoryView.setText(currentDirectory);

		Button cancelButton = (Button) findViewById(R.id.jml_cancel_directory);
		cancelButton.setTypeface(FontHelper
				.getRobotoBold(DirectoryFinderHelperActivity.this));

		Button openButton = (Button) findViewById(R.id.jml_open_directory_button);
		openButton.setTypeface(FontHelper
				.getRobotoBold(DirectoryFinderHelperActivity.this));

	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The name is resolved against the folder currently shown, giving the child's full path.
		File tempFile = new File(getMyFile(), getMyFileList().get(position));
		currentDirectory = tempFile.getAbsolutePath();
		if (tempFile.isFile() == false) {
			setMyFile(new File(getMyFile(), getMyFileList().get(position)));
			File[] list = getMyFile().listFiles();
			// The shared list is cleared in place before refilling, so stale names from the
			// previous folder cannot remain.
			getMyFileList().clear();
			int check = 0;
			// check is incremented before the body runs, so at most 99 entries are examined here,
			// one fewer than on the first fill. A folder that cannot be read lists nothing.
			for (int i = 0; list != null && i < list.length && ++check != 100; i++) {
				if (list[i].isFile() == false
						&& list[i].getName().startsWith(".") == false) {
					getMyFileList().add((list[i].getName()));
				}
			}

			setListAdapter(new MyAdapter(this, R.layout.directory_list_view,
					R.id.card_list_row_frontside, getMyFileList()));

		}

		// Runs for both branches, so the header always shows the tapped path.
		directoryView.setText(currentDirectory);

	}

	public void cancelDirectory(View view) {
		// No result is set, so the caller receives RESULT_CANCELED, the Activity default.
		finish();
	}

	public void onBackPressed() {
		// The list only moves up while the parent path contains the external storage directory,
		// where browsing started. Otherwise the press closes the activity as Cancel does.
		String parent = getMyFile().getParent();
		// This is a substring test. With a root of /sdcard, leaving /sdcard/Music gives the parent
		// /sdcard, which matches, so the list moves up. At /sdcard the parent is /, which does not
		// match, so the activity closes.
		if (parent.contains(Environment.getExternalStorageDirectory().toString())) {
			currentDirectory = parent;
			directoryView.setText(currentDirectory);
			setMyFile(new File(parent));
			File[] list = getMyFile().listFiles();
			getMyFileList().clear();
			// Unlike the other two fills, this one has no entry cap.
			for (int i = 0; list != null && i < list.length; i++) {
				if (list[i].isFile() == false
						&& list[i].getName().startsWith(".") == false) {
					getMyFileList().add((list[i].getName()));
				}
			}
			setListAdapter(new MyAdapter(this, R.layout.directory_list_view,
					R.id.card_list_row_frontside, getMyFileList()));

		} else {
			super.onBackPressed();
		}

	}

	public void openDirectory(View view) {
		Intent intent = new Intent();

		// Add the data.
		String[] myData = { currentDirectory, currentParentDirectory,
				currentJmlName };

		intent.putExtra(jmlDirectory, myData);

		// Set the data and finish with the JML_FOUND result.
		setResult(JML_FOUND, intent);
		finish();

	}

	private class MyAdapter extends ArrayAdapter<String> {

		List<String> myList;

		public MyAdapter(Context context, int resource, int textViewResourceId,
				List<String> objects) {
			super(context, resource, textViewResourceId, objects);
			myList = objects;
		}

		/**
		 * Each call inflates a fresh row instead of reusing convertView. Every row is labelled
		 * Folder, which holds because only directories are ever added.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View listItemView = inflater.inflate(R.layout.directory_list_view,
					parent, false);

			TextView fileName = (TextView) listItemView
					.findViewById(R.id.card_list_row_frontside);
			fileName.setTypeface(FontHelper.getRobotoMedium(parent.getContext()));

			CharSequence chSFN = myList.get(position);
			fileName.setText(chSFN);

			TextView fileType = (TextView) listItemView
					.findViewById(R.id.card_state_tv);
			fileType.setTypeface(FontHelper.getRobotoRegular(parent.getContext()));

			ImageView fileIc = (ImageView) listItemView
					.findViewById(R.id.card_state_im);
			// INVISIBLE hides the icon but keeps its space, so the row layout does not shift.
			fileIc.setVisibility(View.INVISIBLE);
			CharSequence chSFT = "Folder";
			fileType.setText(chSFT);

			return listItemView;
		}

	}

	public File getMyFile() {
		return myFile;
	}

	public void setMyFile(File myFile) {
		this.myFile = myFile;
	}

	public List<String> getMyFileList() {
		return myFileList;
	}

	public void setMyFileList(List<String> myFileList) {
		this.myFileList = myFileList;
	}

}
