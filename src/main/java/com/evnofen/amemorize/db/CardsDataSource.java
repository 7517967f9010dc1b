/*
 * Stores and reads flash cards and categories as rows of one SQLite table, "cardsCategories",
 * where the "Type" column marks each row as a card or a category. open() must run before any other
 * call, because every query and write uses the database handle it stores. Dates are written as
 * Date.toString text and parsed back by toDate, so that format must hold on both sides. The read
 * methods turn cursor rows into Card or Category objects, or into ExpandListGroup and
 * ExpandListChild items for an expandable list. In that list, cards are grouped by deck number and
 * tagged Not Learned, Expired or Learned.
 */
package com.evnofen.amemorize.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnofen.amemorize.helper.CarCatDBOpenHelper;
import com.evnofen.amemorize.helper.ExpandListChild;
import com.evnofen.amemorize.helper.ExpandListGroup;
import com.evnofen.amemorize.model.Card;
import com.evnofen.amemorize.model.Category;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CardsDataSource {
	public static final String LOGTAG = "AMEMORIZE";
    /**
     * Stays null until open() is called.
     */
    SQLiteDatabase database;
    CarCatDBOpenHelper dbhelper;
    
    /**
     * Static, so constructing any instance changes the name for every instance, though each helper
     * keeps the name it was built with.
     */
    private static String DATABASE_NAME = null;
    
    /**
     * Stores the name first because the helper is built from getDATABASE_NAME().
     */
    public CardsDataSource(Context context, String databaseName) {
  		setDATABASE_NAME(databaseName);
    	dbhelper = new CarCatDBOpenHelper(context, getDATABASE_NAME());
    }

    /**
     * Must come before any create, find, count or remove call.
     */
    public void open() {
      database = dbhelper.getWritableDatabase();
    }

    public void close() {
      dbhelper.close();
    }
    
    /**
     * Writes every card field except the id into one new row, then copies the row id returned by
     * insert onto the card and returns that same object. DateCreated, DateModified and DateTouched
     * are dereferenced here, so they must be non-null.
     */
    public Card create(Card card) {
        ContentValues values = new ContentValues();

        
        values.put("Type", card.getType());
        Log.i(LOGTAG, "CardsDataSource| " + card.getType());
        values.put("AmountLearnedBack", card.getAmountLearnedBack());
        Log.i(LOGTAG, "CardsDataSource| " + card.getAmountLearnedBack());
        values.put("AmountLearnedFront", card.getAmountLearnedFront());
        Log.i(LOGTAG, "CardsDataSource| " + card.getAmountLearnedFront());
        values.put("Backside", card.getBackside());
        Log.i(LOGTAG, "CardsDataSource| " + card.getBackside());
        values.put("SuperCategory", card.getSuperCategory());
        Log.i(LOGTAG, "CardsDataSource| " + card.getSuperCategory());
        // Stored as Date.toString text, the format toDate parses back.
        values.put("DateCreated", card.getDateCreated().toString());
        Log.i(LOGTAG, "CardsDataSource| " + card.getDateCreated().toString() );
        // DateExpired and DateTested may be null; the column is then left out of the insert rather
        // than given a value.
        if(card.getDateExpired() != null)
        {
            values.put("DateExpired", card.getDateExpired().toString());                	
        }

        
        values.put("DateModified", card.getDateModified().toString());
        Log.i(LOGTAG, "CardsDataSource| " + card.getDateModified().toString() );
        if(card.getDateTested() != null)
        {
            values.put("DateTested", card.getDateTested().toString());                	
        }
        values.put("DateTouched", card.getDateTouched().toString());
        Log.i(LOGTAG, "CardsDataSource| " + card.getDateTouched().toString() );

        values.put("DeckNumber", card.getDeckNumber());
        Log.i(LOGTAG, "CardsDataSource| " + card.getDeckNumber());
        values.put("Frontside", card.getFrontside());
        Log.i(LOGTAG, "CardsDataSource| " + card.getFrontside());
        values.put("ImageBacksideId", card.getImageBacksideId());
        Log.i(LOGTAG, "CardsDataSource| " + card.getImageBacksideId());
        values.put("ImageFrontsideId", card.getImageFrontsideId());
        Log.i(LOGTAG, "CardsDataSource| " + card.getImageFrontsideId() );

        
        values.put("TestsHit", card.getTestsHit());
        Log.i(LOGTAG, "CardsDataSource| " + card.getTestsHit());
        values.put("TestsTotal", card.getTestsTotal());        
        Log.i(LOGTAG, "CardsDataSource| " + card.getTestsTotal());

        // SQLiteDatabase.insert returns -1 when the insert fails, and that value is then set as
        // the card id.
        long insertid = database.insert("cardsCategories", null, values);
        card.setCardId(insertid);
        
        return card;
    	
    }
    
    /**
     * The category's own catId is written to the row, then replaced on the object by the row id
     * that insert returns.
     */
    public Category create(Category category) 
    {
        ContentValues values = new ContentValues();

        
        values.put("Type", category.getType());
        values.put("ReviewStyle", category.getReviewStyle());
        values.put("catId", category.getCatId());
        values.put("CurrentCategory", category.getCategoryName());
        values.put("SuperCategory", category.getSuperCategory());

        
        
        long insertid = database.insert("cardsCategories", null, values);
        category.setCatId(insertid);
        
        return category;
    
    	
    }
	/**
	 * Deletes by card id and reports true only when exactly one row was removed; zero or several
	 * rows give false.
	 */
	public boolean removeCardFromCategory(Card card)
    {
    	// The id is numeric and is put straight into the clause, so it needs no quoting.
    	String where =	"cardId" + "=" +  card.getCardId();
    	
    	int result = database.delete("cardsCategories", where, null);
    	
    	if ( result == 1 ) {
    		return true;
    	} else {
    		return false;
    	}
    	
    }
	/**
	 * Same as removeCardFromCategory, but takes the bare id.
	 */
	public boolean removeCardIdFromCategory(long cardId) 
	{
    	String where =	"cardId" + "=" + cardId;
    	
    	int result = database.delete("cardsCategories", where, null);
    	
    	if ( result == 1 ) {
    		return true;
    	} else {
    		return false;
    	}
		
		
	}
	/**
	 * Looks the card up by front text through findCard, including its trimmed fallback, then
	 * deletes it by that card's id.
	 */
	public boolean removeCardEditFromCategory(String frontside) throws ParseException 
	{
		boolean isRemoved = false;
		Log.i(LOGTAG, "5-1");
		Card findedCard = this.findCard(frontside);
		isRemoved = this.removeCardFromCategory(findedCard);
		if ( isRemoved )
		{
        	Log.i(LOGTAG, ">> CardsDataSource| Old card removed" );			
		}
		else
		{
        	Log.i(LOGTAG, ">> CardsDataSource| Old card did not remove" );						
			
		}
		return isRemoved;
	}
	/**
	 * Matches on the category name through a bound argument, so quotes in the name need no
	 * escaping. It returns true only if exactly one row matched.
	 */
	public boolean removeCategory(Category category) 
	{
    	String where =	"CurrentCategory" + "= ?";
    	String[] whereArgs = { String.valueOf(category.getCategoryName()) };
    	
    	int result = database.delete("cardsCategories", where, whereArgs);
    	
    	if ( result == 1 ) {
    		return true;
    	} else {
    		return false;
    	}		
	}
	/**
	 * Filters the result of findAllCards in memory, so it keeps their deck-descending,
	 * front-ascending order. An unknown check value returns an empty list.
	 */
	public List<Card> findLearnCards(int check ) throws ParseException
	{
		
		List<Card> learnCards = this.findAllCards();
		List<Card> returnCards = new ArrayList<Card>();
		Card card;
		Iterator<Card> it  = learnCards.iterator();

		while(it.hasNext())
		{
			
			card = it.next();
			switch (check) {
			// Unlearned cards: deck 0, or no expiry date at all.
			case 0:
				if (card.getDeckNumber() == 0 || card.getDateExpired() == null)
				{
					returnCards.add(card);
				}
				break;
			  // Only cards whose expiry date has passed; a card with no expiry date is skipped.
			  case 1:
				  	if (card.getDateExpired() != null){
				  		if (new Date().after(card.getDateExpired()))
				  		{
				  			returnCards.add(card);
				  		}
				  	}
			    break;
			  // Union of the other two: deck 0 or expired. For example, a deck-3 card that expired
			  // yesterday and a deck-0 card with no date are both kept.
			  case 2:
				  if (card.getDateExpired() != null)
				  {
				  	if(new Date().after(card.getDateExpired()) || (card.getDeckNumber() == 0) )
				  	{
						returnCards.add(card);			  		
				  	}
					
				  }
				  else if(card.getDeckNumber() == 0)
				  {
					  returnCards.add(card);
				  }
				  break;
			}		
		}
		return returnCards;
	}
	/**
	 * Only the row count is read, so the sort order has no effect on the result.
	 */
	@SuppressLint("SimpleDateFormat")
	public int CardsCount() throws ParseException {
		
		String orderBy = "DeckNumber" + " DESC, " +
                "Frontside" + " COLLATE NOCASE ASC";
		
		Cursor cursor = database.query("cardsCategories", allCardColumns, "Type" + "= 'card'", null, null, null, orderBy);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Returns every card row, sorted by deck number highest first and then front text without
	 * regard to case. Returns an empty list, not null, when there are none.
	 */
	@SuppressLint("SimpleDateFormat")
	public List<Card> findAllCards() throws ParseException {
	
		List<Card> cards = new ArrayList<Card>();
		
		String orderBy = "DeckNumber" + " DESC, " +
                "Frontside" + " COLLATE NOCASE ASC";
		
		Cursor cursor = database.query("cardsCategories", allCardColumns, "Type" + "= 'card'", null, null, null, orderBy);
		
		if(cursor.getCount() > 0)
		{
			while (cursor.moveToNext()) 
			{
				Card card = cursorToCard(cursor);
				cards.add(card);
			}
			cursor.close();
			return cards;
		}
		else
		{
			cursor.close();
			return cards;
		}
	}
	/**
	 * Selects only on DeckNumber, not on Type, and returns an empty list when the deck has no
	 * rows.
	 */
	@SuppressLint("SimpleDateFormat")
	public List<Card> findDeckCards(int deckNumber) throws ParseException
	{
		List<Card> cards = new ArrayList<Card>();
		
		String orderBy = "DeckNumber" + " DESC, " +
                "Frontside" + " COLLATE NOCASE ASC";
		
		String selection = "DeckNumber" + " = " + deckNumber;		
		
		Cursor cursor = database.query("cardsCategories", allCardColumns, selection, null, null, null, orderBy);
		
		if(cursor.getCount() > 0)
		{
			while (cursor.moveToNext()) 
			{
				Card card = cursorToCard(cursor);
				cards.add(card);
			}
			cursor.close();
			return cards;
		}
		else
		{
			cursor.close();
			return cards;
		}
	}
	/**
	 * Like findDeckCards, but builds list children through cursorToExpandChild. The group is named
	 * even when it has no items.
	 */
	@SuppressLint("SimpleDateFormat")
	public ExpandListGroup findDeckExpCards(int deckNumber) throws ParseException
	{
		ExpandListGroup deckGroup = new ExpandListGroup();
		
		String orderBy = "DeckNumber" + " DESC, " +
                "Frontside" + " COLLATE NOCASE ASC";
		
		String selection = "DeckNumber" + " = " + deckNumber;		
		
		Cursor cursor = database.query("cardsCategories", allCardColumns, selection, null, null, null, orderBy);

		// With deckNumber 2 the group label is "Deck 2".
		deckGroup.setName("Deck " + deckNumber);
		
		if(cursor.getCount() > 0)
		{
			while (cursor.moveToNext()) 
			{
				ExpandListChild myChild = cursorToExpandChild(cursor);
				deckGroup.getItems().add(myChild);
			}
			cursor.close();
			return deckGroup;
		}
		else
		{
			cursor.close();
			return deckGroup;
		}
	}
	
	/**
	 * Builds one group named "Category" with one child per category in case-insensitive name
	 * order. Name, review style and type are trimmed, so none of them may be null.
	 */
	public ExpandListGroup findCatExpListView() throws ParseException 
	{
    	ExpandListGroup myExpGroup = new ExpandListGroup();
    	myExpGroup.setName("Category");
    	
    	List<Category> expCategories =  this.findAllCategories();    	
    	
    	Iterator<Category>catIt = expCategories.iterator();	
        ExpandListChild myExpItem;
        Category category;
        
		while(catIt.hasNext())
		{
			category = catIt.next();
			myExpItem = new ExpandListChild();
			myExpItem.setCatNameFrontside(category.getCategoryName().trim());
			myExpItem.setStyleState(category.getReviewStyle().trim());
			myExpItem.setType(category.getType().trim());
			myExpGroup.getItems().add(myExpItem);
		}
		return myExpGroup;
	}
	
	
	/**
	 * Returns 0 when the table has no card rows.
	 */
	public int getMaxDeckNumber() throws ParseException {
		
		int maxDeckNum = 0;
		String orderBy = "DeckNumber" + " DESC, " +
                "Frontside" + " COLLATE NOCASE ASC";
		
		Card myCard;
		// Cards are ordered by deck number descending, so the first row holds the maximum
		Cursor cursor = database.query("cardsCategories", allCardColumns, "Type" + "= 'card'", null, null, null, orderBy);
		if (cursor.moveToNext()) 
		{
			myCard = cursorToCard(cursor);
			maxDeckNum = myCard.getDeckNumber();
		}
		cursor.close();
		return maxDeckNum;
	}
	
	
	/**
	 * Builds one group per deck, from the highest deck number down to 0. Decks with no rows are
	 * left out.
	 */
	public ArrayList<ExpandListGroup> findCardExpListView() throws ParseException 
	{
		ArrayList<ExpandListGroup> myExpGroups = new ArrayList<ExpandListGroup>();
    	ExpandListGroup myExpGroup;
		
    	int maxDeckNumber = this.getMaxDeckNumber();
    	
    	// With a highest deck of 3 and no cards in deck 2, the groups come out as Deck 3, Deck 1,
    	// Deck 0.
    	for(int i = maxDeckNumber; i > -1; i--)
    	{
    		myExpGroup = this.findDeckExpCards(i);
    		if(myExpGroup.getItems().size() != 0)
    		{
    			myExpGroups.add(myExpGroup);
    		}
    	}
    	
		    	
    	return myExpGroups;
	}
	/**
	 * Only the front text, type and learning state are filled in. The state is chosen from deck
	 * number and expiry date.
	 */
	private ExpandListChild cursorToExpandChild(Cursor cursor) throws ParseException {
		
		ExpandListChild expListChild = new ExpandListChild();
		
		expListChild.setCatNameFrontside(cursor.getString(cursor.getColumnIndex("Frontside")));
		expListChild.setType("card");
		int deckNum = cursor.getInt(cursor.getColumnIndex("DeckNumber"));


		if (cursor.getString(cursor.getColumnIndex("DateExpired")) != null)
		{
			
			Date expiredDate = this.toDate(cursor.getString(cursor.getColumnIndex("DateExpired")));
			
			Date nowDate = new Date();
			
			// Deck 0 wins over the date: a deck-0 card with a past expiry still shows Not Learned.
			if(deckNum == 0)
			{
				expListChild.setStyleState("Not Learned");
			}
			else if ( nowDate.after(expiredDate) )
			{
				expListChild.setStyleState("Expired");
			}
			else 
			{	
				expListChild.setStyleState("Learned");
			}
		}
		else 
		{
			expListChild.setStyleState("Not Learned");
		}
		
		return expListChild;
		
	}

	/**
	 * Copies every card column into a new Card. DateCreated and DateModified are parsed without a
	 * null check, so rows read here must have them, while the other three date columns are only
	 * set when present.
	 */
	private Card cursorToCard(Cursor cursor) throws ParseException {
		Card card = new Card();
		
		card.setAmountLearnedBack(cursor.getInt(cursor.getColumnIndex("AmountLearnedBack")));
		card.setAmountLearnedFront(cursor.getInt(cursor.getColumnIndex("AmountLearnedFront")));
		card.setBackside(cursor.getString(cursor.getColumnIndex("Backside")));
		card.setSuperCategory(cursor.getString(cursor.getColumnIndex("SuperCategory")));
		card.setDateCreated(this.toDate(cursor.getString(cursor.getColumnIndex("DateCreated"))));
		if (cursor.getString(cursor.getColumnIndex("DateExpired")) != null)
		{
			card.setDateExpired(this.toDate(cursor.getString(cursor.getColumnIndex("DateExpired"))));
		}
		card.setDateModified(this.toDate(cursor.getString(cursor.getColumnIndex("DateModified"))));
		if (cursor.getString(cursor.getColumnIndex("DateTested")) != null)
		{
			card.setDateTested(this.toDate(cursor.getString(cursor.getColumnIndex("DateTested"))));
		}
		if (cursor.getString(cursor.getColumnIndex("DateTouched")) != null)
		{
			card.setDateTouched(this.toDate(cursor.getString(cursor.getColumnIndex("DateTouched"))));
		}
		card.setDeckNumber(cursor.getInt(cursor.getColumnIndex("DeckNumber")));
		card.setFrontside(cursor.getString(cursor.getColumnIndex("Frontside")));
		// The id is read as an int here, while create stores the long insert id.
		card.setCardId(cursor.getInt(cursor.getColumnIndex("cardId")));
		card.setImageBacksideId(cursor.getString(cursor.getColumnIndex("ImageBacksideId")));
		card.setImageFrontsideId(cursor.getString(cursor.getColumnIndex("ImageFrontsideId")));
		card.setTestsHit(cursor.getInt(cursor.getColumnIndex("TestsHit")));
		card.setTestsTotal(cursor.getInt(cursor.getColumnIndex("TestsTotal")));
		
		return card;
		
	}
	/**
	 * Matches the front text exactly first. If no row matches, it falls back to card rows whose
	 * stored front text, once trimmed, equals the argument. With no match at all it returns a new,
	 * empty Card instead of null.
	 */
	public Card findCard(String frontside) throws ParseException 
	{
	
		String orderBy = "DeckNumber" + " DESC, " +
                "Frontside" + " COLLATE NOCASE ASC";
		
		
		Card card = new Card();		
		// Single quotes are doubled so a front such as it's becomes 'it''s' inside the SQL
		// literal.
		Cursor cursor = database.query("cardsCategories", allCardColumns, "Frontside" + "= '" + frontside.replace("'", "''") + "'", null, null, null, orderBy);
		
		// If several rows match, each one overwrites the last, so the final row in sort order is
		// returned.
		while (cursor.moveToNext()) 
		{
			card = cursorToCard(cursor);
		}		
		
		// No exact match: compare against the trimmed frontside of every card
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = database.query("cardsCategories", allCardColumns, "Type" + "= 'card'", null, null, null, orderBy);
			while (cursor.moveToNext()) 
			{
				if(cursor.getString(cursor.getColumnIndex("Frontside")).trim().equals(frontside))
				{
					Card cardCat = cursorToCard(cursor);
					cursor.close();
					return cardCat;					
				}				
			}
		}		
		cursor.close();
		return card;
	}
	
	/**
	 * Scans all category rows unsorted and returns the first whose name matches exactly, with case
	 * counted. Returns null when none does.
	 */
	public Category findCategory(String categoryName) throws ParseException 
	{
		Category category = null;
		Cursor cursor = database.query("cardsCategories", allCatColumns, "Type" + "= 'category'", null, null, null, null);
		if(cursor.getCount() > 0)
		{
    		while (cursor.moveToNext()) 
    		{
    			if(cursor.getString(cursor.getColumnIndex("CurrentCategory")).equals(categoryName))
    			{
    				category = cursorToCategory(cursor);
    				break;
    			}
    		}    	
		}		
		cursor.close();
		return category;
	}

	
	/**
	 * Sort order has no effect on the count.
	 */
	@SuppressLint("SimpleDateFormat")
	public int CategoriesCount() throws ParseException {
		
		String orderBy = "CurrentCategory" + " COLLATE NOCASE ASC";
		
		Cursor cursor = database.query("cardsCategories", allCatColumns, "Type" + "= 'category'", null, null, null, orderBy);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	/**
	 * Returns every category row in case-insensitive name order, or an empty list.
	 */
	@SuppressLint("SimpleDateFormat")
	public List<Category> findAllCategories() throws ParseException {
		String orderBy = "CurrentCategory" + " COLLATE NOCASE ASC";
		List<Category> categories = new ArrayList<Category>();
		Cursor cursor = database.query("cardsCategories", allCatColumns, "Type" + "= 'category'", null, null, null, orderBy);
		
		if(cursor.getCount() > 0)
		{
			while (cursor.moveToNext()) 
			{
				Category category = cursorToCategory(cursor);
				categories.add(category);
			}
			cursor.close();
			return categories;
		}
		else
		{
			cursor.close();
			return categories;
		}
	}

	/**
	 * Reads the id from the catId column, unlike the card mapping, which uses cardId.
	 */
	private Category cursorToCategory(Cursor cursor) {
		Category category = new Category();
	    
		category.setType(cursor.getString(cursor.getColumnIndex("Type")));
		category.setReviewStyle(cursor.getString(cursor.getColumnIndex("ReviewStyle")));
	    category.setSuperCategory(cursor.getString(cursor.getColumnIndex("SuperCategory")));
	    category.setCategoryName(cursor.getString(cursor.getColumnIndex("CurrentCategory")));
	    category.setCardNumber(cursor.getInt(cursor.getColumnIndex("CardNumber")));
	    category.setCatId(cursor.getLong(cursor.getColumnIndex("catId")));
		return category;
	}

	/**
	 * A new SimpleDateFormat on each call. Parses in Locale.US, so the English day and month names
	 * Date.toString writes read back whatever the default locale.
	 */
	@SuppressLint("SimpleDateFormat")
	private Date toDate(String string) throws ParseException {
	    SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
		return format.parse(string);
	}

	/**
	 * Projection for card queries: every column cursorToCard reads must be listed, or
	 * getColumnIndex returns -1.
	 */
	private static final String[] allCardColumns = {
		"cardId",
		"Type",
		"SuperCategory",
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
	
	/**
	 * Projection for category queries: every column cursorToCategory reads must be listed here.
	 */
	private static final String[] allCatColumns = {
		"catId",
	    "CardNumber",
	    "CurrentCategory",
	    "ReviewStyle",
	    "Frontside",
	    "SuperCategory",
	    "Type",	
    };
	public String getDATABASE_NAME() {
		return DATABASE_NAME;
	}
	/**
	 * Static: it changes the stored name for every instance.
	 */
	public static void setDATABASE_NAME(String databaseName) {
		DATABASE_NAME = databaseName;
	}
   
}
