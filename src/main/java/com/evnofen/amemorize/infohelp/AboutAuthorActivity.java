/*
 * Shows the about-the-author screen in full screen. It inflates the about_author layout, then
 * gives its banner, heading, body and contact text views Roboto typefaces taken from FontHelper.
 */
package com.evnofen.amemorize.infohelp;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.evnofen.amemorize.R;
import com.evnofen.amemorize.helper.FontHelper;

public class AboutAuthorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	setContentView(R.layout.about_author);

	// setContentView must run first, because before it these lookups find no views and setTypeface
	// would fail on null.
	TextView aaLogo = (TextView) findViewById(R.id.about_author_banner_logo);
	aaLogo.setTypeface(FontHelper.getRobotoLight(this));

	TextView aboutMe = (TextView) findViewById(R.id.about_me);
	aboutMe.setTypeface(FontHelper.getRobotoBlack(this));

	TextView aboutMeText = (TextView) findViewById(R.id.about_me_text);
	aboutMeText.setTypeface(FontHelper.getRobotoRegular(this));

	TextView aboutMeContact = (TextView) findViewById(R.id.about_me_cantact);
	aboutMeContact.setTypeface(FontHelper.getRobotoRegular(this));

    }
}
