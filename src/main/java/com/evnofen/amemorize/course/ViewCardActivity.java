/*
 * Shows one stored card and lets the user play its audio, edit it or discard it. getInputInf reads
 * the database name, category and front-side text from the launching intent; onCreate then opens
 * CardsDataSource on that database, finds the card by its front text, fills the text views, picks
 * a star icon from the card's deck number and expiry date, and loads any backside image. edit
 * starts EditCardActivity for a result, and onActivityResult passes an edit result on to this
 * activity's own caller before finishing. discard, after confirmation, removes the card, deletes
 * its image file and returns DISCARD. The data source is opened in onCreate and onResume and
 * closed in onPause.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnofen.amemorize.R;
import com.evnofen.amemorize.db.CardsDataSource;
import com.evnofen.amemorize.helper.AudioPlaybackHelper;
import com.evnofen.amemorize.helper.NameHelper;
import com.evnofen.amemorize.helper.NotificationHelper;
import com.evnofen.amemorize.model.Card;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/*
 * This class is responsible for viewing the user-input card, edited card or
 * just viewing the existing card.
 */
public class ViewCardActivity extends Activity {
	public final static String LOGTAG = "AMEMORIZE";
	/**
	 * The two modes that backsideImageEdit acts on: viewImage shows the backside image and
	 * deleteImage removes its file; any other value does nothing.
	 */
	private static final int viewImage = 25;
	private static final int deleteImage = 2;
	private static final int VIEW_CARD_ACTIVITY = 30; // This number is defined
														// because of waiting
														// for result from
														// EditCardActivity
	private static final int EDIT_CARD = 40; // This number is defined because
												// edit card by user
	private static final int DISCARD = 15; // This number is defined because
											// discard card by user

	private static final String AUDIO_DIRECTORY = "AudioDir"; // User files
																// directory
	private static final String MP3_SUFFIX = ".mp3"; // file name addition,
														// AUDIO_DIRECTORY +
														// "/" + NAME + ".mp3"
	private static final String catName = "currentCategory";
	/**
	 * Intent extra keys read by getInputInf and written into the intents sent to EditCardActivity
	 * and back to the caller.
	 */
	private static final String imOldPath = "imageOldPath";
	private static final String imPath = "imagePath";
	private static final String fSide = "Frontside";
	private static final String bSide = "Backside";
	private static final String cId = "idCard";
	private static final String cState = "CardState";
	private static final String dNum = "DeckNumber";
	private static final String bImId = "BacksideImageId";
	private static final String cPoint = "checkPoint";
	private static final String supCat = "superCategory";
	private static final String dBName = "dataBaseName";
	private static final String editCardDuty = "EditCardDuty";

	private SharedPreferences audioDirectory;

