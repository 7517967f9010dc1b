/*
 * Lets the user browse external storage, starting at its root, and pick one .aml or .jml file to
 * hand back to the caller. Each listing keeps folders and files with those suffixes, leaving out
 * names that start with a dot. myFile is the folder being shown, and myFileList is the single list
 * object that every MyAdapter is built on. Tapping a folder descends into it, tapping a file marks
 * its row and remembers its full path, parent and name, and the back key climbs up until the
 * storage root. Open returns the remembered file as the activity result, while Cancel just closes.
 */
package com.evnofen.amemorize.amljmlreader;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnofen.amemorize.R;
import com.evnofen.amemorize.helper.FontHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AmlJmlDirectoryFinderActivity extends ListActivity{
	
	/**
	 * check is the row image marking the chosen file; checkJml is 1 while such a mark is showing
	 * and 0 otherwise.
	 */
	ImageView check;
	/**
	 * Holds either the folder being shown or, after a file is tapped, that file's full path;
	 * openDirectory decides which by the suffix.
	 */
	private String currentDirectory;
	private String currentParentDirectory;
	private String currentJmlName;
	int checkJml = 0;
	public static final String LOGTAG = "AMEMORIZE";
	/**
	 * Extra key under which openDirectory returns its three strings.
	 */
	private static final String jmlDirectory = "jmlDirectory";
	private File myFile;
	private List<String> myFileList;
	/**
	 * Result code handed to setResult when a file is chosen, so a caller has to compare against
	 * this value.
	 */
	private static final int JML_FOUND = 462;
	private static final String JML_SUFFIX = ".jml";
	private static final String AML_SUFFIX = ".aml";
	TextView directoryView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.choose_jml_file);
		// The list has to exist before refreshAdapter fills it.
		setMyFileList(new ArrayList<String>());
	    currentDirectory = Environment.getExternalStorageDirectory().toString();
	    setMyFile(new File(currentDirectory));
		// refreshAdapter also runs setInitialInf, which assigns directoryView; onListItemClick and
		// onBackPressed both write to it, so this call has to happen in onCreate.
		refreshAdapter();
	}

	private void refreshAdapter() {
		// An unreadable start folder lists nothing.
		File[] newList = getMyFile().listFiles();
		// check counts every entry examined, kept or not, so a start folder of 1500 entries only
		// has its first 1000 looked at.
		int check = 0;
	    for(int i = 0; newList != null && i < newList.length; i++) {
	        check++;
	        // list folders and .jml/.aml files, skipping hidden entries
	        if (!newList[i].isFile() && !newList[i].getName().startsWith(".")
	        		|| newList[i].getName().endsWith(JML_SUFFIX) && !newList[i].getName().startsWith(".")
	        		|| newList[i].getName().endsWith(AML_SUFFIX) && !newList[i].getName().startsWith("."))
	            getMyFileList().add(newList[i].getName());
	        if (check == 1000)
	        	break;
	    }
		setInitialInf();	    
	    setListAdapter(new MyAdapter(this, R.layout.directory_list_view, R.id.card_list_row_frontside, getMyFileList()));
	}

	private void setInitialInf(){
		directoryView = (TextView)findViewById(R.id.jml_dialoge_current_directory);
		directoryView.setTypeface(FontHelper.getRobotoRegular(this));
	    directoryView.setText(currentDirectory);
	    Button cancelButton = (Button)findViewById(R.id.jml_cancel_directory);
		cancelButton.setTypeface(FontHelper.getRobotoBold(this));
		Button openButton = (Button)findViewById(R.id.jml_open_directory_button);
		openButton.setTypeface(FontHelper.getRobotoBold(this));
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// position indexes myFileList, which matches the rows because the adapter reads the same
		// list.
		File tempFile = new File(getMyFile(), getMyFileList().get(position));
	    currentDirectory = tempFile.getAbsolutePath();
	    if (currentDirectory.endsWith(JML_SUFFIX) || currentDirectory.endsWith(AML_SUFFIX)){
	    	// Only one file stays marked: the earlier mark is hidden before the tapped row's image
	    	// is shown and remembered.
	    	if (checkJml == 1){
	    		check.setVisibility(View.INVISIBLE);
	    		checkJml--;
	    	}
	    	// Set only here, so openDirectory returns the parent and name of the item last tapped
	    	// with a matching suffix.
	    	currentParentDirectory = tempFile.getParent();
	    	currentJmlName = tempFile.getName();
	    	// The toast starts with the aml text and is replaced when the name ends with .jml.
	    	Toast toast = Toast.makeText(getApplicationContext(), 
		    		"It is an aml file.", Toast.LENGTH_SHORT);
	    	if (currentDirectory.endsWith(JML_SUFFIX))
	    			toast = Toast.makeText(getApplicationContext(), 
		    		"It is a jml file.", Toast.LENGTH_SHORT);
	    	toast.setGravity(Gravity.CENTER, 0, 0);
	    	toast.show();
	    	// v is the tapped row; its check image starts hidden because MyAdapter hides it on
	    	// every row it builds.
	    	ImageView imageNew = (ImageView)v.findViewById(R.id.card_state_im);
	    	imageNew.setVisibility(View.VISIBLE);
	    	check = imageNew;
	    	checkJml++;
	    }
	    // Tapping a folder descends into it. The old adapter shares this list object, so clear()
	    // empties its data before the new adapter is set. A folder that cannot be read lists nothing.
	    if(!tempFile.isFile()){
	    	setMyFile(new File(getMyFile(), getMyFileList().get(position)));
		    File[] list = getMyFile().listFiles();
		    getMyFileList().clear();
		    for(int i = 0; list != null && i < list.length; i++) {
		        if (!list[i].isFile() && !list[i].getName().startsWith(".")
		        		|| list[i].getName().endsWith(JML_SUFFIX) && !list[i].getName().startsWith(".")
		        		|| list[i].getName().endsWith(AML_SUFFIX) && !list[i].getName().startsWith("."))
		            getMyFileList().add(list[i].getName());
		    }
	    setListAdapter(new MyAdapter(this, R.layout.directory_list_view, R.id.card_list_row_frontside, getMyFileList()));   
	    }		
	    // Shows the tapped file's path or the newly entered folder.
	    directoryView.setText(currentDirectory);
	}

	public void cancelDirectory(View view) {
		finish();
	}
	
	public void onBackPressed() {
		// For example, with storage at /storage/emulated/0, back from /storage/emulated/0/Docs
		// lists /storage/emulated/0, while back from /storage/emulated/0 finds the parent
		// /storage/emulated, which lacks that path, and closes.
		String parent = getMyFile().getParent();
		// Going up is allowed only while the parent path contains the external storage directory,
		// where browsing started. Otherwise the back press closes the activity as Cancel does.
		if (parent.contains(Environment.getExternalStorageDirectory().toString())){
			currentDirectory = parent;
			directoryView.setText(currentDirectory);
			setMyFile(new File(parent));
			File[] list = getMyFile().listFiles();
		    getMyFileList().clear();
			for (int i = 0; list != null && i < list.length; i++){
			    if (!list[i].isFile() && !list[i].getName().startsWith(".")
			    		|| list[i].getName().endsWith(JML_SUFFIX) && !list[i].getName().startsWith(".")
			    		|| list[i].getName().endsWith(AML_SUFFIX) && !list[i].getName().startsWith("."))
			        getMyFileList().add(list[i].getName());
			}
		    setListAdapter(new MyAdapter(this, R.layout.directory_list_view, R.id.card_list_row_frontside, getMyFileList()));   
		}else
			super.onBackPressed();
	}
	
	public void openDirectory(View view) {
		// currentDirectory ends with a suffix only after an item with that suffix was tapped, so a
		// folder path fails here and the user is asked to choose again.
		if (!currentDirectory.endsWith(JML_SUFFIX) && !currentDirectory.endsWith(AML_SUFFIX)){
			Toast toast = Toast.makeText(getApplicationContext(), 
		    		"It is not an aml or jml file.\nPlease choose correct file.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			Intent intent = new Intent();
			// The array holds, in this order, the full path, the parent folder and the file name.
			String[] myData = {currentDirectory, currentParentDirectory, currentJmlName};
			intent.putExtra(jmlDirectory, myData);
			setResult(JML_FOUND, intent);
			finish();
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
	
	// a private class to override to get view method to view our own list view 
	private class MyAdapter extends ArrayAdapter<String>{
		
		/**
		 * The same list object given to the superclass, read directly in getView.
		 */
		List<String> myList;

		public MyAdapter(Context context, int resource, int textViewResourceId,
				List<String> objects) {
			super(context, resource, textViewResourceId, objects);
			myList = objects;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {			
			// A new row is inflated on every call and convertView is never reused, so each row is
			// drawn with its check image hidden.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listItemView = inflater.inflate(R.layout.directory_list_view, parent, false);
            ImageView imFileType = (ImageView) listItemView.findViewById(R.id.deck_title_image);
			TextView fileName = (TextView) listItemView.findViewById(R.id.card_list_row_frontside);
			fileName.setTypeface(FontHelper.getRobotoMedium(parent.getContext()));
			CharSequence chSFN = myList.get(position);
			fileName.setText(chSFN);
			TextView fileType = (TextView) listItemView.findViewById(R.id.card_state_tv);
			fileType.setTypeface(FontHelper.getRobotoRegular(parent.getContext()));
			ImageView imageNew = (ImageView)listItemView.findViewById(R.id.card_state_im);
	    	imageNew.setVisibility(View.INVISIBLE);
			// Every entry is labelled Folder unless its name ends with .aml or .jml, and those two
			// also get their own icon.
			CharSequence chSFT = "Folder";
			fileType.setText(chSFT );
			if (myList.get(position).endsWith(AML_SUFFIX)){
				imFileType.setImageResource(R.drawable.database);
				chSFT = ".aml File";
				fileType.setText(chSFT );
			}else if (myList.get(position).endsWith(JML_SUFFIX)){
				imFileType.setImageResource(R.drawable.promotion);
				chSFT = ".jml File";
				fileType.setText(chSFT);
			}
			return listItemView;
		}
		
	}
	
}
