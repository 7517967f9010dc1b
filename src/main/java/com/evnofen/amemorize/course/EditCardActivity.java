/*
 * Screen for writing a new card or editing an existing one, with the boolean extra EditCardDuty
 * choosing the mode. onCreate reads the intent with getInputInf and then lets setInitialParameters
 * fill the fields and hide the buttons that do not apply. Results go back through setResult:
 * acceptEdit answers with EDIT_CARD, createCard with SINGLE_CARD and createMultipleCard with
 * MULTIPLE_CARD, each carrying frontside, backside and image path. The optional backside picture
 * comes from the system content picker, and imageToggle and editCDuty decide whether the image
 * button clears or picks. The CardsDataSource is built at the end of onCreate, opened in onResume
 * and the action methods, and closed in onPause.
 */
package com.evnofen.amemorize.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnofen.amemorize.R;
import com.evnofen.amemorize.db.CardsDataSource;
import com.evnofen.amemorize.helper.FontHelper;
import com.evnofen.amemorize.model.Card;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;

public class EditCardActivity extends Activity {

	/**
	 * ADD_CARD and EDIT_CARD select the screen mode; EDIT_CARD, SINGLE_CARD and MULTIPLE_CARD are
	 * also the result codes sent to the caller.
	 */
	private static final int ADD_CARD = 20, EDIT_CARD = 40, SINGLE_CARD = 3, MULTIPLE_CARD = 4;
	public static final String LOGTAG = "AMEMORIZE";
	/**
	 * In edit mode frontside and backside start as the intent's values; createCard and
	 * createMultipleCard overwrite them with the typed text.
	 */
	private String superCategory, categoryName, frontside, backside, dataBaseName, imageViewPath = null, imageViewOldPath = null,
			backsideImId;
	/**
	 * True only while an edit screen still shows the card's original picture.
	 */
	private boolean editCDuty = false; 
	private long idCard = 0;
	EditText frontsideET, backsideET;
	ImageView imageView;
	private static final int PICK_IMAGE = 1;
	CardsDataSource datasource;
	/**
	 * Becomes 1 when the picker is opened and 0 after a clear; openFileManager reads it to choose
	 * between picking and clearing.
	 */
	int imageToggle = 0;
	Intent editInt;
	TextView backsideImageTV;
	Uri selectedImg;
	// intent extra keys
	private static final String supCat = "SuperCategory", catName = "CurrentCategory", dBName = "dataBaseName",
			fSide = "Frontside", bSide = "Backside", cId = "idCard", imPath = "imagePath", imOldPath = "imageOldPath",
			cPoint = "checkPoint", editCardDuty = "EditCardDuty", bImId = "BacksideImageId";
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.edit_inside_card_view);
    
        editInt = getIntent();
        // A missing extra counts as add mode.
        boolean editCardDutyCh = editInt.getBooleanExtra(editCardDuty, false);
        if (editCardDutyCh) {
        	this.getInputInf(EDIT_CARD);
        	// Load and layout errors are only printed, so the screen still opens, possibly without
        	// the picture.
        	try {
        		this.setInitialParameters(EDIT_CARD);
        	} catch (FileNotFoundException e) {
        		e.printStackTrace();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        else {
        	this.getInputInf(ADD_CARD);
        	try {
        		this.setInitialParameters(ADD_CARD);
        	} catch (FileNotFoundException e) {
        		e.printStackTrace();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        // Built after the layout so that onResume, which follows onCreate, can open it.
        datasource = new CardsDataSource (this, this.getDataBaseName());
	}
	
    /**
     * Database, category and super category are read in both modes. In edit mode the Frontside,
     * Backside and imagePath extras must be present because trim and equals are called on them,
     * and idCard keeps 0 when its extra is missing.
     */
    private void getInputInf (int activityState) {
    	Intent getInfIntent = getIntent();
    	this.setDataBaseName(getInfIntent.getStringExtra(dBName));
    	this.setCategoryName(getInfIntent.getStringExtra(catName));
    	this.setSuperCategory(getInfIntent.getStringExtra(supCat));
    	// if activity is for editing cards
    	if (activityState == EDIT_CARD) {
    		this.setFrontside(getInfIntent.getStringExtra(fSide).trim());
    		this.setBackside(getInfIntent.getStringExtra(bSide).trim());
    		this.setIdCard(getInfIntent.getLongExtra(cId, idCard));
    		// backsideImId is passed back unchanged in the edit result.
    		this.setBacksideImId(getInfIntent.getStringExtra(bImId));
    		// An empty imagePath means no picture and leaves imageViewPath null.
    		if (!getInfIntent.getStringExtra(imPath).equals("")) {
    		this.setImageViewPath(getInfIntent.getStringExtra(imPath));
    		}
    		// While editCDuty is true, the image button first removes the existing picture instead
    		// of opening the picker; a card without a picture opens the picker at once.
    		this.setEditCDuty(this.getImageViewPath() != null);
    	}
    }
	
    /**
     * Add mode hides accept and cancel; edit mode hides the single and multiple card buttons and
     * fills in the card. An error while loading the saved picture propagates to onCreate after the
     * old path has been stored.
     */
    private void setInitialParameters (int checkDuty) throws FileNotFoundException, IOException {
    	TextView frontsideTV = (TextView) findViewById(R.id.card_frontside_title);
    	frontsideTV.setTypeface(FontHelper.getRobotoBlack(this));
    	frontsideET = (EditText) findViewById(R.id.card_frontside_content_edit);
    	frontsideET.setTypeface(FontHelper.getRobotoRegular(this));
    	TextView backsideTV = (TextView) findViewById(R.id.card_backside_title);
    	backsideTV.setTypeface(FontHelper.getRobotoBlack(this));
    	backsideET = (EditText) findViewById(R.id.card_backside_content_edit);
    	backsideET.setTypeface(FontHelper.getRobotoRegular(this));
    	backsideImageTV = (TextView) findViewById(R.id.card_backside_image_edit);  
    	backsideImageTV.setTypeface(FontHelper.getRobotoBlack(this));
    	TextView newCardTitle = (TextView) findViewById(R.id.new_card_title);
    	newCardTitle.setTypeface(FontHelper.getRobotoBold(this));
    	imageView = (ImageView) findViewById(R.id.card_backside_image);
    	switch (checkDuty) {
    	case ADD_CARD : {
    		ImageButton accept = (ImageButton) findViewById(R.id.edit_card_accept);
          	accept.setVisibility(ImageButton.GONE);
          	ImageButton cancel = (ImageButton) findViewById(R.id.edit_card_cancel);
          	cancel.setVisibility(ImageButton.GONE);
    		break;
    	}
    	case EDIT_CARD : {
    		ImageButton singleCard = (ImageButton) findViewById(R.id.cat_card_list);
         	singleCard.setVisibility(ImageButton.GONE);
         	ImageButton multipleCard = (ImageButton) findViewById(R.id.stop_learning);
         	multipleCard.setVisibility(ImageButton.GONE);
         	CharSequence chSF = this.getFrontside();
         	frontsideET.setText(chSF);
         	CharSequence chSB = this.getBackside();
         	backsideET.setText(chSB);
         	CharSequence chST = this.getResources().getString(R.string.card_edit_view);
         	newCardTitle.setText(chST);
         	if (this.getImageViewPath() != null) {
         		backsideImageTV.setText(R.string.card_backside_image_remove);
         		// The old path is kept so the caller can tell whether the picture was replaced or
         		// removed, even when the picture cannot be loaded.
         		this.setImageViewOldPath(this.getImageViewPath());
         		Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver() , Uri.parse(this.getImageViewPath()));
         		imageView.setImageBitmap(bitmap);
         	}
    		break;
    	}
    	}
    }
    
    /**
     * Only the positive button is set, so dismissing the dialog keeps the user on this screen.
     */
    public void cancelEdit (View view) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
    	builder.setIcon(R.drawable.warning)
		   .setTitle(R.string.cancel_title)
		   .setMessage(R.string.cancel_message_alert)
		   .setPositiveButton(R.string.cancel_positive_button, new DialogInterface.OnClickListener() {
		       @Override
		       public void onClick(DialogInterface dialog, int whichButton) {
		    	   EditCardActivity.this.finish();
		       }
		   });
    	AlertDialog dialog = builder.create();
    	dialog.show();
    }
    
    /**
     * Both fields must be non-empty. removeCardEditFromCategory receives the frontside that came
     * in the intent, and the typed text is taken only when it returns true; when it returns false,
     * the result still carries the original frontside and backside. The typed text is not trimmed.
     * checkPoint carries EDIT_CARD as the string "40", and the same value is the result code.
     */
    public void acceptEdit (View view) throws ParseException {
    	Log.i(LOGTAG, "1");
    	datasource.open ();
  		Log.i(LOGTAG, "2");
  		Log.i(LOGTAG, "2: "+frontside);
  		Log.i(LOGTAG, "2: "+backside);
  		String myFrontside = frontsideET.getText().toString();
  		Log.i(LOGTAG, "3: "+myFrontside);
  		String myBackside = backsideET.getText().toString();
  		Log.i(LOGTAG, "3: "+myBackside);
  		int duration = Toast.LENGTH_SHORT;
  		Context context = getApplicationContext();
  		CharSequence textCH = null;
  		if (!myFrontside.equals("") && !myBackside.equals("")) {
  			boolean isItChanged = datasource.removeCardEditFromCategory(frontside);
  			if (isItChanged) {
  				this.setFrontside(myFrontside);
  				this.setBackside(myBackside);
  				Log.i(LOGTAG, "5: "+this.getFrontside());
  				Log.i(LOGTAG, "5: "+this.getBackside());
  	    		}	
  			Log.i(LOGTAG, ""+this.getImageViewPath());
  			Log.i(LOGTAG, ""+this.getImageViewOldPath());
  			Intent intent = new Intent();
  			intent.putExtra(fSide, this.getFrontside());
  			intent.putExtra(bSide, this.getBackside());
  			// imageViewPath is null when the picture was cleared, and imageViewOldPath is null
  			// when the card had no picture.
  			intent.putExtra(imPath, this.getImageViewPath());
  			intent.putExtra(imOldPath, this.getImageViewOldPath());
  			intent.putExtra(cPoint, String.valueOf(EDIT_CARD));
  			intent.putExtra(bImId,this.getBacksideImId());
  			setResult (EDIT_CARD, intent);
  			Log.i(LOGTAG, "6");
  			this.finish();
  			Log.i(LOGTAG, "7");
  		}
  		else {
  			Log.i(LOGTAG, "4");
  			textCH = this.getResources().getString(R.string.card_add_null_toast);
  			Toast toast = Toast.makeText(context, textCH, duration);
	  		 toast.setGravity(Gravity.CENTER, 0, 0);
	  		 toast.show();
  		}
    }
    
    /**
     * Sequence for an edited card with a picture: press 1 clears, press 2 opens the picker, press
     * 3 clears again. In add mode press 1 opens the picker and press 2 clears.
     */
    public void openFileManager (View v) {
    	// The first press in edit mode removes the existing picture and clears the edit flag, so
    	// later presses follow the imageToggle.
    	if (this.isEditCDuty()) {
    		imageView.setImageResource(R.drawable.content_new_picture);
    		backsideImageTV.setText(R.string.card_backside_image_select);
    		this.setEditCDuty(false);
    		this.setImageViewPath(null);
    	}
    	else {
	    	if (imageToggle == 1) {
	    		imageView.setImageResource(R.drawable.content_new_picture);
	    		backsideImageTV.setText(R.string.card_backside_image_select);
	    		this.setImageViewPath(null);
	    		imageToggle--;
	    	}
	    	else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// imageToggle is raised before the picker returns. After a cancel it stays 1, and
				// the next press clears instead of reopening the picker.
				imageToggle++;
				startActivityForResult(Intent.createChooser(intent,"Select Picture"), PICK_IMAGE);}
    	}
    }
    
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	// The request code is not checked; PICK_IMAGE is the only request this activity starts.
    	// Only RESULT_OK changes the picture.
    	super.onActivityResult(requestCode, resultCode, data);
    	if ((resultCode != RESULT_CANCELED)) {
    		if (resultCode == RESULT_OK) {
	    		selectedImg = data.getData();
	    		// The stored path is the file path resolved by getPath, while the preview below
	    		// loads from the Uri itself.
	    		this.setImageViewPath(this.getPath(selectedImg));
	    		try {
	    			backsideImageTV.setText(R.string.card_backside_image_remove);
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver() , selectedImg);
					imageView.setImageBitmap(bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    }

	/**
	 * Resolves a content Uri to the DATA column of its first row; the activity manages the cursor.
	 * A Uri that no provider answers, such as a file Uri, gives its own path.
	 */
	private String getPath(Uri selectedImg) {
		String[] projection = { MediaStore.Images.Media.DATA };
	    @SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(selectedImg, projection, null, null, null);
	    if (cursor == null) {
	    	return selectedImg.getPath();
	    }
	    startManagingCursor(cursor);
	    // getColumnIndexOrThrow throws IllegalArgumentException if the provider's result lacks the
	    // DATA column.
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}

	/**
	 * The empty check runs on untrimmed text, so a frontside of only blanks passes it. The
	 * duplicate check compares each stored frontside exactly with the trimmed typed one: a stored
	 * "cat" rejects a typed " cat ", but a stored " cat" never matches. On a duplicate it returns
	 * with the fields kept. The result carries the untrimmed text, and the datasource stays open
	 * until onPause.
	 */
	public void createCard (View view) throws ParseException {
		datasource.open();
		List<Card> myCards = datasource.findAllCards();
		frontside = frontsideET.getText().toString();
		backside = backsideET.getText().toString();
		int duration = Toast.LENGTH_SHORT;
		Context context = getApplicationContext();
		CharSequence textCH = null;
		if (frontside.equals("") || backside.equals("")) {
			textCH = this.getResources().getString(R.string.card_add_null_toast);
			Toast toast = Toast.makeText(context, textCH, duration);
	  		 toast.setGravity(Gravity.CENTER, 0, 0);
	  		 toast.show();
		}
		else {
			if (myCards.size() != 0) {
				for (Card card : myCards) {
					if (card.getFrontside().equals(this.getFrontside().trim())) {
						textCH = "A card with this frontside\nalready exist!\nPlease choose another frontside!";
						Toast toast = Toast.makeText(context, textCH, duration);
				  		 toast.setGravity(Gravity.CENTER, 0, 0);
				  		 toast.show();
				  		//not clear card's text fields!
				  		 return;
					}
				}
			}
			Intent intent = new Intent();
  			intent.putExtra(fSide, this.getFrontside());
  			intent.putExtra(bSide, this.getBackside());
  			intent.putExtra(imPath, this.getImageViewPath());
  			setResult (SINGLE_CARD, intent);
  			this.finish();
		}
	}
	
	/**
	 * Same checks and result extras as createCard; only the result code MULTIPLE_CARD differs.
	 */
	public void createMultipleCard (View view) throws ParseException {
		datasource.open();
		List<Card> myCards = datasource.findAllCards();
		frontside = frontsideET.getText().toString();
		backside = backsideET.getText().toString();
		int duration = Toast.LENGTH_SHORT;
		Context context = getApplicationContext();
		CharSequence textCH = null;
		if (frontside.equals("") || backside.equals("")) {
			textCH = this.getResources().getString(R.string.card_add_null_toast);
			Toast toast = Toast.makeText(context, textCH, duration);
	  		 toast.setGravity(Gravity.CENTER, 0, 0);
	  		 toast.show();
		}
		else {
			if (myCards.size() != 0) {
				for (Card card : myCards) {
					if (card.getFrontside().equals(this.getFrontside().trim())) {
						textCH = "A card with this frontside\nalready exist!\nPlease choose another frontside!";
						Toast toast = Toast.makeText(context, textCH, duration);
				  		 toast.setGravity(Gravity.CENTER, 0, 0);
				  		 toast.show();
				  		//not clear card's text fields!
				  		 return;
					}
				}
			}
			Intent intent = new Intent();
  			intent.putExtra(fSide, this.getFrontside());
  			intent.putExtra(bSide, this.getBackside());
  			intent.putExtra(imPath, this.getImageViewPath());
  			setResult (MULTIPLE_CARD, intent);
  			this.finish();
		}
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

	public String getSuperCategory() {
		return superCategory;
	}

	public void setSuperCategory(String superCategory) {
		this.superCategory = superCategory;
	}

	public String getFrontside() {
		return frontside;
	}

	public void setFrontside(String frontside) {
		this.frontside = frontside;
	}

	public String getBackside() {
		return backside;
	}

	public void setBackside(String backside) {
		this.backside = backside;
	}

	public String getImageViewPath() {
		return imageViewPath;
	}

	public void setImageViewPath(String imageViewPath) {
		this.imageViewPath = imageViewPath;
	}

	public boolean isEditCDuty() {
		return editCDuty;
	}

	public void setEditCDuty(boolean editCDuty) {
		this.editCDuty = editCDuty;
	}

	public long getIdCard() {
		return idCard;
	}

	public void setIdCard(long idCard) {
		this.idCard = idCard;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		datasource.open();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		datasource.close();
	}

	public String getImageViewOldPath() {
		return imageViewOldPath;
	}

	public void setImageViewOldPath(String imageViewOldPath) {
		this.imageViewOldPath = imageViewOldPath;
	}

	public String getBacksideImId() {
		return backsideImId;
	}

	public void setBacksideImId(String backsideImId) {
		this.backsideImId = backsideImId;
	}
	
}
