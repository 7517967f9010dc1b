/*
 * Streams a lesson XML document with a pull parser and builds flat lists of Category, Card and
 * Session objects from its Category, Deck, Card, Side, image and session elements. parseXML runs
 * the event loop and handleStartTag dispatches on the tag name. A category is only completed and
 * stored when the next Category starts or the document ends. directoryList tracks the current
 * category path by depth and feeds NameHelper for database names and super-category lookups. No
 * field is reset between calls, so parsing twice on one instance appends to the earlier results.
 */
package com.evnofen.amemorize.xml;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evnofen.amemorize.helper.NameHelper;
import com.evnofen.amemorize.model.Card;
import com.evnofen.amemorize.model.Category;
import com.evnofen.amemorize.model.Session;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Dates are parsed with English month abbreviations, whatever the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class LessonPullParser {

	public static final String LOGTAG = "AMEMORIZE";

	/**
	 * Tag names are compared case-sensitively with equals, so "image" and "session" must be
	 * lowercase in the input while the others are capitalised.
	 */
	private static final String Lesson_CATEGORY = "Category";
	private static final String Lesson_DECK = "Deck";
	private static final String Lesson_CARD = "Card";
	private static final String Lesson_SIDE = "Side";
	private static final String Lesson_IMAGE = "image";
	private static final String Lesson_SESSION = "session";

	/**
	 * Raw name attribute of the latest Category, copied unchanged onto each card; unlike the
	 * category's own name, "All" is not replaced here.
	 */
	private String catName;
	private String categoryName;
	/**
	 * Counts Deck start tags inside the current category and is reset to 0 at each Category, so a
	 * card gets the number of the deck it sits in.
	 */
	private int deckNum;
	/**
	 * Side counter for the current card: 1 means front and 2 means back when an image id is
	 * stored.
	 */
	private int sideNum;
	private String backside;
	private String amountLearnedBack;
	private String amountLearnedFront;
	private String dateCreated;
	private String dateExpired;
	private String dateModified;
	private String dateTested;
	private String dateTouched;
	private String frontside;
	private String testsHit;
	private String testsTotal;
	private int categoryDepth;
	/**
	 * Cards seen in the current category only; totalCardNumber counts across the whole document.
	 */
	private int cardNumber;
	private String start;
	private String end;
	private String failed;
	private String passed;
	private String relearned;
	private String skipped;

	private int categoryNumber = 0;

	private List<Card> cards = new ArrayList<Card>();
	List<Session> sessions = new ArrayList<Session>();
	private Category currentCategory;
	private Card currentCard = null;
	private Session currentSession;
	/**
	 * Stays null until a start tag with none of the known names arrives; card and session
	 * attributes are read only once it is non-null.
	 */
	private String currentTag = null;
	private String tagName;

	private List<Category> categories = new ArrayList<Category>();
	/**
	 * Replaces the category name "All" and is always the first directoryList entry.
	 */
	String allCatName;

	/**
	 * Category path from depth 2 downward: index i holds the name of the open category at XML
	 * depth i + 2.
	 */
	private List<String> directoryList = new ArrayList<String>();
	/**
	 * Depth bookkeeping that databaseNameGenerator compares new depths against; it usually equals
	 * directoryList's size.
	 */
	private int directoryListCheck = 0;

	private int totalCardNumber = 0;

	int eventType;

	public LessonPullParser(String allCatName1) {
		allCatName = allCatName1;
	}

	/**
	 * Expects at least one Category element, since the steps after the loop use currentCategory.
	 */
	public void parseXML(Context con, InputStream inputStream)
			throws XmlPullParserException, IOException, ParseException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(inputStream, null);

		eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				handleStartTag(xpp);
			} else if (eventType == XmlPullParser.END_TAG
					&& xpp.getName().equals(Lesson_CARD)) {
				// The database name comes from the directory path as it stands at this card's end
				// tag, so it reflects the enclosing category.
				currentCard
						.setDatabaseName(NameHelper
								.getCarddbNamePullParser(getDirectoryList()));
				getCards().add(currentCard);
			}
			eventType = xpp.next();
		}
		// Completes the last category the same way handleStartTag completes earlier ones, because
		// no further Category tag will trigger it.
		currentCategory.setCardNumber(cardNumber);
		currentCategory.setDatabaseName(NameHelper
				.getCatdbNamePullParser(getDirectoryList()));
		// The parent of a category at depth d is stored at index d - 3; a depth-2 category gives
		// -1 and becomes "root". For example, depth 4 reads index 1, the depth-3 ancestor.
		if (currentCategory.getCategoryDepth() - 3 < 0) {
			currentCategory.setSuperCategory("root");
		} else {
			currentCategory
					.setSuperCategory(getDirectoryList().get(
							currentCategory.getCategoryDepth() - 3));
		}
		getCategories().add(currentCategory);
		// Runs only once all categories are collected, since child counts need the full document
		// order.
		modifyCategoryNumbers(getCategories());
	}

	private void handleAttributes(XmlPullParser xpp) throws ParseException {
		if (currentCard != null && currentTag != null
				&& tagName.equals(Lesson_CARD)) {
			// Copies the category name and deck number current at the Card start tag; this local
			// shadows the field of the same name.
			String categoryName = catName;
			int deckNumber = deckNum;
			amountLearnedBack = xpp.getAttributeValue(null,
					"AmountLearnedBack");
			amountLearnedFront = xpp.getAttributeValue(null,
					"AmountLearnedFront");
			backside = xpp.getAttributeValue(null, "Backside");
			// Strips bold and italic tags in both literal and escaped form. The Backside and
			// Frontside attributes must be present, because replace is called on the value
			// getAttributeValue returns.
			backside = backside.replace("<b>", "");
			backside = backside.replace("&lt;b&gt;", "");
			backside = backside.replace("</b>", "");
			backside = backside.replace("&lt;/b&gt;", "");
			backside = backside.replace("<i>", "");
			backside = backside.replace("&lt;i&gt;", "");
			backside = backside.replace("</i>", "");
			backside = backside.replace("&lt;/i&gt;", "");
			dateCreated = xpp.getAttributeValue(null, "DateCreated");
			dateExpired = xpp.getAttributeValue(null, "DateExpired");
			dateModified = xpp.getAttributeValue(null, "DateModified");
			dateTested = xpp.getAttributeValue(null, "DateTested");
			dateTouched = xpp.getAttributeValue(null, "DateTouched");
			frontside = xpp.getAttributeValue(null, "Frontside");
			frontside = frontside.replace("<b>", "");
			frontside = frontside.replace("&lt;b&gt;", "");
			frontside = frontside.replace("</b>", "");
			frontside = frontside.replace("&lt;/b&gt;", "");
			frontside = frontside.replace("<i>", "");
			frontside = frontside.replace("&lt;i&gt;", "");
			frontside = frontside.replace("</i>", "");
			frontside = frontside.replace("&lt;/i&gt;", "");
			testsHit = xpp.getAttributeValue(null, "TestsHit");
			testsTotal = xpp.getAttributeValue(null, "TestsTotal");

			currentCard.setSuperCategory(categoryName);
			currentCard.setDeckNumber(deckNumber);
			currentCard.setAmountLearnedBack(Integer
					.parseInt(amountLearnedBack));
			currentCard.setAmountLearnedFront(Integer
					.parseInt(amountLearnedFront));
			currentCard.setBackside(backside);
			// Expects a two-digit day, English month abbreviation, four-digit year and 24-hour
			// time, separated as in the pattern; the English locale keeps month names independent
			// of the device.
			SimpleDateFormat format = new SimpleDateFormat(
					"dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			currentCard.setDateCreated(format.parse(dateCreated));
			// A card without DateExpired gets deck number 0, overriding the value set just above.
			// DateTested is also optional, but the other three dates are parsed without a null
			// check.
			if (dateExpired != null)
				currentCard.setDateExpired(format.parse(dateExpired));
			else
				currentCard.setDeckNumber(0);
			currentCard.setDateModified(format.parse(dateModified));
			if (dateTested != null)
				currentCard.setDateTested(format.parse(dateTested));
			currentCard.setDateTouched(format.parse(dateTouched));
			currentCard.setTestsHit(Integer.parseInt(testsHit));
			currentCard.setTestsTotal(Integer.parseInt(testsTotal));
			currentCard.setFrontside(frontside);

		} else if (currentCard != null && currentTag != null
				&& tagName.equals(Lesson_IMAGE)) {
			// An image before any Side tag (sideNum 0) or inside a third side is ignored.
			if (sideNum == 1) {
				String imageFrontsideId = xpp.getAttributeValue(null, "id");
				currentCard.setImageFrontsideId(imageFrontsideId);
			} else if (sideNum == 2) {
				String imageBacksideId = xpp.getAttributeValue(null, "id");
				currentCard.setImageBacksideId(imageBacksideId);
			}
		}

	}

	/**
	 * Keeps directoryList aligned with depth. With [All, A, B] and a check value of 3, a depth-5
	 * category is appended, a depth-4 sibling replaces B, and a depth-3 category takes the last
	 * branch: entries from index 1 onward are removed, giving [All, C] and a check value of 2.
	 */
	private void databaseNameGenerator(String categoryName, int categoryDepth) {
		if (categoryDepth == 2) {
			getDirectoryList().add(allCatName);
			directoryListCheck++;
		} else if (categoryDepth == directoryListCheck + 2) {
			getDirectoryList().add(categoryName);
			directoryListCheck++;
		} else if (categoryDepth == directoryListCheck + 1) {
			getDirectoryList().remove(categoryDepth - 2);
			getDirectoryList().add(categoryName);
		} else {
			int check = getDirectoryList().size();
			for (int i = categoryDepth - 2; i < check; i++) {
				getDirectoryList().remove(categoryDepth - 2);
			}
			getDirectoryList().add(categoryName);
			directoryListCheck = getDirectoryList().size();
		}
	}

	/**
	 * Attributes are read here because the pull parser exposes them only while positioned on the
	 * start tag.
	 */
	private void handleStartTag(XmlPullParser xpp) throws ParseException {
		tagName = xpp.getName();
		if (tagName.equals(Lesson_CATEGORY)) {
			// A Category at depth 2 is taken as the first one, so there is no previous category to
			// complete. Completion happens before directoryList is updated, so it still uses the
			// previous category's path.
			if (xpp.getDepth() != 2) {
				currentCategory.setCardNumber(cardNumber);
				currentCategory.setDatabaseName(NameHelper
						.getCatdbNamePullParser(getDirectoryList()));
				if (currentCategory.getCategoryDepth() - 3 < 0) {
					currentCategory.setSuperCategory("root");
				} else {
					currentCategory.setSuperCategory(getDirectoryList().get(
							currentCategory.getCategoryDepth() - 3));
				}
				getCategories().add(currentCategory);
			}
			currentCategory = new Category();
			cardNumber = 0;
			deckNum = 0;
			catName = xpp.getAttributeValue(null, "name");
			handleCategoryDirectory(xpp);
			databaseNameGenerator(currentCategory.getCategoryName(),
					currentCategory.getCategoryDepth());
		} else if (tagName.equals(Lesson_DECK)) {
			deckNum++;
		} else if (tagName.equals(Lesson_CARD)) {
			// Counts every Card start tag, including cards whose attributes are skipped while
			// currentTag is null.
			setTotalCardNumber(getTotalCardNumber() + 1);
			cardNumber++;
			sideNum = 0;
			currentCard = new Card();
			handleAttributes(xpp);
		} else if (tagName.equals(Lesson_SIDE)) {
			sideNum++;
		} else if (tagName.equals(Lesson_IMAGE)) {
			handleAttributes(xpp);
		} else if (tagName.equals(Lesson_SESSION)) {
			currentSession = new Session();
			handleStatistics(xpp);

		} else {
			// Records the name of any unrecognised element so later Card, image and session tags
			// pass the currentTag check.
			currentTag = tagName;
		}
	}

	/**
	 * All six session attributes are required: both dates are parsed and the four counts are
	 * converted with Integer.parseInt.
	 */
	private void handleStatistics(XmlPullParser xpp) throws ParseException {
		if (currentSession != null && currentTag != null
				&& tagName.equals(Lesson_SESSION)) {
			end = xpp.getAttributeValue(null, "end");
			failed = xpp.getAttributeValue(null, "failed");
			passed = xpp.getAttributeValue(null, "passed");
			relearned = xpp.getAttributeValue(null, "relearned");
			skipped = xpp.getAttributeValue(null, "skipped");
			start = xpp.getAttributeValue(null, "start");
			SimpleDateFormat format = new SimpleDateFormat(
					"dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			currentSession.setEnd(format.parse(end));
			currentSession.setFailed(Integer.parseInt(failed));
			currentSession.setPassed(Integer.parseInt(passed));
			currentSession.setRelearned(Integer.parseInt(relearned));
			currentSession.setSkipped(Integer.parseInt(skipped));
			currentSession.setStart(format.parse(start));
			sessions.add(currentSession);
		}
	}

	private void handleCategoryDirectory(XmlPullParser xpp) {
		// The root element has depth 1, so a Category directly under the root has depth 2.
		categoryDepth = xpp.getDepth();
		categoryName = xpp.getAttributeValue(null, "name");
		currentCategory.setCategoryDepth(categoryDepth);
		if (categoryName.equals("All"))
			currentCategory.setCategoryName(allCatName);
		else
			currentCategory.setCategoryName(categoryName);
	}

	/**
	 * Sets each category's number to the count of categories exactly one level deeper that appear
	 * after it, scanning up to the next category at the same depth or the end of the list. For
	 * depths [2, 3, 4, 3] the results are 2, 1, 0, 0.
	 */
	private void modifyCategoryNumbers(List<Category> categories) {
		List<Integer> depth = new ArrayList<Integer>();
		ListIterator<Category> catListiIterator1 = categories.listIterator();
		while (catListiIterator1.hasNext()) {
			Category category = catListiIterator1.next();
			depth.add(category.getCategoryDepth());
		}
		ListIterator<Integer> depthListIterator = depth.listIterator();
		ListIterator<Category> catListiIterator2 = categories.listIterator();
		int pos = 1;
		while (depthListIterator.hasNext()) {
			Category category = catListiIterator2.next();
			Integer currentInt = depthListIterator.next();
			Integer nextInt = currentInt + 1;
			int location = pos;
			int count = 0;
			while (location < depth.size() && depth.get(location) != currentInt) {
				if (depth.get(location) == nextInt)
					count++;
				location++;
			}
			category.setCategoryNumber(count);
			pos++;
		}
	}

	/**
	 * Parsing never changes this value; each category's child count is stored on the Category
	 * itself.
	 */
	public int getCategoryNumber() {
		return categoryNumber;
	}

	public void setCategoryNumber(int categoryNumber) {
		this.categoryNumber = categoryNumber;
	}

	/**
	 * Returns the live list, so callers share its contents with the parser.
	 */
	public List<Card> getCards() {
		return cards;
	}

	public void setCards(List<Card> cards) {
		this.cards = cards;
	}

	public int getTotalCardNumber() {
		return totalCardNumber;
	}

	public void setTotalCardNumber(int totalCardNumber) {
		this.totalCardNumber = totalCardNumber;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	/**
	 * After parsing, this holds the path of the last category in the document.
	 */
	public List<String> getDirectoryList() {
		return directoryList;
	}

	public void setDirectoryList(List<String> directoryList) {
		this.directoryList = directoryList;
	}

}
