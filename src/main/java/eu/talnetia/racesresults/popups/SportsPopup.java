/*
 * Shows a popup form that adds a new sport, or edits or deletes an existing one, depending on the
 * dialogType extra of the launching intent. onCreate fills the fields from that intent. In add
 * mode it uses defaults and the next user id read from ResultsStore instead, and it records the
 * starting image, colour and unit values. Image and colour are picked in separate popups started
 * for a result, and their answers arrive through onActivityResult. The add, update and delete
 * buttons check the input against the store, write it, set result code 21, 22 or 23 and finish.
 * Back presses and outside taps first compare the form with its starting values and ask before
 * discarding changes.
 */
package eu.talnetia.racesresults.popups;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import eu.talnetia.racesresults.R;
import eu.talnetia.racesresults.appearance.CategoryColors;
import eu.talnetia.racesresults.appearance.CategoryIcons;
import eu.talnetia.racesresults.database.ResultsStore;

/**
 * Acts as its own click listener for the add, update and delete buttons. Each database access
 * opens ResultsStore and closes it again within the same method or dialog callback.
 */
@SuppressWarnings("deprecation")
public class SportsPopup extends AppCompatActivity implements OnClickListener{

	private ImageButton sportImageButton;
	private ImageButton sportColorButton;
	EditText userIdEdit;
	EditText nameEdit;
	CheckBox smallerUnitsCheckBox;
	TextView titleView;
	TextView idExplanationText;
	Button addButton;
	Button updateButton;
 	Button deleteButton;
 	LinearLayout editButtons;
 	TextInputLayout userIdLayout;
 	TextInputLayout nameLayout;
 	
	ResultsStore database;
	
	String sportUserIdExtra;
	String sportName;
	String sportIdText;
	String sportUserId;
	/**
	 * User id received in edit mode. It is used for the unsaved-change check and as the old id
	 * passed to updateResultSport.
	 */
	String originalUserId;
	/**
	 * Next user id proposed in add mode; an id field still holding it counts as unchanged.
	 */
	String defaultUserId;
	String imageCode;
	String colorCode;
	/**
	 * Either "1" or "0", mirroring the smaller-units checkbox.
	 */
	String smallerUnits;
	/**
	 * Starting values captured at the end of onCreate; the exit checks compare the current choices
	 * against them.
	 */
	String originalImageCode; 
	String originalColorCode;
	String originalSmallerUnits;
	
	/**
	 * Read from the launching intent without a null check, so the extra is required. onCreate
	 * treats any value other than Add as edit mode, while the exit checks test Add and Edit by
	 * name.
	 */
	String dialogType;
	
	/**
	 * Parsed from the sportId extra in edit mode; it stays 0 in add mode, where it is not read.
	 */
	long sportId;
	int position;
	
	/**
	 * Hold the last image and colour returned by the pickers, keyed by imageKey and colorKey of
	 * the request code, e.g. image0 and color50.
	 */
	public Map<String, CategoryIcons> imageResults = new HashMap<String, CategoryIcons>();
	public Map<String, CategoryColors> colorResults = new HashMap<String, CategoryColors>();
	
	static String imageKey(int item) {
		
    	return "image" + item;
    	
	}
	
	static String colorKey(int item) {
		
    	return "color" + item;
    	
	}

	/**
	 * The clicked view's tag must hold an integer, which becomes the request code; a non-numeric
	 * tag makes Integer.valueOf throw NumberFormatException. Only request code 50 is applied when
	 * the colour comes back.
	 */
	public void chooseColor(View view) {
		
		//hide keyboard
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

		//call second popup
		Intent openDialog = new Intent(SportsPopup.this, SetColor.class);
		startActivityForResult(openDialog, Integer.valueOf(view.getTag().toString()));
		
	}
	
	/**
	 * Same flow as chooseColor, but the returned image is only applied for request code 0.
	 */
	public void chooseImage(View view) {
		
		//hide keyboard
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		
		//call second popup
		Intent openDialog = new Intent(SportsPopup.this, SetImage.class);
		startActivityForResult(openDialog, Integer.valueOf(view.getTag().toString()));
	}

