/*
 * Runs one flashcard learning session for a database and card selection passed in the launching
 * intent, then writes each card's new review state back to the database. Cards load on a
 * background thread into two lists: dynamicCards sets the order in which cards are shown, and
 * finalCards holds the matching records that will be saved. Show, skip, yes and no handlers move
 * through the cards. Yes gives a card a later expiry date from the chosen review-interval array
 * and moves it to the next deck; no puts it back at deck 0. finishLearn removes and re-creates
 * each card in the database and shows a summary, and onResume and onPause open and close the data
 * source.
 */
package com.evnofen.amemorize.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnofen.amemorize.R;
import com.evnofen.amemorize.db.CardsDataSource;
import com.evnofen.amemorize.helper.AudioPlaybackHelper;
import com.evnofen.amemorize.helper.FontHelper;
import com.evnofen.amemorize.helper.NameHelper;
import com.evnofen.amemorize.helper.NotificationHelper;
import com.evnofen.amemorize.model.Card;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LearnActivity extends Activity {
	public static final String LOGTAG = "AMEMORIZE";

	/**
	 * Keys of the extras read from the launching intent in getInitialInf.
	 */
	private static final String catName = "currentCategory";
	private static final String supCat = "superCategory";
	private static final String dBName = "dataBaseName";
	private static final String revStyle = "reviewStyle";
	private static final String whichCard = "whichCards";

	/**
	 * Preference keys for the ten custom delays, one per deck number; getPreferences parses each
	 * stored string as an int.
	 */
	private static final String delay00 = "delay_after_level_0";
	private static final String delay01 = "delay_after_level_1";
	private static final String delay02 = "delay_after_level_2";
	private static final String delay03 = "delay_after_level_3";
	private static final String delay04 = "delay_after_level_4";
	private static final String delay05 = "delay_after_level_5";
	private static final String delay06 = "delay_after_level_6";
	private static final String delay07 = "delay_after_level_7";
	private static final String delay08 = "delay_after_level_8";
	private static final String delay09 = "delay_after_level_9";

	private String dataBaseName;
	private String categoryName;
	private String reviewStyle;
	private String superCategory;
	/**
	 * Set from the size of finalCards once loading finishes.
	 */
	private int cardsSize = 0;
	private int whichCards;
	/**
	 * Position in dynamicCards of the card on screen; nextIndex and nextIndexYes move it, and
	 * nextCardNo leaves it as it is.
	 */
	private int nIndex = 0;
	/**
	 * Days until the next review, indexed by a card's deck number; getInitialInf picks one array
	 * according to the review style name.
	 */
	int[] reviewDate;

	Chronometer chronometer;
	TextView frontside;
	ImageView backsideImage;
	private SharedPreferences generalSettings;
	CardsDataSource datasource;
	/**
	 * currentCard comes from dynamicCards; currentCardF is the record in finalCards with the same
	 * front text, and that record is the one saved.
	 */
	Card currentCard, currentCardF;
	/**
	 * Both lists are filled by separate findLearnCards calls with the same argument. Answered
	 * cards are removed from dynamicCards, but yes and no always add a record back to finalCards,
	 * so its size stays the same.
	 */
	List<Card> dynamicCards;
	List<Card> finalCards;
	LinearLayout preparingLayout, infoLayout, frontLayout, backLayout, keyControlsLayout;
	View frontDivider, backDivider;
	TextView learnInfsTV, backside;
	CharSequence chSLInfs, chSF, chSB, message, notMessage;
	ViewGroup backSideLayer, yesNoLayer, showSkipLayer;
	/**
	 * Filled from preferences in getPreferences; getInitialInf uses this same array object when
	 * the style is Custom.
	 */
	int[] customReviewStyle = new int[10];
	private int totalCards = 0;
	private int totalLearn = 0;
	/**
	 * Mode codes for backsideImageEdit; only viewImage is passed in this class.
	 */
	private static final int deleteImage = 2;
	private static final int viewImage = 25;
	private static final String MP3_SUFFIX = ".mp3";
	private static final String AUDIO_DIRECTORY = "AudioDir";
	private SharedPreferences audioDirectory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the status bar so the card uses the full screen.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.learn_cards);

		preparingLayout = (LinearLayout) findViewById(R.id.learn_preparing_layout);
		TextView prepareText = (TextView) findViewById(R.id.learn_prepare);
		prepareText.setTypeface(FontHelper.getRobotoBoldCondensed(this));

		infoLayout = (LinearLayout) findViewById(R.id.edit_buttons);
		frontLayout = (LinearLayout) findViewById(R.id.linear_front_edit);
		backLayout = (LinearLayout) findViewById(R.id.linear_back_edit);
		keyControlsLayout = (LinearLayout) findViewById(R.id.key_controls_learning);
		frontDivider = findViewById(R.id.devider);
		backDivider = findViewById(R.id.View02);
		// Only the preparing message shows until the cards have loaded; the other sections are
		// GONE so they cannot be tapped before the lists exist.
		preparingLayout.setVisibility(View.VISIBLE);
		infoLayout.setVisibility(View.GONE);
		frontDivider.setVisibility(View.GONE);
		frontLayout.setVisibility(View.GONE);
		backDivider.setVisibility(View.GONE);
		backLayout.setVisibility(View.GONE);
		keyControlsLayout.setVisibility(View.GONE);

		// getInitialInf must run before the data source is built, because the database name comes
		// from the intent extras.
		getPreferences();
		getInitialInf();
		datasource = new CardsDataSource(this, getDataBaseName());
		datasource.open();

		// The database query runs off the UI thread, and the views are only changed again inside
		// runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					dynamicCards = datasource
							.findLearnCards(getWhichCards());
					finalCards = datasource.findLearnCards(getWhichCards());

					// If findLearnCards throws ParseException, the lists are left unset and this
					// size is never recorded.
					setCardsSize(finalCards.size());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						preparingLayout.setVisibility(View.GONE);
						infoLayout.setVisibility(View.VISIBLE);
						frontDivider.setVisibility(View.VISIBLE);
						frontLayout.setVisibility(View.VISIBLE);
						backDivider.setVisibility(View.VISIBLE);
						backLayout.setVisibility(View.VISIBLE);
						keyControlsLayout.setVisibility(View.VISIBLE);
						prepareDisplay();
						// The chronometer field is assigned in prepareDisplay, so start must come
						// after it. A null chronometer is how onBackPressed tells that loading is
						// still running.
						chronometer.start();
					}
				});
			}
		}).start();
	}

	/**
	 * The preferences hold strings, so each value goes through Integer.parseInt; a stored value
	 * that is not numeric throws NumberFormatException. The defaults are the squares 1, 4, 9 and
	 * so on up to 100.
	 */
	private void getPreferences() throws ClassCastException {
		generalSettings = PreferenceManager.getDefaultSharedPreferences(this);
		customReviewStyle[0] = Integer.parseInt(generalSettings.getString(
				delay00, "1"));
		customReviewStyle[1] = Integer.parseInt(generalSettings.getString(
				delay01, "4"));
		customReviewStyle[2] = Integer.parseInt(generalSettings.getString(
				delay02, "9"));
		customReviewStyle[3] = Integer.parseInt(generalSettings.getString(
				delay03, "16"));
		customReviewStyle[4] = Integer.parseInt(generalSettings.getString(
				delay04, "25"));
		customReviewStyle[5] = Integer.parseInt(generalSettings.getString(
				delay05, "36"));
		customReviewStyle[6] = Integer.parseInt(generalSettings.getString(
				delay06, "49"));
		customReviewStyle[7] = Integer.parseInt(generalSettings.getString(
				delay07, "64"));
		customReviewStyle[8] = Integer.parseInt(generalSettings.getString(
				delay08, "81"));
		customReviewStyle[9] = Integer.parseInt(generalSettings.getString(
				delay09, "100"));
	}

	/**
	 * Binds the first loaded card and sets up the question state: the answer area is hidden and
	 * the show and skip buttons are visible. dynamicCards.get(0) requires at least one card.
	 */
	private void prepareDisplay() {
		chronometer = (Chronometer) findViewById(R.id.chronometer1);
		chronometer.setTypeface(FontHelper.getRobotoBoldCondensed(this));
		// Stops the chronometer so that counting only begins at the start call made after this
		// method.
		chronometer.stop();

		TextView reviewStyleTV = (TextView) findViewById(R.id.learn_review_style);
		reviewStyleTV.setText(getReviewStyle().trim());
		reviewStyleTV.setTypeface(FontHelper.getRobotoRegular(this));

		learnInfsTV = (TextView) findViewById(R.id.learn_current_state);
		// totalCards is fixed here at the starting number of cards; totalLearn must reach it
		// before the session ends by itself.
		totalCards = dynamicCards.size();
		learnInfsTV.setTypeface(FontHelper.getRobotoRegular(this));
		updateLearnInfo();

		Button stopButton = (Button) findViewById(R.id.stop_learning);
		stopButton.setTypeface(FontHelper.getRobotoBold(this));

		TextView frontsideTitle = (TextView) findViewById(R.id.card_frontside_title);
		frontsideTitle.setTypeface(FontHelper.getRobotoBold(this));
		frontside = (TextView) findViewById(R.id.card_frontside_content_text_view);
		frontside.setTypeface(FontHelper.getRobotoMedium(this));
		currentCard = dynamicCards.get(0);
		chSF = currentCard.getFrontside().trim();
		frontside.setText(chSF);

		TextView backsideTitle = (TextView) findViewById(R.id.card_backside_title);
		backsideTitle.setTypeface(FontHelper.getRobotoBold(this));
		backside = (TextView) findViewById(R.id.card_backside_text_view);
		backside.setTypeface(FontHelper.getRobotoRegular(this));
		chSB = currentCard.getBackside().trim();
		backside.setText(chSB);
		backsideImage = (ImageView) findViewById(R.id.card_backside_image);
		backsideImageEdit(viewImage);
		backSideLayer = (ViewGroup) findViewById(R.id.insideCardScrollView);
		// INVISIBLE rather than GONE keeps the answer area's space in the layout, so the card does
		// not shift when the answer is revealed.
		backSideLayer.setVisibility(View.INVISIBLE);

		Button showAnsButton = (Button) findViewById(R.id.show_button);
		showAnsButton.setTypeface(FontHelper.getRobotoRegular(this));
		Button skipCardButton = (Button) findViewById(R.id.skip_button);
		skipCardButton.setTypeface(FontHelper.getRobotoRegular(this));
		showSkipLayer = (ViewGroup) findViewById(R.id.show_skip);

		Button yesButton = (Button) findViewById(R.id.yes_button);
		yesButton.setTypeface(FontHelper.getRobotoRegular(this));
		Button noButton = (Button) findViewById(R.id.no_button);
		noButton.setTypeface(FontHelper.getRobotoRegular(this));
		yesNoLayer = (ViewGroup) findViewById(R.id.learn_notlearn);
		yesNoLayer.setVisibility(View.GONE);
	}

	/**
	 * Example: after 3 of 10 cards are answered yes, the text reads "Learned Cards: 3/10".
	 */
	private void updateLearnInfo() {
		chSLInfs = "Learned Cards: " + totalLearn + "/" + totalCards;
		learnInfsTV.setText(chSLInfs);
	}

	/**
	 * A missing whichCards extra defaults to 0.
	 */
	private void getInitialInf() {
		Intent learnIntent = getIntent();
		setDataBaseName(learnIntent.getStringExtra(dBName));
		setCategoryName(learnIntent.getStringExtra(catName));
		setSuperCategory(learnIntent.getStringExtra(supCat));
		setReviewStyle(learnIntent.getStringExtra(revStyle));
		setWhichCards(learnIntent.getIntExtra(whichCard, 0));

		// The style name is matched by position in the review_style_names resource. A name that
		// matches nothing keeps index 3, the quadratic intervals.
		int checkStyle = 3; // default value
		String[] reviewStyleNames = getResources().getStringArray(
				R.array.review_style_names);
		for (int i = 0; i < reviewStyleNames.length; i++) {
			if (getReviewStyle().equals(reviewStyleNames[i])) {
				checkStyle = i;
				break;
			}
		}
		switch (checkStyle) {
		case 0:
			reviewDate = getResources().getIntArray(R.array.constant_review_style); // Constant
			break;
		case 1:
			reviewDate = getResources().getIntArray(R.array.exponential_review_style); // Exponential
			break;
		case 2:
			reviewDate = getResources().getIntArray(R.array.linear_review_style); // Linear
			break;
		case 3:
			reviewDate = getResources().getIntArray(R.array.quadratic_review_style); // Quadratic
			break;
		case 4:
			// Uses the preference-backed array itself, so the values come from getPreferences.
			reviewDate = customReviewStyle; // Custom
			break;
		}
	}

	/**
	 * Pauses the timer while the dialog is open. The positive button saves the session and shows
	 * the summary, and the negative button resumes the timer.
	 */
	public void stop(View view) {
		chronometer.stop();
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setIcon(R.drawable.warning)
				.setTitle(R.string.learn_stop_alert)
				.setMessage(R.string.learn_stop_alert_message)
				.setPositiveButton(R.string.learn_stop_alert_positive,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									finishLearn();
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}

						})
				.setNegativeButton(R.string.learn_stop_alert_negative,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								chronometer.start();
							}
						});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Reveals the answer and swaps the show and skip buttons for yes and no; nothing is changed in
	 * the lists.
	 */
	public void showAnswer(View view) {
		backSideLayer.setVisibility(View.VISIBLE);
		yesNoLayer.setVisibility(View.VISIBLE);
		showSkipLayer.setVisibility(View.GONE);
	}

	/**
	 * Moves on without recording an answer, so the card keeps its deck number and date.
	 */
	public void skipCard(View view) {
		nextCard();
	}

	/**
	 * Returns the screen to the question state, then updates the matched finalCards record. The
	 * learned card is not added back to dynamicCards, so it leaves the rotation.
	 */
	public void yes(View view) throws ParseException {
		backSideLayer.setVisibility(View.INVISIBLE);
		yesNoLayer.setVisibility(View.GONE);
		showSkipLayer.setVisibility(View.VISIBLE);

		currentCardF = findFinalCard(currentCard);
		dynamicCards.remove(dynamicCards.indexOf(currentCard));
		finalCards.remove(finalCards.indexOf(currentCardF));

		// The expiry date is computed from the current deck number before it is raised. With the
		// custom defaults, a card at deck 2 expires reviewDate[2] = 9 days from now and moves to
		// deck 3.
		currentCardF
				.setDateExpired(nextExpiredDate(currentCardF.getDeckNumber()));
		currentCardF.setDateTested(new Date());
		currentCardF.setDeckNumber(currentCardF.getDeckNumber() + 1);
		// The updated record goes back to the end of finalCards, so finishLearn still saves it.
		finalCards.add(currentCardF);
		totalLearn++;
		updateLearnInfo();

		// The session ends by itself once every starting card has been answered yes.
		if (totalLearn == totalCards) {
			finishLearn();
		} else {
			nextCardYes();
		}
	}

	/**
	 * A card answered no goes back to deck 0 and to the end of both lists, so it comes up again
	 * after the others.
	 */
	public void no(View view) {
		backSideLayer.setVisibility(View.INVISIBLE);
		yesNoLayer.setVisibility(View.GONE);
		showSkipLayer.setVisibility(View.VISIBLE);

		currentCardF = findFinalCard(currentCard);
		dynamicCards.remove(dynamicCards.indexOf(currentCard));
		finalCards.remove(finalCards.indexOf(currentCardF));
		currentCard.setDeckNumber(0);
		currentCard.setDateTested(new Date());
		currentCardF.setDeckNumber(0);
		currentCardF.setDateTested(new Date());
		dynamicCards.add(currentCard);
		finalCards.add(currentCardF);
		// nextCardNo shows index 0 whatever nIndex holds. With one card left, the same card is
		// removed, added back and shown again.
		nextCardNo();
	}

	/**
	 * Matches by exact front text, so when fronts are duplicated the first match wins. If nothing
	 * matches, the last card seen is returned; if the list is empty, a new blank Card is returned.
	 */
	private Card findFinalCard(Card myCard) {
		Iterator<Card> iteratorFinal = finalCards.iterator();
		Card card = new Card();
		while (iteratorFinal.hasNext()) {
			card = iteratorFinal.next();
			if (card.getFrontside().equals(myCard.getFrontside())) {
				break;
			}
		}
		return card;
	}

	/**
	 * Loads the front, back and image of the card at the index kept by nextIndexYes.
	 */
	private void nextCardYes() {
		currentCard = dynamicCards.get(nextIndexYes());
		chSF = currentCard.getFrontside().trim();
		chSB = currentCard.getBackside().trim();
		frontside.setText(chSF);
		backside.setText(chSB);
		backsideImageEdit(viewImage);
	}

	private void nextCardNo() {
		currentCard = dynamicCards.get(0);
		chSF = currentCard.getFrontside().trim();
		chSB = currentCard.getBackside().trim();
		frontside.setText(chSF);
		backside.setText(chSB);
		backsideImageEdit(viewImage);
	}

	/**
	 * Advances through dynamicCards for skip, wrapping to the start.
	 */
	private void nextCard() {
		currentCard = dynamicCards.get(nextIndex());
		chSF = currentCard.getFrontside().trim();
		chSB = currentCard.getBackside().trim();
		frontside.setText(chSF);
		backside.setText(chSB);
		backsideImageEdit(viewImage);
	}

	/**
	 * Called after the answered card was removed, so the card that followed it has shifted into
	 * the same slot and the index is kept. After the last card it wraps to 0. Example: of 5 cards, index 2
	 * is answered, and the old index 3 card is now shown at index 2.
	 */
	private int nextIndexYes() {
		if (getnIndex() < dynamicCards.size()) {
			setnIndex(getnIndex());
		} else {
			setnIndex(0);
		}
		return getnIndex();
	}

	/**
	 * Example: with 5 cards, index 4 wraps to 0, and index 1 becomes 2.
	 */
	private int nextIndex() {
		if (getnIndex() < dynamicCards.size() - 1) {
			setnIndex(getnIndex() + 1);
		} else {
			setnIndex(0);
		}
		return getnIndex();
	}

	/**
	 * Decks beyond the end of the array use its last interval. Example: with the ten custom
	 * values, deck 12 gets reviewDate[9], which is 100 days by default.
	 */
	@SuppressWarnings("deprecation")
	private Date nextExpiredDate(int deckNumber) {
		int nextDays = reviewDate[reviewDate.length - 1];

		if (deckNumber < reviewDate.length) {
			nextDays = reviewDate[deckNumber];
		}
		Calendar rightNow = Calendar.getInstance();
		// Calendar.add carries the day count across month and year ends.
		rightNow.add(Calendar.DAY_OF_YEAR, nextDays);
		Date nextDate = rightNow.getTime();

		return nextDate;
	}

	/**
	 * A card is inserted again with the updated fields only after its old row was removed; every
	 * card leaves finalCards.
	 */
	private void finishLearn() throws ParseException {
		// Reopens the connection before any writes take place.
		datasource.open();
		while (finalCards.size() != 0) {
			Card myFinalCard = finalCards.get(0);
			// Cards never answered are saved again with the fields they had when loaded.
			if (datasource.removeCardIdFromCategory(myFinalCard.getCardId())) {
				datasource.create(myFinalCard);
			}
			finalCards.remove(myFinalCard);
		}
		// The chronometer's displayed text, such as "02:15", becomes the session time in the
		// summary.
		message = "Time: " + chronometer.getText() + "\nTotal Cards: "
				+ totalCards + "\nLearned Cards: " + totalLearn;

		// A single-line version of the summary is passed to the notification.
		notMessage = "Time: " + chronometer.getText() + "|Learned Cards: "
				+ totalLearn + "/" + totalCards;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.chart)
				.setTitle(R.string.learn_stop_info)
				.setMessage(message)
				.setPositiveButton(R.string.learn_stop_info_positive,
						new DialogInterface.OnClickListener() {
							@SuppressWarnings("deprecation")
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The notification is posted and the activity closed only after
								// the summary is acknowledged.
								NotificationHelper.finishLearn(
										LearnActivity.this, notMessage);
								finish();
							}
						});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Falls back to "/mnt/sdcard" when no audio directory preference is stored.
	 */
	private String getAudioDir() throws ClassCastException {
		audioDirectory = PreferenceManager.getDefaultSharedPreferences(this);
		return audioDirectory.getString(AUDIO_DIRECTORY, "/mnt/sdcard");
	}

	/**
	 * Plays the first file named after the card's front, lowercased in the default locale and
	 * trimmed, plus ".mp3"; for example, "Apple " maps to "apple.mp3". The file name comparison is
	 * case-sensitive.
	 */
	@SuppressLint("DefaultLocale")
	public void playbackAudio(View view) {

		File audioFolder = new File(getAudioDir());
		// listFiles returns null when the path is missing or is not a directory, and that case
		// goes straight to the toast.
		File[] filesList = audioFolder.listFiles();
		if (filesList != null) {
			for (int i = 0; i < filesList.length; i++) {
				if (filesList[i].getName().equals(currentCard.getFrontside().toLowerCase().trim() + MP3_SUFFIX)) {
					AudioPlaybackHelper apHelper = new AudioPlaybackHelper(
							LearnActivity.this, filesList[i]);
					apHelper.play();
					return;

				}
			}

		}

		// Reached when the folder cannot be listed or has no matching file.
		Toast toast = Toast.makeText(
				getApplicationContext(),
				"There is no audio for playing in this directory:\n"
						+ audioFolder.getAbsolutePath(), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public String getDataBaseName() {
		return dataBaseName;
	}

	public void setDataBaseName(String dataBaseName) {
		this.dataBaseName = dataBaseName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getReviewStyle() {
		return reviewStyle;
	}

	public void setReviewStyle(String reviewStyle) {
		this.reviewStyle = reviewStyle;
	}

	public String getSuperCategory() {
		return superCategory;
	}

	public void setSuperCategory(String superCategory) {
		this.superCategory = superCategory;
	}

	public int getCardsSize() {
		return cardsSize;
	}

	public void setCardsSize(int cardsSize) {
		this.cardsSize = cardsSize;
	}

	public int getWhichCards() {
		return whichCards;
	}

	public void setWhichCards(int whichCards) {
		this.whichCards = whichCards;
	}

	/**
	 * Read and written by nextIndex and nextIndexYes.
	 */
	public int getnIndex() {
		return nIndex;
	}

	public void setnIndex(int nIndex) {
		this.nIndex = nIndex;
	}

	/**
	 * Image files live under the app's external files directory, in a subpath derived from the
	 * database name, named by the card's backside image id. A card without an image hides the
	 * whole image container.
	 */
	private void backsideImageEdit(int editImage) {
		switch (editImage) {
		// Deletes the card's image file but leaves the database record unchanged.
		case deleteImage:
			if (currentCard.getImageBacksideId() == null) {
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.imageRelativeLayout);
				rl.setVisibility(View.GONE);
			} else {
				File destination = new File(getExternalFilesDir(NameHelper
						.getImageDestinationPath(datasource.getDATABASE_NAME())),
						currentCard.getImageBacksideId());
				destination.delete();
			}
			break;

		case viewImage:
			// The container is shown again here because an earlier card without an image may have
			// hidden it.
			if (currentCard.getImageBacksideId() == null) {
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.imageRelativeLayout);
				rl.setVisibility(View.GONE);
			} else {
				findViewById(R.id.imageRelativeLayout).setVisibility(View.VISIBLE);
				File destination = new File(getExternalFilesDir(NameHelper
						.getImageDestinationPath(datasource.getDATABASE_NAME())),
						currentCard.getImageBacksideId());
				Uri imageUri = Uri.fromFile(destination);
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(), imageUri);
					backsideImage.setImageBitmap(bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Back asks the same question as the stop button instead of leaving at once; while the cards
	 * are still loading it leaves, as nothing has been learned.
	 */
	@Override
	public void onBackPressed() {
		if (chronometer == null) {
			super.onBackPressed();
			return;
		}
		// Builds the same confirmation as stop, using the activity as the dialog context.
		chronometer.stop();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.warning)
				.setTitle(R.string.learn_stop_alert)
				.setMessage(R.string.learn_stop_alert_message)
				.setPositiveButton(R.string.learn_stop_alert_positive,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									finishLearn();
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}

						})
				.setNegativeButton(R.string.learn_stop_alert_negative,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								chronometer.start();
							}
						});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, which has already opened the data source.
		datasource.open();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The connection is closed whenever the activity leaves the foreground; onResume and
		// finishLearn open it again.
		datasource.close();
	}
}
