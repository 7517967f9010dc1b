package com.evnofen.amemorize;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnofen.amemorize.amljmlreader.AmlJmlReaderActivity;
import com.evnofen.amemorize.course.CategoryActivity;
import com.evnofen.amemorize.course.NewCourseActivity;
import com.evnofen.amemorize.db.CardsDataSource;
import com.evnofen.amemorize.helper.FontHelper;
import com.evnofen.amemorize.helper.PrepareAMemorizeHelper;
import com.evnofen.amemorize.infohelp.AboutAuthorActivity;
import com.evnofen.amemorize.infohelp.HelpActivity;
import com.evnofen.amemorize.model.Card;
import com.evnofen.amemorize.setting.SettingsActivity;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.Random;

/**
 * Start screen: the first launch shows a welcome view while course databases are copied, later
 * launches go straight to the main menu.
 */
public class MainActivity extends Activity {

	public static final String LOGTAG = "AMEMORIZE";
	public static final String CAEGORYNAME = "pref_category_name";
	public static final String ROOT_CATEGORY = "pref_review_style";
	public static final String REVIEWSTYLE = "pref_review_style";
	public static final String ROOT_DATA_BASE = "root";

	private static final String supCat = "superCategory";
	private static final String catName = "currentCategory";
	private static final String revStyle = "reviewStyle";

	PrepareAMemorizeHelper firstViewHelper = new PrepareAMemorizeHelper(this);

	private static final String FIRST_VIEW_STATE = "ViewState";

	List<Card> myCards;
	CardsDataSource rootDataSource;

