/*
 * Shows the custom delay preferences from an XML resource. Pressing back finishes the screen with
 * result code 637, which SettingsActivity handles as SET_CUSTOM by refreshing its labels.
 */
package com.evnofen.amemorize.setting;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.evnofen.amemorize.R;

public class SettingsCustomReviewStyleActivity extends PreferenceActivity {
	
	private static final int SET_CUSTOM = 637;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.custom_review_style_setting);
	}
    
    @Override
	public void onBackPressed(){
    	this.setResult(SET_CUSTOM);
        finish();
    }
}
