/*
 * Adds, lists, finds and deletes category rows in the same "cardsCategories" table, through the
 * shared open helper. open() must be called first to set the database handle. The category id
 * round-trips through the cardId column: cursorToCategory reads it from there, and removeCategory
 * deletes by it. The list and find queries read every row, without filtering on Type.
 */
package com.evnofen.amemorize.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnofen.amemorize.helper.CarCatDBOpenHelper;
import com.evnofen.amemorize.model.Category;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CourseDataSource {
	public static final String LOGTAG = "AMEMORIZE";
	public static final String ROOT_DATA_BASE = "root";
    SQLiteDatabase database;
    CarCatDBOpenHelper dbhelper;
    
    /**
     * Static, so the last constructed instance sets the name seen by all of them.
     */
    private static String DATABASE_NAME = null;
    
    public CourseDataSource(Context context, String databaseName) {
   		setDATABASE_NAME(databaseName);
    	dbhelper = new CarCatDBOpenHelper(context,getDATABASE_NAME());
    }

    public void open() {
      database = dbhelper.getWritableDatabase();
    }

    public void close() {
      dbhelper.close();
    }
    
    /**
     * Stores no catId column; the id set on the returned category is the row id from insert.
     */
    public Category create(Category category) 
    {
        ContentValues values = new ContentValues();
        values.put("Type", category.getType());
        values.put("SuperCategory", category.getSuperCategory());
        values.put("CurrentCategory", category.getCategoryName());
        values.put("CardNumber", category.getCardNumber());
        values.put("ReviewStyle", category.getReviewStyle());
        
        long insertId = database.insert("cardsCategories", null, values);
        category.setCatId(insertId);
        return category;
    
    }
	/**
	 * No selection is given, so every row in the table, cards included, becomes a Category.
	 * Returns an empty list when the table is empty.
	 */
	@SuppressLint("SimpleDateFormat")
	public List<Category> findAllCourses() throws ParseException 
	{
		List<Category> courses = new ArrayList<Category>();
		
		
		Cursor cursor = database.query("cardsCategories", allColumns, null, null, null, null, null);
		
		if(cursor.getCount() > 0)
		{
			while (cursor.moveToNext()) 
			{
				Category course = cursorToCategory(cursor);
	
				courses.add(course);
			}
			cursor.close();
			return courses;
		}
		else
		{
			cursor.close();
			return courses;
		}
	}
	/**
	 * Returns the first row in table order whose CurrentCategory equals the name exactly, or null.
	 */
	public Category findCourse(String categoryName) throws ParseException {
		Cursor cursor = database.query("cardsCategories", allColumns, null, null, null, null, null);
		Category course = null;
		if(cursor.getCount() > 0)
		{
    		while (cursor.moveToNext()) 
    		{
    			if(cursor.getString(cursor.getColumnIndex("CurrentCategory")).equals(categoryName))
    			{
    				course = cursorToCategory(cursor);
    				break;
    			}
    		}    	
		}		
		cursor.close();
		return course;
	}
	
	/**
	 * Deletes by the cardId column, which is where cursorToCategory took the catId from. Returns
	 * true only when exactly one row went.
	 */
	public boolean removeCategory(Category category) {
    	
    	String where =	"cardId" + "=" +  category.getCatId();
    	
    	int result = database.delete("cardsCategories", where, null);
    	
    	if ( result == 1 ) {
    		return true;
    	} else {
    		return false;
    	}
    	
    }

	private Category cursorToCategory(Cursor cursor) {

		Category category = new Category();
	    
		category.setType(cursor.getString(cursor.getColumnIndex("Type")));
		category.setReviewStyle(cursor.getString(cursor.getColumnIndex("ReviewStyle")));
	    category.setSuperCategory(cursor.getString(cursor.getColumnIndex("SuperCategory")));
	    category.setCategoryName(cursor.getString(cursor.getColumnIndex("CurrentCategory")));
	    category.setCardNumber(cursor.getInt(cursor.getColumnIndex("CardNumber")));
	    category.setCatId(cursor.getLong(cursor.getColumnIndex("cardId")));

		return category;
	}

	/**
	 * Includes both id columns and all card columns, so any row can be mapped.
	 */
	private static final String[] allColumns = {
		"cardId",
		"catId",
		"Type",
		"SuperCategory",
	    "CurrentCategory",
	    "ReviewStyle",
	    "CardNumber",
	    "DeckNumber",
	    "AmountLearnedBack",
	    "AmountLearnedFront",
	    "Backside",
	    "DateCreated",
	    "DateExpired",
	    "DateModified",
	    "DateTested",	
	    "DateTouched",	
	    "Frontside",
	    "TestsHit",
	    "TestsTotal",
	    "ImageFrontsideId",
	    "ImageBacksideId",
    };

	public static String getDATABASE_NAME() {
		return DATABASE_NAME;
	}

	public static void setDATABASE_NAME(String databaseName) {
		DATABASE_NAME = databaseName;
	}
   
}