	/**
	 * Negative result codes are dropped, including Activity.RESULT_OK (-1); any other code is
	 * mapped to an enum constant as the picked item. Only the code and button change here, so
	 * nothing is written until add or update is pressed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		//pass to current drawable to reflect modifications
		
		if (resultCode < 0) return;
		
		//deliver request values to ui
		if (requestCode == 0) {
			
			CategoryIcons image = CategoryIcons.getImageByResult(resultCode);
			imageCode = image.getCode();
			sportImageButton.setImageDrawable(ContextCompat.getDrawable(this, image.drawableId));
			
			imageResults.put(imageKey(requestCode), image);
			
		}
		
		//deliver request values to ui
		if (requestCode == 50) {
			
			CategoryColors color = CategoryColors.getColorByResult(resultCode);
			colorCode = color.getCode();
			
			// The pressed state is added before the empty state set because a StateListDrawable
			// uses the first matching entry, and the empty set matches every state; in the reverse
			// order the pressed look would never show.
			StateListDrawable statelistDrawable = new StateListDrawable();
			statelistDrawable.addState(new int[] {android.R.attr.state_pressed},
					ContextCompat.getDrawable(this, R.drawable.button_bg_pressed_right));
			statelistDrawable.addState(new int[] {}, ContextCompat.getDrawable(this, color.drawableId));

			sportColorButton.setBackground(statelistDrawable);
			
			colorResults.put(colorKey(requestCode), color);
			
		}
		
	}
	
	public void onBackFromPopup(View view) {
		
		onBackPressed();
		
	}
	
	/**
	 * Leaving with changes asks first, and Yes finishes without setting a result code. In edit
	 * mode a change is any difference from the loaded values. In add mode it is a changed choice,
	 * an id other than the proposed one, or a non-empty name. With no change, RESULT_CANCELED is
	 * set on the launching intent before the normal back handling.
	 */
	@Override
	public void onBackPressed() {
		
		//check exit without saving on edit mode
		if (dialogType.equals("Edit") && (!originalImageCode.equals(imageCode) || !originalColorCode.equals(colorCode) || !originalSmallerUnits.equals(smallerUnits) || !userIdEdit.getText().toString().equals(originalUserId)|| !nameEdit.getText().toString().equals(sportName))) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.back_text);
			builder.setCancelable(true);
			builder.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							
							finish();
							
						}
					});
			// No only closes the dialog and keeps the form open.
			builder.setNegativeButton(android.R.string.no, null);
			builder.show();
			
		//check exit without saving on add mode
		} else if (dialogType.equals("Add") && (!originalImageCode.equals(imageCode) || !originalColorCode.equals(colorCode) || !originalSmallerUnits.equals(smallerUnits) || !userIdEdit.getText().toString().equals(defaultUserId)|| !nameEdit.getText().toString().isEmpty())) {
				
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.back_text);
			builder.setCancelable(true);
			builder.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							
							finish();
						}
					});
			builder.setNegativeButton(android.R.string.no, null);
			builder.show();
			
		} else {
			
			Intent resultIntent = getIntent();
			setResult(Activity.RESULT_CANCELED, resultIntent);
			super.onBackPressed();
			
		}
		
	}
	
	/**
	 * Add and update run the same checks in the same order, and only the first failing one is
	 * shown: empty name, empty id, name taken, id taken. Errors from an earlier attempt are
	 * cleared first, so a corrected field stops showing its message.
	 */
	@Override
	public void onClick(final View view) {
		
		int id = view.getId();

		//add sport button pressed
		if (id == R.id.add_sport) {
			
			userIdLayout.setError(null);
			nameLayout.setError(null);
			userIdLayout.setErrorEnabled(false);
			nameLayout.setErrorEnabled(false);
			
			database.open();
			
			sportUserId = userIdEdit.getText().toString();
			// Strips leading zeros but keeps at least one digit: 007 becomes 7 and 000 becomes 0.
			// An empty string stays empty and fails the check below.
			sportUserId = sportUserId.replaceFirst("^0+(?!$)", "");
			sportName = nameEdit.getText().toString();
			
			// A new sport goes after the current highest position, e.g. highest 3 gives 4.
			position = database.findHighestPosition() + 1;

			// Add mode passes "-" where edit mode passes the sport's own id text; a return of 1
			// blocks saving.
			int differentName = database.checkExistingSport(sportName, "-");
			int differentId = database.checkExistingSportId(sportUserId, "-");
			
			//check values
			if (sportName.matches("")) {
				
				nameEdit.requestFocus();
				nameLayout.setErrorEnabled(true);
				nameLayout.setError(getResources().getText(R.string.empty_value_toast));
				
			} else if (sportUserId.matches("")) {
				
				userIdEdit.requestFocus();
				userIdLayout.setErrorEnabled(true);
				userIdLayout.setError(getResources().getText(R.string.empty_value_toast));
				
			} else if (differentName == 1) {
				
				nameEdit.requestFocus();
				nameLayout.setErrorEnabled(true);
				nameLayout.setError(getResources().getText(R.string.existing_sport_name_toast));
				
			} else if (differentId == 1) {
				
				userIdEdit.requestFocus();
				userIdLayout.setErrorEnabled(true);
				userIdLayout.setError(getResources().getText(R.string.existing_sport_id_toast));
				
			} else {
			
				database.insertSport(sportUserId, position, sportName, imageCode, colorCode, smallerUnits);
				
				Intent addSportResult = getIntent();
				setResult(21, addSportResult);
				// finish only schedules the close, so database.close below still runs.
				returnHome(view);
			
			}
			database.close();
			

		//update sport button pressed
		} else if (id == R.id.update_sport) {
			
			userIdLayout.setError(null);
			nameLayout.setError(null);
			userIdLayout.setErrorEnabled(false);
			nameLayout.setErrorEnabled(false);

			database.open();
			
			sportUserId = userIdEdit.getText().toString();
			sportUserId = sportUserId.replaceFirst("^0+(?!$)", "");
			sportName = nameEdit.getText().toString();

			// The sport's own id text is passed here in place of the "-" used when adding; a
			// return of 1 blocks saving.
			int differentName = database.checkExistingSport(sportName, sportIdText);
			int differentId = database.checkExistingSportId(sportUserId, sportIdText);
			
			//check values
			if (sportName.matches("")) {
				
				nameEdit.requestFocus();
				nameLayout.setErrorEnabled(true);
				nameLayout.setError(getResources().getText(R.string.empty_value_toast));
				
			} else if (sportUserId.matches("")) {
				
				userIdEdit.requestFocus();
				userIdLayout.setErrorEnabled(true);
				userIdLayout.setError(getResources().getText(R.string.empty_value_toast));
				
			} else if (differentName == 1) {
				
				nameEdit.requestFocus();
				nameLayout.setErrorEnabled(true);
				nameLayout.setError(getResources().getText(R.string.existing_sport_name_toast));
				
			} else if (differentId == 1) {
				
				userIdEdit.requestFocus();
				userIdLayout.setErrorEnabled(true);
				userIdLayout.setError(getResources().getText(R.string.existing_sport_id_toast));
				
			} else {

				database.updateSport(sportId, sportUserId, sportName, imageCode, colorCode, smallerUnits);
				// Takes the id loaded at launch and the new one, in that order, and runs even when
				// the id is unchanged.
				database.updateResultSport(originalUserId, sportUserId);

				Intent updateSportResult = getIntent();
				setResult(22, updateSportResult);
				returnHome(view);

			}
			database.close();

			
		//delete sport button pressed
		} else if (id == R.id.delete_sport) {

			// Deletes only after confirmation. The callback's id parameter shadows the clicked
			// view's id, and view is final so the callback can pass it to returnHome.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.delete_sport);
			builder.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							
							database.open();
							database.deleteSport(sportId);
							database.close();
							
							Intent deleteSport = getIntent();
							setResult(23, deleteSport);
							returnHome(view);
						}
					});
			builder.setNegativeButton(android.R.string.no, null);
			builder.show();

		}
		
	}

	/**
	 * requestWindowFeature must run before setContentView, and all views are looked up before
	 * either mode branch uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.popup_sports);
		
		// With these two flags, touches outside the popup reach the windows behind it, and this
		// activity also gets an ACTION_OUTSIDE event, which onTouchEvent handles.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		titleView = findViewById(R.id.popup_title);
		sportImageButton = findViewById(R.id.sport_image);
		sportColorButton = findViewById(R.id.sport_color);
		userIdLayout = findViewById(R.id.sport_layout_userid);
		nameLayout = findViewById(R.id.sport_layout_name);
		idExplanationText = findViewById(R.id.item_sport_id_explanation);
		userIdEdit = findViewById(R.id.sport_userid);
		nameEdit = findViewById(R.id.sport_name);
		smallerUnitsCheckBox = findViewById(R.id.show_smaller_units_checkbox);
		addButton = findViewById(R.id.add_sport);
		editButtons = findViewById(R.id.sport_edit_buttons);
		updateButton = findViewById(R.id.update_sport);
		deleteButton = findViewById(R.id.delete_sport);
		
		Intent intent = getIntent();
		
		dialogType = intent.getStringExtra("dialogType");
		
		// Add-mode defaults; edit mode overwrites them from the intent.
		imageCode = CategoryIcons.IMAGE01.getCode();
		colorCode = CategoryColors.COLOR01.getCode();

		database = new ResultsStore(this);
		database.open();
				
		// The smaller-units option is offered only when the stored unit parameter is 0.
		if (database.getParameter("PARAMETER_UNIT") == 0) {
			smallerUnitsCheckBox.setVisibility(View.VISIBLE);
		} else {
			smallerUnitsCheckBox.setVisibility(View.GONE);
		}

		if (dialogType.equals("Add")) {
			
			titleView.setText(R.string.add_sport);
			
			//set some visibilities
			addButton.setVisibility(View.VISIBLE);
			editButtons.setVisibility(View.GONE);
			updateButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);

			// Proposes the number after the last stored user id, e.g. last 4 gives 5.
			defaultUserId = Integer.valueOf(database.getLastSportUserId() + 1).toString();
			userIdEdit.setText(defaultUserId);
			
			smallerUnits = "0";
			
			//initialize listener
			addButton.setOnClickListener(this);
			
		} else {
			
			titleView.setText(R.string.edit_sport);

			//set some visibilities
			addButton.setVisibility(View.GONE);
			editButtons.setVisibility(View.VISIBLE);
			updateButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			
			//initialize listener
			updateButton.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			
			//load sport values
			sportIdText = intent.getStringExtra("sportId");
			sportUserIdExtra = intent.getStringExtra("sportUserId");
			originalUserId = sportUserIdExtra;
			sportName = intent.getStringExtra("sportName");
			imageCode = intent.getStringExtra("sportImage");
			colorCode = intent.getStringExtra("sportColor");
			smallerUnits = intent.getStringExtra("sportSmallerUnits");
			
			// The sportId extra must hold a decimal long, or parseLong throws
			// NumberFormatException.
			sportId = Long.parseLong(sportIdText);

			nameEdit.setText(sportName);
			userIdEdit.setText(sportUserIdExtra);
			
		}

		//set values on screen orientation change
		if (savedInstanceState != null) {
			
			// After recreation the picker and unit choices come from the saved bundle, falling
			// back to the values just set when a key is missing.
			imageCode = savedInstanceState.getString("sportImage", imageCode);
			colorCode = savedInstanceState.getString("sportColor", colorCode);
			smallerUnits = savedInstanceState.getString("sportSmallerUnits", smallerUnits);
			
		} 
		
		if (smallerUnits.equals("1")) {
			smallerUnitsCheckBox.setChecked(true);
		} else {
			smallerUnitsCheckBox.setChecked(false);
		}	
		
		database.close();
		
		// Captured after the saved state is restored, so a recreated popup takes the restored
		// choices as its starting point for the unsaved-change checks.
		originalImageCode = imageCode; 
		originalColorCode = colorCode;
		originalSmallerUnits = smallerUnits;

		// valueOf looks codes up by enum constant name, so a code matching no constant throws
		// IllegalArgumentException.
		CategoryIcons myImage = CategoryIcons.valueOf(originalImageCode);
		sportImageButton.setImageDrawable(ContextCompat.getDrawable(this, myImage.drawableId));

		CategoryColors myColor = CategoryColors.valueOf(colorCode);
		
		StateListDrawable mystatelistDrawable = new StateListDrawable();
		mystatelistDrawable.addState(new int[] {android.R.attr.state_pressed},
				ContextCompat.getDrawable(this, R.drawable.button_bg_pressed_right));
		mystatelistDrawable.addState(new int[] {}, ContextCompat.getDrawable(this, myColor.drawableId));

		sportColorButton.setBackground(mystatelistDrawable);
		
		//set editext properties
		nameEdit.setHorizontallyScrolling(false);
		nameEdit.setMaxLines(2);
		nameEdit.requestFocus();
		
	}

	/**
	 * Saves only the image, colour and unit choices, under the keys onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("sportImage", imageCode);
		savedInstanceState.putString("sportColor", colorCode);
		savedInstanceState.putString("sportSmallerUnits", smallerUnits);
	}
	
	/**
	 * Toggles the id field, its layout and the explanation together, using the explanation's
	 * visibility as the current state.
	 */
	public void onShowIdClicked (View view) {
		
		//explanation text show/hide
		if (idExplanationText.getVisibility() == View.VISIBLE) {
			
			userIdLayout.setVisibility(View.GONE);
			userIdEdit.setVisibility(View.GONE);
			idExplanationText.setVisibility(View.GONE);
			
		} else {

			userIdLayout.setVisibility(View.VISIBLE);
			userIdEdit.setVisibility(View.VISIBLE);
			idExplanationText.setVisibility(View.VISIBLE);
			
		}

	}
	
	/**
	 * Mirrors onBackPressed for a tap outside the popup, except that the unchanged case calls
	 * finish directly. Outside taps are consumed by returning true; other events get the default
	 * handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		//check exit without saving on edit mode
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			
			if (dialogType.equals("Edit") && (!originalImageCode.equals(imageCode) || !originalColorCode.equals(colorCode) || !originalSmallerUnits.equals(smallerUnits) || !userIdEdit.getText().toString().equals(originalUserId)|| !nameEdit.getText().toString().equals(sportName))) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.back_text);
				builder.setCancelable(true);
				builder.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
				builder.setNegativeButton(android.R.string.no, null);
				builder.show();
				
			//check exit without saving on add mode
			} else if (dialogType.equals("Add") && (!originalImageCode.equals(imageCode) || !originalColorCode.equals(colorCode) || !originalSmallerUnits.equals(smallerUnits) || !userIdEdit.getText().toString().equals(defaultUserId)|| !nameEdit.getText().toString().isEmpty())) {
						
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.back_text);
				builder.setCancelable(true);
				builder.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
				builder.setNegativeButton(android.R.string.no, null);
				builder.show();
				
			} else {
				
				Intent resultIntent = getIntent();
				setResult(Activity.RESULT_CANCELED, resultIntent);
				finish();
				
			}
			
			return true;
			
		}
		
		return super.onTouchEvent(event);
	}
	
	public void onUnitsClicked (View view) {

		// findViewById on a view also matches the view itself, so when the checkbox was clicked
		// this returns that checkbox. The id check below limits the update to that case.
		smallerUnitsCheckBox = view.findViewById(R.id.show_smaller_units_checkbox);

		if (view.getId() == R.id.show_smaller_units_checkbox) {
			
			smallerUnits = smallerUnitsCheckBox.isChecked() ? "1" : "0";
			
		}

	}
	
	/**
	 * Hides the keyboard through the given view's window token before closing, so it does not stay
	 * up over the screen behind.
	 */
	public void returnHome(View view) {
		
		//hide keyboard
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		
		finish();
		
	}
	
}
