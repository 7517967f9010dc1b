/*
 * Pins the names NameHelper derives. Database names chain: the space-stripped category name is
 * appended to the parent's name without ".db". For an imported path, all but the last element give
 * the category database and the whole path gives the card database, each rooted at "root". Image
 * and export names drop spaces and punctuation.
 */
package com.evnofen.amemorize.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class NameHelperTest {

	@Test
	public void databaseImageAndExportNames() {
		assertEquals("rootMyWords.db", NameHelper.getNameDB("My Words", "root"));
		assertEquals("rootMyWordsVerbs.db", NameHelper.getNameDB("Verbs", "rootMyWords.db"));
		List<String> path = Arrays.asList("Feedback", "Phrasal verbs");
		assertEquals("rootFeedback", NameHelper.getCatdbNamePullParser(path));
		assertEquals("rootFeedbackPhrasalverbs", NameHelper.getCarddbNamePullParser(path));
		// The import path name must equal the chained screen name minus ".db", so imported cards
		// land in the file the screens open.
		assertEquals(NameHelper.getCarddbNamePullParser(path) + ".db",
				NameHelper.getNameDB("Phrasal verbs", NameHelper.getNameDB("Feedback", "root")));
		// A single-element path maps to "root" alone.
		assertEquals("root", NameHelper.getCatdbNamePullParser(Arrays.asList("All")));
		// Course and card text lose spaces and "!", with the number appended after "_".
		assertEquals("imMyWordsgoon_3.jpg", NameHelper.getNameImage("My Words", "go on!", 3));
		assertEquals("/images/rootMyWords", NameHelper.getImageDestinationPath("rootMyWords.db"));
		assertEquals("MyWords2", NameHelper.getCatExport("My_Words (2)"));
	}
}
