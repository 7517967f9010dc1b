/*
 * Shows the settings screen for the audio pack directory and for the ten delays of the custom
 * review style, all kept in the default shared preferences. onCreate sets the layout, and then
 * getInitialInf finds the views, sets their fonts, shows the stored directory or an SD card
 * message, and fills the delay labels through getPreferences. The buttons open the directory
 * finder or the custom delay editor for a result, or write the default delays back. After a result
 * returns or a reset, getInitialInf runs again to refresh the text. The SD card check must run
 * before the state message is read, because that check is what sets the message.
 */
package com.evnofen.amemorize.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.evnofen.amemorize.R;
import com.evnofen.amemorize.helper.DirectoryFinderHelperActivity;
import com.evnofen.amemorize.helper.FontHelper;

public class SettingsActivity extends Activity {
	
	public static final String LOGTAG = "AMEMORIZE";
	
	/**
	 * These are request codes for startActivityForResult. The custom delay screen returns 637 as
	 * its result code, which differs from RESULT_CANCELED, so onActivityResult's refresh runs when
	 * it closes.
	 */
	private static final int SET_CUSTOM = 637;
	private static final int OPEN_DIRECTORY = 365;
	/**
	 * Preference key under which the chosen audio directory path is saved.
	 */
	private static final String AUDIO_DIRECTORY = "AudioDir";

	TextView setAudioDir;
	private String sdCardState;

	private SharedPreferences generalSettings;
	private SharedPreferences audioDirectory;
	
	/**
	 * Paths last returned by the directory finder; only index 0 is saved to preferences.
	 */
	private String [] jmlPath;
	/**
	 * Extra key under which the directory finder returns its chosen paths as a string array.
	 */
	private static final String jmlDirectory = "jmlDirectory";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
    	// The layout must be set before getInitialInf, because findViewById only finds views in
    	// the content view.
    	setContentView(R.layout.settings);

