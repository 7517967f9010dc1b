package com.evnofen.amemorize.helper;

import java.util.List;

public class NameHelper {

	public static final String LOGTAG = "AMEMORIZE";

	// build the database name from the super database name and the
	// category name, with symbols that are not allowed in file names removed
	public static String getNameDB(String currentCategoryName,
			String superDataBaseName) {

		// The same character set is stripped in every method here, so names built by different
		// helpers stay comparable.
		String dbName = superDataBaseName.replace(".db", "").replaceAll(
				"\\s|\\_|\\@|\\#|\\$|\\%|\\!|\\^|\\&|\\*|\\(|\\)|\\[|\\]|\\`|\\{|\\}|\\,|\\.|\\>|\\<|\\?|\\~|\\+|\\=|\\-|\\/|\\:|\\;|\\'", "");

		dbName += currentCategoryName.replaceAll(
				"\\s|\\_|\\@|\\#|\\$|\\%|\\!|\\^|\\&|\\*|\\(|\\)|\\[|\\]|\\`|\\{|\\}|\\,|\\.|\\>|\\<|\\?|\\~|\\+|\\=|\\-|\\/|\\:|\\;|\\'", "");

		// Example: ("My Cat", "decks.db") gives "decksMyCat.db".
		dbName += ".db";

		return dbName;
	}

	// get Category name which is using in roots
	public static String getCatdbNamePullParser(List<String> directoryList) {

		String catdbName = "root";

		// Stops before the last entry, which getCarddbNamePullParser adds. Example: ["My Cat",
		// "Deck 1"] gives "rootMyCat" here and "rootMyCatDeck1" there. An empty or one-item list
		// gives "root".
		for (int i = 0; i < directoryList.size() - 1; i++) {
			catdbName = catdbName
					+ directoryList
							.get(i)
							.replaceAll(
									"\\s|\\_|\\@|\\#|\\$|\\%|\\!|\\^|\\&|\\*|\\(|\\)|\\[|\\]|\\`|\\{|\\}|\\,|\\.|\\>|\\<|\\?|\\~|\\+|\\=|\\-|\\/|\\:|\\;|\\'",
									"");
		}

		return catdbName;
	}

	// get Card database name which is using in roots
	public static String getCarddbNamePullParser(List<String> directoryList) {

		String catdbName = "root";

		for (int i = 0; i < directoryList.size(); i++) {
			catdbName = catdbName
					+ directoryList
							.get(i)
							.replaceAll(
									"\\s|\\_|\\@|\\#|\\$|\\%|\\!|\\^|\\&|\\*|\\(|\\)|\\[|\\]|\\`|\\{|\\}|\\,|\\.|\\>|\\<|\\?|\\~|\\+|\\=|\\-|\\/|\\:|\\;|\\'",
									"");
		}

		return catdbName;
	}

	// build the image file name from the category name, the front side
	// and the card number
	public static String getNameImage(String categoryName, String frontside,
			int cardsNum) {
		String nameImage = "";

		// The underscore is added after stripping, so it survives. Example: ("My Cat", "Front", 3)
		// gives "imMyCatFront_3.jpg".
		nameImage = "im"
				+ categoryName.replaceAll(
						"\\s|\\_|\\@|\\#|\\$|\\%|\\!|\\^|\\&|\\*|\\(|\\)|\\[|\\]|\\`|\\{|\\}|\\,|\\.|\\>|\\<|\\?|\\~|\\+|\\=|\\-|\\/|\\:|\\;|\\'",
						"")
				+ frontside.replaceAll(
						"\\s|\\_|\\@|\\#|\\$|\\%|\\!|\\^|\\&|\\*|\\(|\\)|\\[|\\]|\\`|\\{|\\}|\\,|\\.|\\>|\\<|\\?|\\~|\\+|\\=|\\-|\\/|\\:|\\;|\\'",
						"") + "_" + cardsNum + ".jpg";

		return nameImage;
	}

	// image folder path for a database name
	public static String getImageDestinationPath(String dbName) {
		// Example: "rootMyCat.db" gives "/images/rootMyCat", relative to a base folder supplied by
		// the caller.
		return "/images/" + dbName.replace(".db", "");
	}

	public static String getExpDeckName(int deckNumber) {
		// Example: 3 gives "Deck 3".
		return "Deck " + deckNumber;
	}

	// get Export Catrgory name
	public static String getCatExport(String categoryName) {
		// Example: "My Cat!" gives "MyCat".
		return categoryName
				.replaceAll(
						"\\s|\\_|\\@|\\#|\\$|\\%|\\!|\\^|\\&|\\*|\\(|\\)|\\[|\\]|\\`|\\{|\\}|\\,|\\.|\\>|\\<|\\?|\\~|\\+|\\=|\\-|\\/|\\:|\\;|\\'",
						"");
	}

	// get ExCategory Name Which Is Similar For All
	public static String getExCatName() {
		return "Category";
	}

}
