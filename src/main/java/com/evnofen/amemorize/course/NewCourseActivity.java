/*
 * Lets the user name a new course and pick its review style, then stores it and opens
 * CategoryActivity for it. onCreate loads the layout, sets fonts, wires the spinner and builds a
 * CourseDataSource on the root database. The spinner listener keeps reviewStyleName current, and
 * the button handler createCourse reads both the name and that style. createCourse rejects an
 * empty or already used name; otherwise createData stores the course in the shared category field,
 * which createCourse then reads to fill the launch intent. The data source is opened in onResume
 * and closed in onPause.
 */
package com.evnofen.amemorize.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evnofen.amemorize.R;
import com.evnofen.amemorize.db.CourseDataSource;
import com.evnofen.amemorize.helper.FontHelper;
import com.evnofen.amemorize.model.Category;

import java.text.ParseException;
import java.util.List;

/**
 * Class description: This class creates the page for adding a new course,
 * 
 *      it opens a spinner listener in order to pull the card review styles.
 * 
 */

public class NewCourseActivity extends Activity {

	/**
	 * Serves as the database name for CourseDataSource, as the super category of every course
	 * created here, and as the super database name passed on to CategoryActivity.
	 */
	public final static String ROOT_DATA_BASE = "root";
	public final static String LOGTAG = "AMEMORIZE";

	private String reviewStyleName = null;
	private String categoryName;

	/**
	 * Intent extra keys under which createCourse hands the new course's review style, name, super
	 * category and database name to CategoryActivity.
	 */
	private static final String revStyle = "reviewStyle";
	private static final String catName = "currentCategory";
	private static final String supCat = "superCategory";
	private static final String dBSupName = "superDataBaseName";

	Category category;
	CourseDataSource datasource;
	Spinner reviewStyle;
	EditText categoryNameEditText;
	private String superDataBaseName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.create_new_course);

		setSuperDataBaseName(ROOT_DATA_BASE);

		setRobotoFonts();
		spinnerHelper();

		datasource = new CourseDataSource(this, ROOT_DATA_BASE);
	}

	private void spinnerHelper() {
		reviewStyle = (Spinner) findViewById(R.id.spiner_category_add_review);
		// Index 3 is the default review style, so the spinner's entries, which come from the
		// layout, must number at least four.
		reviewStyle.setSelection(3);

		reviewStyle.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Falls back to the same index-3 entry that spinnerHelper selects by default.
				setReviewStyleName(reviewStyle.getItemAtPosition(3)
						.toString());
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				setReviewStyleName(reviewStyle.getItemAtPosition(position)
						.toString());
			}
		});
	}

	private void setRobotoFonts() {
		TextView tv1 = (TextView) findViewById(R.id.course_add_title);
		tv1.setTypeface(FontHelper.getRobotoBlack(this));
		categoryNameEditText = (EditText) findViewById(R.id.course_add_name_hint);
		categoryNameEditText.setTypeface(FontHelper.getRobotoLight(this));
		TextView tv2 = (TextView) findViewById(R.id.review_styles_menu);
		tv2.setTypeface(FontHelper.getRobotoLight(this));
		Button btn = (Button) findViewById(R.id.category_add_create_button);
		btn.setTypeface(FontHelper.getRobotoMedium(this));
	}

	public String getReviewStyleName() {
		return reviewStyleName;
	}

	public void setReviewStyleName(String reviewStyleName) {
		this.reviewStyleName = reviewStyleName;
	}

	@SuppressLint("NewApi")
	public void createCourse(View view) throws ParseException {

		// Surrounding spaces are trimmed before the name is checked, so a name of spaces alone is
		// empty.
		this.categoryName = categoryNameEditText.getText().toString().trim();
		final Context context = getApplicationContext();
		final int duration = Toast.LENGTH_SHORT;

		if (categoryName.equals("")) {
			CharSequence text = getResources().getString(
					R.string.category_add_null_new_category_name_toast);
			Toast toast = Toast.makeText(context, text, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		} else {
			// Opened here before the lookup even though onResume also opens it, so the course list
			// can be read.
			datasource.open();
			List<Category> courses = datasource.findAllCourses();

			// With no stored courses the name cannot clash, so it is created at once; otherwise
			// each stored name is checked first.
			if (courses.size() == 0) {
				createData(context, duration);

			} else if (courses.size() != 0) {
				for (Category category : courses) {
					// Compares the trimmed name against stored course names.
					if (category.getCategoryName().equals(categoryName)) {
						CharSequence text = "A course with this name\n"
								+ "already exist!\n" + "Please choose another name!";
						Toast toast = Toast.makeText(context, text, duration);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

						// Returning keeps this screen open so the user can type another name;
						// nothing is stored and no activity is started.
						return;
					}
				}
				createData(context, duration);
			}

			// Reached only after createData has run, so the category field holds the record
			// returned by datasource.create, whose super category is sent on.
			Intent insideCategoryIntent = new Intent(this, CategoryActivity.class);
			insideCategoryIntent.putExtra(catName, categoryName);
			insideCategoryIntent.putExtra(revStyle, getReviewStyleName());
			insideCategoryIntent.putExtra(supCat, category.getSuperCategory());
			insideCategoryIntent.putExtra(dBSupName, getSuperDataBaseName());

			startActivity(insideCategoryIntent);
			finish();
		}
	}

	/**
	 * Builds a Category from the trimmed name, the spinner's review style and the root super
	 * category, and stores it. The field is replaced by whatever datasource.create returns. A
	 * toast then confirms the name and style to the user.
	 */
	private void createData(final Context context, final int duration) {
		category = new Category();
		category.setCategoryName(categoryName.trim());
		category.setReviewStyle(getReviewStyleName().trim());
		category.setSuperCategory(ROOT_DATA_BASE.trim());
		category = datasource.create(category);
		CharSequence text = "Create a new course\n" + "Name: " + categoryName
				+ "\n" + "Review Style: " + getReviewStyleName();
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the close in onPause so the data source is open whenever the screen is in the
		// foreground.
		datasource.open();
	}

	@Override
	protected void onPause() {
		super.onPause();
		datasource.close();
	}
	
	
	public String getSuperDataBaseName() {
		return superDataBaseName;
	}

	public void setSuperDataBaseName(String superDataBaseName) {
		this.superDataBaseName = superDataBaseName;
	}
}
