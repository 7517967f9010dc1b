/*
 * Shows a fixed help page full screen. Once the layout is inflated, it sets a heavy font on the
 * title and a regular one on the description.
 */
package com.evnofen.amemorize.infohelp;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.evnofen.amemorize.R;
import com.evnofen.amemorize.helper.FontHelper;

public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	// The help text comes from the layout's strings.
	setContentView(R.layout.help_en);

	TextView helpTitle = (TextView) findViewById(R.id.main_heip_title);
	helpTitle.setTypeface(FontHelper.getRobotoBlack(this));

	TextView helpDescription = (TextView) findViewById(R.id.main_help_description);
	helpDescription.setTypeface(FontHelper.getRobotoRegular(this));

    }
}
