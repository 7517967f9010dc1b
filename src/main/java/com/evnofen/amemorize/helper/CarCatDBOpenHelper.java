/*
 * Creates and versions the SQLite table that holds cards and their categories, using Android's
 * SQLiteOpenHelper. The framework calls onCreate when the database file is first created. It calls
 * onUpgrade when the file's stored version is older than DATABASE_VERSION. onUpgrade drops the
 * table and rebuilds it empty, so every stored row is lost. The constructor also writes the file
 * name into a static field, so all instances share one name, and getDATABASE_NAME reports the most
 * recently constructed one.
 */
package com.evnofen.amemorize.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CarCatDBOpenHelper extends SQLiteOpenHelper {

	// Log tag for logging..
	public static final String LOGTAG = "AMEMORIZE";

	/**
	 * Raising this number makes any existing file of an older version go through onUpgrade, which
	 * wipes its cards.
	 */
	private static final int DATABASE_VERSION = 5;

	// The name of the cards database file.
	private static String DATABASE_NAME = null;

	// Table variables.
	public static final String TABLE_CARDS_CATEGORIES = "cardsCategories";
	/**
	 * AUTOINCREMENT makes SQLite hand out ever-increasing ids and never reuse the id of a deleted
	 * row.
	 */
	public static final String COLUMN_CARD_ID = "cardId";
	public static final String COLUMN_CAT_ID = "catId";
	public static final String COLUMN_TYPE = "Type";
	public static final String COLUMN_SUPER_CATEGORY = "SuperCategory";
	public static final String COLUMN_CURRENT_CATEGORY = "CurrentCategory";
	public static final String COLUMN_REVIEW_STYLE = "ReviewStyle";
	public static final String COLUMN_CARD_NUMBER = "CardNumber";
	public static final String COLUMN_DECK_NUMBER = "DeckNumber";
	public static final String COLUMN_AMOUNT_LEARNED_BACK = "AmountLearnedBack";
	public static final String COLUMN_AMOUNT_LEARNED_FRONT = "AmountLearnedFront";
	public static final String COLUMN_BACKSIDE = "Backside";
	/**
	 * All date columns are TEXT, so SQLite compares and sorts them as strings; date order holds
	 * only if the stored format sorts in the same order as the dates.
	 */
	public static final String COLUMN_DATE_CREATED = "DateCreated";
	public static final String COLUMN_DATE_EXPIRED = "DateExpired";
	public static final String COLUMN_DATE_MODIFIED = "DateModified";
	public static final String COLUMN_DATE_TESTED = "DateTested";
	public static final String COLUMN_DATE_TOUCHED = "DateTouched";
	public static final String COLUMN_FRONTSIDE = "Frontside";
	public static final String COLUMN_TESTS_HIT = "TestsHit";
	public static final String COLUMN_TESTS_TOTAL = "TestsTotal";

	// Image id columns for the front and back side of a card.
	public static final String COLUMN_IMAGE_FRONTSIDE_ID = "ImageFrontsideId";
	public static final String COLUMN_IMAGE_BACKSIDE_ID = "ImageBacksideId";

	// Query string to create the cardsCategories table.
	private static final String TABLE_CREATE = "CREATE TABLE "
			+ TABLE_CARDS_CATEGORIES + " (" + COLUMN_CARD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_CAT_ID
			+ " INTEGER, " + COLUMN_TYPE + " TEXT, " + COLUMN_SUPER_CATEGORY
			+ " TEXT, " + COLUMN_CURRENT_CATEGORY + " TEXT, "
			+ COLUMN_REVIEW_STYLE + " TEXT, " + COLUMN_CARD_NUMBER
			+ " INTEGER, " + COLUMN_DECK_NUMBER + " INTEGER, "
			+ COLUMN_AMOUNT_LEARNED_BACK + " INTEGER, "
			+ COLUMN_AMOUNT_LEARNED_FRONT + " INTEGER, " + COLUMN_BACKSIDE
			+ " TEXT, " + COLUMN_DATE_CREATED + " TEXT, " + COLUMN_DATE_EXPIRED
			+ " TEXT, " + COLUMN_DATE_MODIFIED + " TEXT, " + COLUMN_DATE_TESTED
			+ " TEXT, " + COLUMN_DATE_TOUCHED + " TEXT, " + COLUMN_FRONTSIDE
			+ " TEXT, " + COLUMN_TESTS_HIT + " INTEGER, " + COLUMN_TESTS_TOTAL
			+ " INTEGER, " + COLUMN_IMAGE_FRONTSIDE_ID + " TEXT, "
			+ COLUMN_IMAGE_BACKSIDE_ID + " TEXT )";

	// Constructor for this class.
	public CarCatDBOpenHelper(Context context, String mDATABASE_NAME) {
		// The file is not opened here; SQLiteOpenHelper opens it, and runs onCreate or onUpgrade,
		// on the first getReadableDatabase or getWritableDatabase call. The null factory gives
		// default cursors.
		super(context, mDATABASE_NAME, null, DATABASE_VERSION);
		// Overwrites the shared static name, so a second helper built with another file name
		// changes what getDATABASE_NAME returns for all callers.
		setDATABASE_NAME(mDATABASE_NAME);
	}

	// Called when the database is created for the first time.
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);
	}

	// On a version change the old table is dropped and created anew.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps the drop from failing on a file that somehow lacks the table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARDS_CATEGORIES);
		onCreate(db);
	}

	// Getters and setters.
	public static String getDATABASE_NAME() {
		// Null until the first helper is constructed.
		return DATABASE_NAME;
	}

	public void setDATABASE_NAME(String dATABASE_NAME) {
		DATABASE_NAME = dATABASE_NAME;
	}

}
