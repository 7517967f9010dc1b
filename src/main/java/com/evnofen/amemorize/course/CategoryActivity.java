/*
 * Shows one level of the course tree: the courses of the root database, or the sub-categories and
 * cards of one course or category. onCreate derives this level's database from the category name
 * and the parent's database name. Each onResume reopens that database and rebuilds the expandable
 * list, and onPause closes it again. Tapping a category row starts another instance of this same
 * screen one level down. Tapping a card row opens the viewer, whose result, like the editor's,
 * returns to onActivityResult and is written through storeCard.
 */
package com.evnofen.amemorize.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.evnofen.amemorize.R;
import com.evnofen.amemorize.adapters.MyListAdapter;
import com.evnofen.amemorize.db.CardsDataSource;
import com.evnofen.amemorize.helper.CardHeaderInfoHelper;
import com.evnofen.amemorize.helper.CatHeaderInfoHelper;
import com.evnofen.amemorize.helper.ExportCatHelper;
import com.evnofen.amemorize.helper.FontHelper;
import com.evnofen.amemorize.helper.NameHelper;
import com.evnofen.amemorize.helper.ZipHelper;
import com.evnofen.amemorize.model.Card;
import com.evnofen.amemorize.model.Category;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the courses of the root database, or the sub-categories and the cards (one group per
 * deck) of one course or category, and stores the cards that EditCardActivity hands back.
 */
public class CategoryActivity extends Activity {

	/**
	 * This one value is both the category name that marks the top level and the name of the
	 * database that lists the courses. At the root the title, menus, add action and export type
	 * switch to their course variants.
	 */
	public static final String ROOT_DATA_BASE = "root";

	/**
	 * Result codes of EditCardActivity and ViewCardActivity.
	 */
	private static final int SINGLE_CARD = 3, MULTIPLE_CARD = 4, EDIT_CARD = 40;
	/**
	 * The viewer and the editor share this request code, so onActivityResult tells their results
	 * apart by result code alone.
	 */
	private static final int CARD_REQUEST = 1;
	/**
	 * Context menu item ids. EXPORT_CAT has the same value as CARD_REQUEST, but menu ids and
	 * request codes never meet.
	 */
	private static final int EXPORT_CAT = 1, DELETE_CAT = 2;

	/**
	 * Intent extra keys shared with the screens started here and with the result intents. The
	 * tests pass the same literal strings, so renaming a value breaks every reader of that extra.
	 */
	private static final String catName = "currentCategory";
	private static final String revStyle = "reviewStyle";
	private static final String supCat = "superCategory";
	private static final String dBSupName = "superDataBaseName";
	private static final String dBName = "dataBaseName";
	private static final String whichCard = "whichCards";
	private static final String fSide = "Frontside";
	private static final String bSide = "Backside";
	private static final String dNum = "DeckNumber";
	private static final String cState = "CardState";
	private static final String imPath = "imagePath";
	private static final String imOldPath = "imageOldPath";
	private static final String exportType = "exportType";
	private static final String exportDuty = "exportDuty";
	// EditCardActivity reads these two with capitals
	private static final String editSupCat = "SuperCategory";
	private static final String editCatName = "CurrentCategory";

	/**
	 * All four are set once in onCreate from the launching intent. dataBaseName is the only
	 * database this screen reads or writes.
	 */
	private String categoryName, reviewStyle, superCategory, dataBaseName;
	private boolean root;
	/**
	 * The card last opened through viewCard. An EDIT_CARD result rewrites this same object, so it
	 * must still hold the viewed card when that result arrives.
	 */
	private Card card;
	/**
	 * The category whose row was last long-pressed. The export and delete actions read it after
	 * the menu or dialog closes.
	 */
	private Category selectedCategory;