	CardsDataSource datasource;
	Card card;
	private String frontside;
	private String backside;
	private String cardState;
	private String deckNumber;
	private String categoryName;
	private String superCategory;
	private String imagePath;
	private String dataBaseName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.view_inside_card);
		// Must run before the data source is built, because the database name and the front text
		// used for the lookup both come from the intent.
		getInputInf();

		datasource = new CardsDataSource(this, getDataBaseName());
		datasource.open();

		try {
			card = datasource.findCard(getFrontside());

		} catch (ParseException e) {

			e.printStackTrace();
		}

		TextView frontsideTV = (TextView) findViewById(R.id.card_frontside_content_text_view);
		CharSequence chSF = card.getFrontside();
		frontsideTV.setText(chSF);
		// Front and back are taken from the stored card rather than the intent, so edit later
		// sends the stored text.
		this.setFrontside(chSF.toString());

		TextView backsideTV = (TextView) findViewById(R.id.card_learn_inf);
		CharSequence chSB = card.getBackside();
		backsideTV.setText(chSB);
		this.setBackside(chSB.toString());

		ImageView imCardState = (ImageView) findViewById(R.id.about_author_banner_logo);

		// A card with no expiry date, or with deck number 0, gets the empty star. Otherwise the
		// half star shows once the current time is past the expiry date, and the full star shows
		// while it is not yet reached; for example, an expiry one day ahead on deck 2 gives the
		// full star.
		if (card.getDateExpired() != null) {

			if (card.getDeckNumber() == 0) {
				imCardState
						.setImageResource(R.drawable.star_empty);

			} else if (new Date().after(card.getDateExpired())) {
				imCardState
						.setImageResource(R.drawable.star_half_full);
			} else {
				imCardState
						.setImageResource(R.drawable.star_full);
			}
		} else {
			imCardState
					.setImageResource(R.drawable.star_empty);
		}

		backsideImageEdit(viewImage);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled child result closes this screen as well, so the user returns past it. The
		// switch below still runs, but it acts only on EDIT_CARD.
		if (resultCode == RESULT_CANCELED) {
			finish();
		}

		switch (requestCode) {

		case VIEW_CARD_ACTIVITY:
			// Copies the edited texts, image paths and image id from EditCardActivity's result and
			// adds checkPoint "40", the string form of EDIT_CARD. It then finishes with EDIT_CARD
			// so the caller sees the edit.
			if (resultCode == EDIT_CARD) {
				Intent intent = new Intent();
				intent.putExtra(fSide, data.getStringExtra(fSide));
				intent.putExtra(bSide, data.getStringExtra(bSide));
				intent.putExtra(imPath, data.getStringExtra(imPath));
				intent.putExtra(imOldPath, data.getStringExtra(imOldPath));
				intent.putExtra(cPoint, String.valueOf(EDIT_CARD));
				intent.putExtra(bImId, data.getStringExtra(bImId));
				setResult(EDIT_CARD, intent);
				finish();
			}

			break;

		}
	}

	/**
	 * In view mode a card without an image id has its image area hidden; otherwise the file is
	 * decoded into the ImageView. In delete mode the file is removed, or the area is hidden when
	 * there is none. Read and decode errors are only printed, which leaves the ImageView empty.
	 */
	private void backsideImageEdit(final int editImage) {
		switch (editImage) {
		case viewImage:
			if (card.getImageBacksideId() == null) {
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.imageRelativeLayout);
				rl.setVisibility(View.GONE);

			} else {
				ImageView imBackstate = (ImageView) findViewById(R.id.card_backside_image);

				// The image lives in the app's external files directory under the path NameHelper
				// derives from the open database's name, in a file named by the card's image id;
				// edit and delete mode build the same path.
				File destination = new File(getExternalFilesDir(NameHelper
						.getImageDestinationPath(datasource.getDATABASE_NAME())),
						card.getImageBacksideId());
				Uri imageUri = Uri.fromFile(destination);

				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(), imageUri);
					imBackstate.setImageBitmap(bitmap);
				} catch (FileNotFoundException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			break;
		case deleteImage:

			if (card.getImageBacksideId() == null) {
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.imageRelativeLayout);
				rl.setVisibility(View.GONE);
			} else {
				File destination = new File(getExternalFilesDir(NameHelper
						.getImageDestinationPath(datasource.getDATABASE_NAME())),
						card.getImageBacksideId());
				destination.delete();
			}
			break;
		}
	}

	public void discard(View view) {

		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setIcon(R.drawable.warning)
				.setTitle(R.string.discard_title)
				.setMessage(R.string.discard_message_alert)
				.setPositiveButton(R.string.discard_positive_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int whichButton) {
		
								try {
									// The card is removed by its front text. The notification and
									// image deletion below reuse the card object, which still
									// holds that text and the image id.
									datasource.removeCardEditFromCategory(card.getFrontside());
									NotificationHelper.discardCardNotify(ViewCardActivity.this, card.getFrontside());
								} catch (ParseException e) {
									e.printStackTrace();
								}
								backsideImageEdit(deleteImage);

								Intent intent = new Intent();
								// Sends checkPoint "50" together with result code DISCARD (15) so
								// the caller can tell a discard from an edit.
								intent.putExtra(cPoint, String.valueOf(50));
								setResult(DISCARD, intent);
								finish();
							}
						}).setNegativeButton(R.string.discard_negative_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int whichButton) {
								// This method is invoked when cancel button
								// clicked.
							}
						});

		// Nothing is removed until the positive button is pressed; the negative button only closes
		// the dialog.
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void edit(View view) {

		// The extras mirror this card: an empty image path means it has no image, and otherwise
		// the file URI and image id are both sent. editCardDuty is set to true, and the request
		// code VIEW_CARD_ACTIVITY lets onActivityResult recognise the reply.
		Intent editInt = new Intent(this, EditCardActivity.class);

		if (card.getImageBacksideId() == null) {
			editInt.putExtra(imPath, "");

		} else {
			File destination = new File(getExternalFilesDir(NameHelper
					.getImageDestinationPath(datasource.getDATABASE_NAME())),
					card.getImageBacksideId());
			Uri imageUri = Uri.fromFile(destination);
			editInt.putExtra(bImId, card.getImageBacksideId());
			editInt.putExtra(imPath, imageUri.toString());
		}

		editInt.putExtra(catName, this.getCategoryName());
		editInt.putExtra(supCat, this.getSuperCategory());
		editInt.putExtra(dBName, this.getDataBaseName());
		editInt.putExtra(fSide, this.frontside);
		editInt.putExtra(bSide, this.backside);
		editInt.putExtra(cId, card.getCardId());
		editInt.putExtra(editCardDuty, true);
		startActivityForResult(editInt, VIEW_CARD_ACTIVITY);
		
	}

	/**
	 * Deck number and card state are stored from the intent, but the star icon in onCreate is
	 * chosen from the stored card instead.
	 */
	private void getInputInf() {
		Intent intent = getIntent();
		this.setDataBaseName(intent.getStringExtra(dBName));
		this.setCategoryName(intent.getStringExtra(catName));
		this.setSuperCategory(intent.getStringExtra(supCat));
		this.setFrontside(intent.getStringExtra(fSide));
		this.setDeckNumber(intent.getStringExtra(dNum));
		this.setCardState(intent.getStringExtra(cState));
	}

	/**
	 * Reads the audio folder from the default shared preferences under the "AudioDir" key, falling
	 * back to a fixed default path. getString throws ClassCastException if that key holds a
	 * non-string value.
	 */
	private String getAudioDir() throws ClassCastException {
		audioDirectory = PreferenceManager.getDefaultSharedPreferences(this);
		return audioDirectory.getString(AUDIO_DIRECTORY, "/mnt/sdcard");
	}

	@SuppressLint("DefaultLocale")
	public void playbackAudio(View view) {
		File audioFolder = new File(getAudioDir());
		File[] filesList;

		// listFiles returns null when the folder does not exist or is not a directory, which skips
		// the search and leads to the toast.
		filesList = audioFolder.listFiles();
		if (filesList != null) {

			for (int i = 0; i < filesList.length; i++) {

				// The expected file name is the front text lowercased and trimmed plus ".mp3"; for
				// example, a front side of "Hello " matches "hello.mp3". The comparison of file
				// names is exact.
				if (filesList[i].getName().equals(
						this.getFrontside().toLowerCase().trim() + MP3_SUFFIX)) {

					AudioPlaybackHelper apHelper = new AudioPlaybackHelper(
							this, filesList[i]);
					apHelper.play();
					// Stops at the first match, so the toast below appears only when no file
					// matched.
					return;
				}
			}
		}
		Toast toast = Toast.makeText(getApplicationContext(),
				"There is no audio for playing in this directory:\n"
						+ audioFolder.getAbsolutePath(), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public String getFrontside() {
		return frontside;
	}

	public void setFrontside(String frontside) {
		this.frontside = frontside;
	}

	public String getDeckNumber() {
		return deckNumber;
	}

	public void setDeckNumber(String deckNumber) {
		this.deckNumber = deckNumber;
	}

	public String getCardState() {
		return cardState;
	}

	public void setCardState(String cardState) {
		this.cardState = cardState;
	}

	public String getDataBaseName() {
		return dataBaseName;
	}

	public void setDataBaseName(String dataBaseName) {
		this.dataBaseName = dataBaseName;
	}

	public String getBackside() {
		return backside;
	}

	public void setBackside(String backside) {
		this.backside = backside;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getSuperCategory() {
		return superCategory;
	}

	public void setSuperCategory(String superCategory) {
		this.superCategory = superCategory;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the data source that onPause closed, so the edit and discard actions can use it
		// after the screen comes back.
		datasource.open();
	}

	@Override
	protected void onPause() {
		super.onPause();
		datasource.close();
	}
}
