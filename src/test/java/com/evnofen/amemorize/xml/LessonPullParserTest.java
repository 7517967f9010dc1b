/*
 * Feeds lesson XML to LessonPullParser and checks what it builds. The top category "All" takes the
 * course name given to the constructor. Each nested category takes its parent chain as its
 * database name and counts its direct subcategories. Cards take the database name of the category
 * that encloses them. A second test sets a German default locale, checks that English month names
 * still parse and that every session element yields its own object.
 */
package com.evnofen.amemorize.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.evnofen.amemorize.model.Card;
import com.evnofen.amemorize.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LessonPullParserTest {

	@Test
	public void readsNestedCategoriesAndCards() throws Exception {
		// Front text is escaped once and back text twice, yet both come out as plain "uno" and
		// "one", so the parser removes tags after decoding entities.
		String xml = "<Lesson><Category name=\"All\"><Deck>"
				+ card("&lt;b&gt;uno&lt;/b&gt;", "&amp;lt;i&amp;gt;one&amp;lt;/i&amp;gt;", "")
				+ "</Deck><Deck>" + card("dos", "two", "DateExpired=\"05-Mar-2010 14:30:00\"")
				+ card("tres", "three", "") + "</Deck><Category name=\"Verbs\"><Category name=\"Irregular\"/>"
				+ "<Category name=\"Regular\"><Deck>" + card("ir", "go", "") + "</Deck></Category></Category>"
				+ "<Category name=\"Nouns\"><Deck>" + card("gato", "cat", "") + "</Deck></Category></Category></Lesson>";
		LessonPullParser parser = new LessonPullParser("Spanish");
		parser.parseXML(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(xml.getBytes("UTF-8")));
		List<String> categories = new ArrayList<String>();
		for (Category c : parser.getCategories()) {
			categories.add(c.getCategoryName() + " " + c.getDatabaseName() + " " + c.getSuperCategory() + " "
					+ c.getCategoryNumber());
		}
		// The numbers count direct subcategories: the course has Verbs and Nouns (2), Verbs has
		// Irregular and Regular (2), and the leaves have 0.
		assertEquals("[Spanish root root 2, Verbs rootSpanish Spanish 2, Irregular rootSpanishVerbs Verbs 0,"
				+ " Regular rootSpanishVerbs Verbs 0, Nouns rootSpanish Spanish 0]", categories.toString());
		List<String> cards = new ArrayList<String>();
		for (Card c : parser.getCards()) {
			cards.add(c.getFrontside() + " " + c.getBackside() + " " + c.getDeckNumber() + " " + c.getDatabaseName());
		}
		// dos and tres share the second Deck element yet get 2 and 0, so the deck number isn't the
		// Deck element's position; only dos, the card with DateExpired, is outside deck 0.
		assertEquals("[uno one 0 rootSpanish, dos two 2 rootSpanish, tres three 0 rootSpanish,"
				+ " ir go 0 rootSpanishVerbsRegular, gato cat 0 rootSpanishNouns]", cards.toString());
		// GregorianCalendar months start at 0, so 2 is March, matching "05-Mar-2010 14:30:00".
		assertEquals(new GregorianCalendar(2010, 2, 5, 14, 30).getTime(), parser.getCards().get(1).getDateExpired());
	}

	@Test
	public void readsEverySessionAndEnglishMonthsInAnyLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// A German default locale checks that the English "Mar" still parses; the finally block
		// restores the locale so later tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			String session = "<session start=\"05-Mar-2010 14:00:00\" end=\"05-Mar-2010 14:30:00\" failed=\"1\""
					+ " passed=\"2\" relearned=\"0\" skipped=\"0\"/>";
			String xml = "<Lesson><Category name=\"All\"><Deck>" + card("uno", "one", "DateExpired=\"05-Mar-2010 14:30:00\"")
					+ "</Deck></Category>" + session + session + "</Lesson>";
			LessonPullParser parser = new LessonPullParser("Spanish");
			parser.parseXML(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(xml.getBytes("UTF-8")));
			assertEquals(new GregorianCalendar(2010, 2, 5, 14, 30).getTime(), parser.getCards().get(0).getDateExpired());
			// Two identical session elements must give two sessions held as distinct objects.
			assertEquals(2, parser.sessions.size());
			assertNotSame(parser.sessions.get(0), parser.sessions.get(1));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * Builds one Card element with zeroed counters and fixed created, modified and touched dates;
	 * front and back go in unescaped, so callers pass already escaped text, and extra attributes
	 * such as DateExpired go in through the last argument.
	 */
	private static String card(String front, String back, String more) {
		String date = "\"01-Jan-2010 10:00:00\"";
		return "<Card Frontside=\"" + front + "\" Backside=\"" + back + "\" AmountLearnedBack=\"0\""
				+ " AmountLearnedFront=\"0\" TestsHit=\"0\" TestsTotal=\"0\" DateCreated=" + date
				+ " DateModified=" + date + " DateTouched=" + date + " " + more + "/>";
	}
}