	LinearLayout welcomeLayout;
	ScrollView secondLayout;
	ScrollView welcomeScrollView;
	LinearLayout setupLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fullscreen window
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout must be set before setRobotoFonts, which also looks up the layout fields used
		// below; until then they are null.
		setContentView(R.layout.activity_main_en);
		
		
		// Set fonts programatically
		setRobotoFonts();
				
		
		// Check if this is the first time the app is being opened
		// If it is, open the first app view.
		secondLayout.setVisibility(ScrollView.VISIBLE);
		welcomeLayout.setVisibility(ScrollView.GONE);
		// The main view is shown by default and swapped for the welcome view only on the first
		// launch.
		if(isItFirstTimeOpeningAMemorize()){
			secondLayout.setVisibility(ScrollView.GONE);
			welcomeLayout.setVisibility(ScrollView.VISIBLE);
			setupLayout.setVisibility(ScrollView.VISIBLE);
			welcomeScrollView.setVisibility(ScrollView.GONE);
			// Copying the course databases runs off the UI thread, with the setup layout shown
			// until it returns.
			new Thread(new Runnable() {
				public void run() {
					// Copy needed files
					try {
						firstViewHelper.copyCourseDatabases();
					} catch (ParseException | IOException e) {
						e.printStackTrace();
						// The copy did not finish, so the next launch counts as the first again
						// and copies the courses this one missed.
						PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
								.putString(FIRST_VIEW_STATE, "YES").commit();
					}
					// Views may only be changed on the UI thread. This also runs after a failed
					// copy, so the welcome content appears even then.
					runOnUiThread(new Runnable() {
						public void run() {
							setupLayout.setVisibility(LinearLayout.GONE);
							welcomeScrollView.setVisibility(ScrollView.VISIBLE);
						}
					});
				}
			}).start();
		}
		
		
		
	}

	/**
	 * Returns true if this state is the first time opening AMemorize.
	 * Otherwise, returns false.
	 * This method updates the stored view state preference, so only
	 * the first call ever returns true.
	 * @return whether AMemorize is opened for the first time
	 */
	private boolean isItFirstTimeOpeningAMemorize() throws ClassCastException {
		SharedPreferences firstViewCheckerPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean firstTimeOpenedAMemorize = false;
		// A missing preference reads as "YES". Any stored value other than "YES" counts as already
		// opened. A non-string value under this key makes getString throw ClassCastException.
		String state = firstViewCheckerPref.getString(FIRST_VIEW_STATE, "YES");
		if(state.equals("YES")){
			SharedPreferences.Editor editor = firstViewCheckerPref.edit();
			editor.putString(FIRST_VIEW_STATE, "NO");
			// commit writes synchronously, so the flag is saved before the copy starts. A copy
			// that fails puts the flag back, so a later launch repeats it.
			editor.commit();
			firstTimeOpenedAMemorize = true;
		}
		return firstTimeOpenedAMemorize;
	}
	
	/**
	 * Looks up the main layouts, sets a random quote and
	 * sets fonts for each TextView programatically.
	 */
	private void setRobotoFonts(){
		welcomeLayout = (LinearLayout) findViewById(R.id.welcome_layout);
		setupLayout = (LinearLayout) findViewById(R.id.first_course_set_up_layout);
		welcomeScrollView = (ScrollView) findViewById(R.id.scrollView1);
		secondLayout = (ScrollView) findViewById(R.id.second);
		TextView brilliantQuote = (TextView) findViewById(R.id.main_brilliant_quote);
		brilliantQuote.setTypeface(FontHelper.getRobotoLight(this));		
		// Set quote
		
		String[] allQuotes = getResources().getStringArray(R.array.brilliant_quote);
		Random rand = new Random();
		// nextInt returns 0 to length - 1, so any index is valid. An empty quote array would make
		// nextInt throw.
		int  n = rand.nextInt(allQuotes.length);
		
		brilliantQuote.setText(allQuotes[n]);		
		
		
		TextView firstViewTitle = (TextView) findViewById(R.id.first_view_title);
		firstViewTitle.setTypeface(FontHelper.getRobotoMedium(this));
		
		TextView firstViewContent = (TextView) findViewById(R.id.first_view_content);
		firstViewContent.setTypeface(FontHelper.getRobotoRegular(this));
		
		TextView firstCourseSetup = (TextView) findViewById(R.id.first_course_set_up);
		firstCourseSetup.setTypeface(FontHelper.getRobotoRegular(this));

		
		Button enjoyAmem = (Button) findViewById(R.id.first_view_button);
		enjoyAmem.setTypeface(FontHelper.getRobotoBoldCondensed(this));

		Button newCourse = (Button) findViewById(R.id.main_new_cource);
		newCourse.setTypeface(FontHelper.getRobotoBoldCondensed(this));

		Button myCourses = (Button) findViewById(R.id.main_my_courses);
		myCourses.setTypeface(FontHelper.getRobotoBoldCondensed(this));

		Button importNewJmlFile = (Button) findViewById(R.id.main_import_jml_file);
		importNewJmlFile.setTypeface(FontHelper.getRobotoBoldCondensed(this));

		Button aboutAuthor = (Button) findViewById(R.id.main_about_author);
		aboutAuthor.setTypeface(FontHelper.getRobotoBoldCondensed(this));

		Button help = (Button) findViewById(R.id.main_help);
		help.setTypeface(FontHelper.getRobotoBoldCondensed(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.general_settings:
			Intent settingsIntent = new Intent(this, SettingsActivity.class); // Start
																				// settings
																				// activity
			startActivity(settingsIntent);
			break;
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

	public void newCource(View view) {
		Intent intent = new Intent(this, NewCourseActivity.class);
		startActivity(intent);
	}

	public void myCources(View view) {
		// show activity that would show categories
		Intent insideCategoryIntent = new Intent(this, CategoryActivity.class);
		// Opens the category list at the root database, with review style off and "none" as the
		// super category.
		insideCategoryIntent.putExtra(MainActivity.catName,
				MainActivity.ROOT_DATA_BASE);
		insideCategoryIntent.putExtra(MainActivity.revStyle, false);
		insideCategoryIntent.putExtra(MainActivity.supCat, "none");
		startActivity(insideCategoryIntent);
	}
	
	/**
	 * Leaves the welcome view for the main view once the user has read it.
	 */
	public void enjoyAMemorize(View view){
		secondLayout.setVisibility(ScrollView.VISIBLE);
		welcomeLayout.setVisibility(ScrollView.GONE);
	}

	public void aboutAuthor(View view) {
		Intent aboutAuthorIntent = new Intent(this, AboutAuthorActivity.class);
		startActivity(aboutAuthorIntent);
	}

	public void help(View view) {
		Intent helpIntent = new Intent(this, HelpActivity.class);
		startActivity(helpIntent);
	}

	public void goToImportJmlAmlFileActivity(View view) {
		Intent intent = new Intent(this, AmlJmlReaderActivity.class);
		startActivity(intent);
	}

}