	CardsDataSource datasource;
	MyListAdapter adapter;
	ExpandableListView listView;
	TextView cardNumber, catNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.card_cat_list);

		Intent intent = getIntent();
		categoryName = intent.getStringExtra(catName);
		// At the root reviewStyle is the boolean false, so this gives null there.
		reviewStyle = intent.getStringExtra(revStyle);
		superCategory = intent.getStringExtra(supCat);
		// Root is detected by name alone. For example, currentCategory "My Words" with
		// superDataBaseName "root" gets its name from NameHelper, and the tests use rootMyWords.db
		// for that pair.
		root = ROOT_DATA_BASE.equals(categoryName);
		dataBaseName = root ? ROOT_DATA_BASE : NameHelper.getNameDB(categoryName,
				intent.getStringExtra(dBSupName));
		// Only constructed here. onResume, or onActivityResult when it runs first, opens it before
		// any query.
		datasource = new CardsDataSource(this, dataBaseName);

		// Looked up before the list has rows, since the group rows reuse this id.
		TextView title = (TextView) findViewById(R.id.group_list_view_title);
		title.setText(root ? getText(R.string.category_list_view_title) : categoryName);
		title.setTypeface(FontHelper.getRobotoBold(this));
		TextView reviewStyleTV = (TextView) findViewById(R.id.category_list_view_review_style);
		reviewStyleTV.setText(reviewStyle);
		reviewStyleTV.setTypeface(FontHelper.getRobotoLight(this));
		cardNumber = (TextView) findViewById(R.id.category_card_number);
		cardNumber.setTypeface(FontHelper.getRobotoRegular(this));
		catNumber = (TextView) findViewById(R.id.category_cat_number);
		catNumber.setTypeface(FontHelper.getRobotoRegular(this));
		TextView emptyTV = (TextView) findViewById(R.id.category_list_view_empty);
		emptyTV.setTypeface(FontHelper.getRobotoRegular(this));

		Button collapseAll = (Button) findViewById(R.id.collapse_all_button);
		collapseAll.setTypeface(FontHelper.getRobotoBoldCondensed(this));
		collapseAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the adapter built by the latest fillList. A click can only come after
				// onResume has built it.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					listView.collapseGroup(i);
				}
			}
		});
		Button emptyAdd = (Button) findViewById(R.id.category_list_view_empty_button_add);
		emptyAdd.setTypeface(FontHelper.getRobotoBoldCondensed(this));
		emptyAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addItem();
			}
		});

		listView = (ExpandableListView) findViewById(R.id.cat_card_list_view);
		// While the adapter has no groups, the list hides and the view with id empty is shown in
		// its place.
		listView.setEmptyView(findViewById(R.id.empty));
		// This lets long presses on rows reach onCreateContextMenu.
		registerForContextMenu(listView);
		listView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Object child = adapter.getChild(groupPosition, childPosition);
				// Category rows and card rows are both children in the adapter. The runtime type
				// of the child decides whether to go down a level or open the card.
				if (child instanceof Category) {
					openCategory((Category) child);
				} else {
					viewCard((Card) child);
				}
				return true;
			}
		});
	}

	/**
	 * Rebuilds the list: the category group (when there are categories), then one group per
	 * non-empty deck from the highest deck down to 0.
	 */
	private void fillList() throws ParseException {
		ArrayList<CatHeaderInfoHelper> catList = new ArrayList<CatHeaderInfoHelper>();
		ArrayList<CardHeaderInfoHelper> cardList = new ArrayList<CardHeaderInfoHelper>();
		List<Category> categories = datasource.findAllCategories();
		// When there are no categories there is no category group at all, and group 0 is then the
		// highest non-empty deck.
		if (categories.size() != 0) {
			CatHeaderInfoHelper catHeader = new CatHeaderInfoHelper();
			catHeader.setCatList(new ArrayList<Category>(categories));
			catList.add(catHeader);
		}
		// Counts down so the highest deck is listed first. For example, a maximum deck of 2 gives
		// groups for decks 2, 1 and 0, and any deck without cards is skipped.
		for (int i = datasource.getMaxDeckNumber(); i > -1; i--) {
			List<Card> cards = datasource.findDeckCards(i);
			if (cards.size() != 0) {
				CardHeaderInfoHelper cardHeader = new CardHeaderInfoHelper();
				// The list is copied because the header holds an ArrayList, while the query
				// returns a List.
				cardHeader.setCardList(new ArrayList<Card>(cards));
				cardList.add(cardHeader);
			}
		}
		// A new adapter is built on every call, replacing the previous one.
		adapter = new MyListAdapter(this, cardList, catList);
		listView.setAdapter(adapter);
		// Both counts come from the whole database of this level, not from the rows shown.
		cardNumber.setText(getString(R.string.category_list_view_card_num) + " " + datasource.CardsCount());
		catNumber.setText(getString(R.string.category_list_view_cat_num) + " " + datasource.CategoriesCount());
	}

	/**
	 * The child's name becomes currentCategory and this screen's database becomes
	 * superDataBaseName. From that pair, onCreate of the new instance derives the child's
	 * database.
	 */
	private void openCategory(Category category) {
		Intent intent = new Intent(this, CategoryActivity.class);
		intent.putExtra(catName, category.getCategoryName());
		intent.putExtra(revStyle, category.getReviewStyle());
		intent.putExtra(supCat, categoryName);
		intent.putExtra(dBSupName, dataBaseName);
		startActivity(intent);
	}

	/**
	 * The viewer gets only the front side, the deck as text and a state label, plus the names it
	 * needs to find the database. For example, deck 3 with an expiry date already passed is
	 * labelled expired, and deck 3 with a future expiry is labelled learned.
	 */
	private void viewCard(Card tappedCard) {
		card = tappedCard;
		// Deck 0 is not learned whatever the expiry date, as in the list rows.
		int state = card.getDeckNumber() == 0 ? R.string.card_list_row_state_not_learned
				: new Date().after(card.getDateExpired()) ? R.string.card_list_row_state_expired
						: R.string.card_list_row_state_learned;
		Intent intent = new Intent(this, ViewCardActivity.class);
		intent.putExtra(dBName, dataBaseName);
		intent.putExtra(catName, categoryName);
		intent.putExtra(supCat, superCategory);
		intent.putExtra(fSide, card.getFrontside());
		intent.putExtra(dNum, String.valueOf(card.getDeckNumber()));
		intent.putExtra(cState, getString(state));
		// Started for a result so the viewer's result code reaches onActivityResult.
		startActivityForResult(intent, CARD_REQUEST);
	}

	/**
	 * At the root, a new course is made by its own screen, and no result is expected. Below the
	 * root, the card editor is started for a result, which comes back as SINGLE_CARD or
	 * MULTIPLE_CARD.
	 */
	private void addItem() {
		if (root) {
			startActivity(new Intent(this, NewCourseActivity.class));
		} else {
			Intent intent = new Intent(this, EditCardActivity.class);
			intent.putExtra(editSupCat, superCategory);
			intent.putExtra(editCatName, categoryName);
			intent.putExtra(dBName, dataBaseName);
			startActivityForResult(intent, CARD_REQUEST);
		}
	}

	/**
	 * The position of the chosen item in learn_cards_names is passed on as whichCards. The array's
	 * order therefore decides which set findLearnCards and LearnActivity use.
	 */
	private void chooseLearnCards() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.learn_choose_cards).setItems(R.array.learn_cards_names,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						learn(which);
					}
				});
		builder.create().show();
	}

	/**
	 * LearnActivity needs at least one card in the chosen set, so an empty set gives a toast.
	 */
	private void learn(int whichCards) {
		try {
			// This query only tests for emptiness. LearnActivity receives just the index.
			if (datasource.findLearnCards(whichCards).size() == 0) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"There is no card to learn\nin this set!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
		} catch (ParseException e) {
			// A parse failure skips the emptiness check, and LearnActivity is still started.
			e.printStackTrace();
		}
		Intent intent = new Intent(this, LearnActivity.class);
		intent.putExtra(dBName, dataBaseName);
		intent.putExtra(catName, categoryName);
		intent.putExtra(supCat, superCategory);
		intent.putExtra(revStyle, reviewStyle);
		intent.putExtra(whichCard, whichCards);
		startActivity(intent);
	}

	/**
	 * Any other result code, such as a cancel, opens the database and stores nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs before onResume, while the database is still closed.
		datasource.open();
		try {
			switch (resultCode) {
			case SINGLE_CARD:
			case MULTIPLE_CARD:
				// A new card gets one timestamp for its created, modified and touched dates. All
				// its other fields keep Card's defaults.
				Card newCard = new Card();
				Date now = new Date();
				newCard.setDateCreated(now);
				newCard.setDateModified(now);
				newCard.setDateTouched(now);
				storeCard(newCard, data);
				// After storing, the editor is started again at once. Cards can then be entered
				// one after another until a result other than MULTIPLE_CARD ends the chain.
				if (resultCode == MULTIPLE_CARD) {
					addItem();
				}
				break;
			case EDIT_CARD:
				// EditCardActivity has already removed the old row; the card keeps its learning
				// state.
				storeCard(card, data);
				break;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the card with the returned sides. Its picture stays when imagePath equals
	 * imageOldPath; otherwise the old file goes and a new imagePath is copied in.
	 */
	private void storeCard(Card newCard, Intent data) throws ParseException {
		newCard.setFrontside(data.getStringExtra(fSide));
		newCard.setBackside(data.getStringExtra(bSide));
		// The card is filed under this screen's category name.
		newCard.setSuperCategory(categoryName);
		String imagePath = data.getStringExtra(imPath);
		// Editing a card without changing its picture returns equal paths, so this block is
		// skipped and the image id stays. A null imagePath always enters the block and drops any
		// old picture.
		if (imagePath == null || !imagePath.equals(data.getStringExtra(imOldPath))) {
			// Pictures live in one folder per database under the app's external files.
			File imageFolder = getExternalFilesDir(NameHelper.getImageDestinationPath(dataBaseName));
			// A new card has no image id yet, so only an edited card can lose a file here.
			if (newCard.getImageBacksideId() != null) {
				new File(imageFolder, newCard.getImageBacksideId()).delete();
				newCard.setImageBacksideId(null);
			}
			if (imagePath != null) {
				// The name uses the card count taken before create adds this card.
				String imageName = NameHelper.getNameImage(categoryName,
						newCard.getFrontside(), datasource.CardsCount());
				try {
					OutputStream out = new FileOutputStream(new File(imageFolder, imageName));
					// copyStream closes the input stream itself, and the output is closed on the
					// next line.
					ZipHelper.copyStream(new FileInputStream(imagePath), out);
					out.close();
					// The id is set only after the copy succeeds. On an IOException the card is
					// still stored, without a picture.
					newCard.setImageBacksideId(imageName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		datasource.create(newCard);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The root and inner levels inflate different option menus.
		getMenuInflater().inflate(root ? R.menu.root_option_menu
				: R.menu.card_category_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.category_option_add_item:
			addItem();
			break;
		case R.id.category_option_learn_category:
			chooseLearnCards();
			break;
		}
		// Returns true even for items this switch does not handle.
		return true;
	}

	/**
	 * Only the children of the category group get a menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The packed position holds the row type, group and child. A long press on a group header
		// returns here without items, so no menu appears.
		long position = ((ExpandableListContextMenuInfo) menuInfo).packedPosition;
		if (ExpandableListView.getPackedPositionType(position) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			return;
		}
		Object child = adapter.getChild(ExpandableListView.getPackedPositionGroup(position),
				ExpandableListView.getPackedPositionChild(position));
		if (child instanceof Category) {
			// Kept because the later item callback receives only the menu item.
			selectedCategory = (Category) child;
			menu.setHeaderTitle(root ? R.string.cat_menu_course_title : R.string.cat_menu_cat_title);
			menu.add(0, EXPORT_CAT, 0, root ? R.string.cat_menu_course_export : R.string.cat_menu_cat_export);
			menu.add(0, DELETE_CAT, 0, root ? R.string.cat_menu_course_delete : R.string.cat_menu_cat_delete);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case EXPORT_CAT:
			// Export starts at once. Delete first shows a dialog: its positive button calls
			// exportCategory(false), and its negative button just closes it.
			exportCategory(true);
			break;
		case DELETE_CAT:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.warning)
					.setTitle(selectedCategory.getCategoryName())
					.setMessage(root ? R.string.category_option_remove_course_message
							: R.string.category_option_remove_category_message)
					.setPositiveButton(R.string.category_option_remove_category_positive,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									exportCategory(false);
								}
							})
					.setNegativeButton(R.string.category_option_remove_category_negative, null);
			builder.create().show();
			break;
		}
		return true;
	}

	/**
	 * ExportCatHelper exports the chosen category, or deletes it when duty is false.
	 */
	private void exportCategory(boolean duty) {
		Intent intent = new Intent(this, ExportCatHelper.class);
		// Both database extras carry this screen's database, since the selected child is a row in
		// it. Its name travels as currentCategory.
		intent.putExtra(dBName, dataBaseName);
		intent.putExtra(catName, selectedCategory.getCategoryName());
		intent.putExtra(dBSupName, dataBaseName);
		// The tests show that the notification text follows this type, for example Course Exported
		// against Category Exported.
		intent.putExtra(exportType, root ? "course" : "category");
		intent.putExtra(exportDuty, duty);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopened on each return, since onPause closed it. The list is then rebuilt so rows and
		// counts reflect changes made on other screens.
		datasource.open();
		try {
			fillList();
		} catch (ParseException e) {
			// On a parse failure the list and counts are not rebuilt.
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closed on every pause. The next onResume or onActivityResult reopens it.
		datasource.close();
	}
}