    	getInitialInf();
    }
    
    @SuppressLint("CommitPrefEdits")
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	// A cancelled result leaves the preferences and labels untouched.
    	if (resultCode != RESULT_CANCELED){
    		switch (requestCode){
    			case OPEN_DIRECTORY:
    				// Only the first returned path is saved, so the array must hold at least one
    				// element.
    				setJmlPath(data.getStringArrayExtra(jmlDirectory));
    				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    				editor.putString(AUDIO_DIRECTORY, getJmlPath()[0]);
    		    	// commit writes synchronously, so the getInitialInf call that follows reads
    		    	// the new directory.
    		    	editor.commit();
    				getInitialInf();
    			case SET_CUSTOM:
    				getInitialInf();
    		}
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
	
	private int dal0, dal1, dal2, dal3, dal4, dal5, dal6, dal7, dal8, dal9;
	/**
	 * Prefix for each delay label, so level 3 with delay 16 reads "Delay after level 3: 16".
	 */
	private static final String DALX = "Delay after level ";
	/**
	 * Preference keys for the ten delays, one per level; their values are stored as strings.
	 */
	private static final String DAL0 = "delay_after_level_0";
	private static final String DAL1 = "delay_after_level_1";
	private static final String DAL2 = "delay_after_level_2";
	private static final String DAL3 = "delay_after_level_3";
	private static final String DAL4 = "delay_after_level_4";
	private static final String DAL5 = "delay_after_level_5";
	private static final String DAL6 = "delay_after_level_6";
	private static final String DAL7 = "delay_after_level_7";
	private static final String DAL8 = "delay_after_level_8";
	private static final String DAL9 = "delay_after_level_9";
	
	/**
	 * Delays read from preferences, indexed by level 0 to 9; getPreferences fills them and
	 * getInitialInf shows them.
	 */
	int[] customReviewStyle = new int[10];
	
	TextView setCustomDAL0, setCustomDAL1, setCustomDAL2, setCustomDAL3, setCustomDAL4, setCustomDAL5,
	         setCustomDAL6, setCustomDAL7, setCustomDAL8, setCustomDAL9;
    
	/**
	 * Each dalN starts at (N+1) squared; for example, dal3 = 4 * 4 = 16. These are the same
	 * numbers that getPreferences and resetToDefault use as defaults.
	 */
	public SettingsActivity(){
		super();
		dal0 = 1;
		dal1 = 4;
		dal2 = 9;
		dal3 = 16;
		dal4 = 25;
		dal5 = 36;
		dal6 = 49;
		dal7 = 64;
		dal8 = 81;
		dal9 = 100;
	}
	
    /**
     * Runs on create and again after each result or reset. Each time it looks up every view afresh
     * and rewrites its text, so the screen reflects the current preferences.
     */
    private void getInitialInf() {
    	TextView setAudioPackDir = (TextView)findViewById(R.id.set_audio_pack_directory);
    	setAudioPackDir.setTypeface(FontHelper.getRobotoBoldCondensed(this));
    	
    	TextView setAudioDescp = (TextView)findViewById(R.id.set_audio_pack_descp);
    	setAudioDescp.setTypeface(FontHelper.getRobotoRegular(this));
    	
    	TextView setAudioDirTitle = (TextView)findViewById(R.id.set_audio_dir_title);
    	setAudioDirTitle.setTypeface(FontHelper.getRobotoMedium(this));
    	
    	setAudioDir = (TextView)findViewById(R.id.set_audio_dir);
    	setAudioDir.setTypeface(FontHelper.getRobotoRegular(this));
    	// When storage is missing, checkExternalStorage stores the unavailable message in
    	// sdCardState, and the next line shows it in place of the directory.
    	if (! checkExternalStorage()){
    		setAudioDir.setText(getSdCardState());
    	}
    	else{
    		setAudioDir.setText(getAudioDir());
    	}
    	
    	TextView setCustomReviewStyleTitle = (TextView)findViewById(R.id.set_custom_review_style);
    	setCustomReviewStyleTitle.setTypeface(FontHelper.getRobotoBoldCondensed(this));
    	
    	TextView setCustomReviewStyleDescp = (TextView)findViewById(R.id.set_custom_description);
    	setCustomReviewStyleDescp.setTypeface(FontHelper.getRobotoRegular(this));
    	
    	Button resetButton = (Button)findViewById(R.id.set_custom_reset);
    	resetButton.setTypeface(FontHelper.getRobotoBlack(this));
    	
    	setCustomDAL0 = (TextView)findViewById(R.id.set_dal0);
    	setCustomDAL0.setTypeface(FontHelper.getRobotoRegular(this));
    	setCustomDAL1 = (TextView)findViewById(R.id.set_dal1);
    	setCustomDAL1.setTypeface(FontHelper.getRobotoRegular(this));
    	setCustomDAL2 = (TextView)findViewById(R.id.set_dal2);
    	setCustomDAL2.setTypeface(FontHelper.getRobotoRegular(this));
    	setCustomDAL3 = (TextView)findViewById(R.id.set_dal3);
    	setCustomDAL3.setTypeface(FontHelper.getRobotoRegular(this));
    	setCustomDAL4 = (TextView)findViewById(R.id.set_dal4);
    	setCustomDAL4.setTypeface(FontHelper.getRobotoRegular(this));
    	setCustomDAL5 = (TextView)findViewById(R.id.set_dal5);
    	setCustomDAL5.setTypeface(FontHelper.getRobotoRegular(this));
    	setCustomDAL6 = (TextView)findViewById(R.id.set_dal6);
    	setCustomDAL6.setTypeface(FontHelper.getRobotoRegular(this));
    	setCustomDAL7 = (TextView)findViewById(R.id.set_dal7);
    	setCustomDAL7.setTypeface(FontHelper.getRobotoRegular(this));
    	setCustomDAL8 = (TextView)findViewById(R.id.set_dal8);
    	setCustomDAL8.setTypeface(FontHelper.getRobotoRegular(this));
    	setCustomDAL9 = (TextView)findViewById(R.id.set_dal9);
    	setCustomDAL9.setTypeface(FontHelper.getRobotoRegular(this));
    	
    	// Loads customReviewStyle before the labels below read from it.
    	this.getPreferences();
    	setCustomDAL0.setText(DALX + "0: " + customReviewStyle[0]);
    	setCustomDAL1.setText(DALX + "1: " + customReviewStyle[1]);
    	setCustomDAL2.setText(DALX + "2: " + customReviewStyle[2]);
    	setCustomDAL3.setText(DALX + "3: " + customReviewStyle[3]);
    	setCustomDAL4.setText(DALX + "4: " + customReviewStyle[4]);
    	setCustomDAL5.setText(DALX + "5: " + customReviewStyle[5]);
    	setCustomDAL6.setText(DALX + "6: " + customReviewStyle[6]);
    	setCustomDAL7.setText(DALX + "7: " + customReviewStyle[7]);
    	setCustomDAL8.setText(DALX + "8: " + customReviewStyle[8]);
    	setCustomDAL9.setText(DALX + "9: " + customReviewStyle[9]);
    }
    
    /**
     * Gets the audio directory chosen by the user.
     * 
     * @return A string corresponding to the audio directory path, or "/mnt/sdcard" if none is stored.
     * @throws ClassCastException if the stored preference is not a string
     */
    private String getAudioDir() throws ClassCastException {
    	this.audioDirectory = PreferenceManager.getDefaultSharedPreferences(this);
    	return this.audioDirectory.getString(AUDIO_DIRECTORY, "/mnt/sdcard");
    }

    /**
     * Loads the custom review style delays from the default shared preferences.
     * 
     * @throws ClassCastException if a stored preference is not a string
     */
    private void getPreferences() throws ClassCastException {
    	generalSettings = PreferenceManager.getDefaultSharedPreferences(this);
    	// Each value is stored as text and parsed with Integer.parseInt, so a non-numeric stored
    	// value throws NumberFormatException. A missing key falls back to its square default; for
    	// example, DAL3 yields "16" and then 16.
    	customReviewStyle[0] = Integer.parseInt(generalSettings.getString(DAL0, "1"));
    	customReviewStyle[1] = Integer.parseInt(generalSettings.getString(DAL1, "4"));
    	customReviewStyle[2] = Integer.parseInt(generalSettings.getString(DAL2, "9"));
    	customReviewStyle[3] = Integer.parseInt(generalSettings.getString(DAL3, "16"));
    	customReviewStyle[4] = Integer.parseInt(generalSettings.getString(DAL4, "25"));
    	customReviewStyle[5] = Integer.parseInt(generalSettings.getString(DAL5, "36"));
    	customReviewStyle[6] = Integer.parseInt(generalSettings.getString(DAL6, "49"));
    	customReviewStyle[7] = Integer.parseInt(generalSettings.getString(DAL7, "64"));
    	customReviewStyle[8] = Integer.parseInt(generalSettings.getString(DAL8, "81"));
    	customReviewStyle[9] = Integer.parseInt(generalSettings.getString(DAL9, "100"));
    }
    
    /**
     * Sets the values for custom squared review style settings to default ones.
     */
    @SuppressLint("CommitPrefEdits")
	public void resetToDefault(View view){
    	// generalSettings is assigned in getPreferences, which getInitialInf already ran during
    	// onCreate, so it is set by the time this button handler fires.
    	SharedPreferences.Editor editor = generalSettings.edit();
    	editor.putString(DAL0, "1");
    	editor.putString(DAL1, "4");
    	editor.putString(DAL2, "9");
    	editor.putString(DAL3, "16");
    	editor.putString(DAL4, "25");
    	editor.putString(DAL5, "36");
    	editor.putString(DAL6, "49");
    	editor.putString(DAL7, "64");
    	editor.putString(DAL8, "81");
    	editor.putString(DAL9, "100");
    	editor.commit();
    	// Reloads the delays so the labels show the restored defaults.
    	this.getInitialInf();
    }
    
    /**
     * Opens the custom review style settings screen.
     */
    public void goToCustomPref(View view){		
        Intent settingsIntent = new Intent(this, SettingsCustomReviewStyleActivity.class);
        // On return, onActivityResult receives SET_CUSTOM and refreshes the labels with the edited
        // delays.
        startActivityForResult(settingsIntent, SET_CUSTOM);
    }
    
    /**
     * Opens the directory finder if the SD card is available.
     */
    public void goToFindDirectory(View view){
    	// When storage is unavailable, the button does nothing.
    	if (checkExternalStorage()){
	    	Intent openDirActivity = new Intent(SettingsActivity.this, DirectoryFinderHelperActivity.class);
			startActivityForResult(openDirActivity, OPEN_DIRECTORY);
    	}
    }

    /**
     * Checks if SD card is available. 
     * 
     * @return Returns true if sd card is available, otherwise returns false.
     */
    public boolean checkExternalStorage(){
    	boolean available = true;
    	String state = Environment.getExternalStorageState();//"mounted" or state = "mounted_ro"
    	
    	// Both writable and read-only mounts count as available. Any other state stores the
    	// unavailable message, and a later successful check does not clear it.
    	if (!state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
    		available = false; setSdCardState(this.getResources().getString(R.string.set_sdcard_state_unavailable));
    	}
    	
    	return available;
    }
    
	public String getSdCardState() {
		return sdCardState;
	}

	public void setSdCardState(String sdCardState) {
		this.sdCardState = sdCardState;
	}

	public int getDal0() {
		return dal0;
	}

	public void setDal0(int dal0) {
		this.dal0 = dal0;
	}

	public int getDal1() {
		return dal1;
	}

	public void setDal1(int dal1) {
		this.dal1 = dal1;
	}

	public int getDal2() {
		return dal2;
	}

	public void setDal2(int dal2) {
		this.dal2 = dal2;
	}

	public int getDal3() {
		return dal3;
	}

	public void setDal3(int dal3) {
		this.dal3 = dal3;
	}

	public int getDal4() {
		return dal4;
	}

	public void setDal4(int dal4) {
		this.dal4 = dal4;
	}

	public int getDal5() {
		return dal5;
	}

	public void setDal5(int dal5) {
		this.dal5 = dal5;
	}

	public int getDal6() {
		return dal6;
	}

	public void setDal6(int dal6) {
		this.dal6 = dal6;
	}

	public int getDal7() {
		return dal7;
	}

	public void setDal7(int dal7) {
		this.dal7 = dal7;
	}

	public int getDal8() {
		return dal8;
	}

	public void setDal8(int dal8) {
		this.dal8 = dal8;
	}

	public int getDal9() {
		return dal9;
	}

	public void setDal9(int dal9) {
		this.dal9 = dal9;
	}

	public String [] getJmlPath() {
		return jmlPath;
	}

	public void setJmlPath(String[] jmlPath) {
		this.jmlPath = jmlPath;
	}
}
