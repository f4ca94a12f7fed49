/*
 * Activity shown as a popup that adds, edits or deletes one race result and reports the outcome to
 * its caller through result codes. onCreate reads the dialog type and, for edits, every field from
 * string extras, loads display parameters from ResultsStore, and fills, shows or hides the form
 * fields; the sport spinner and the date picker then keep the shared sport and date fields
 * current. onClick parses and converts the entered values, validates them in a fixed order and
 * writes through ResultsStore before finishing. The back key and taps outside the window ask for
 * confirmation when the form differs from its starting state. When opened with type AddWidget,
 * onStop runs the optional Drive and local backups; the local one copies the database file to
 * external storage or to a document chosen through the Storage Access Framework.
 */
package eu.talnetia.racesresults.popups;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import eu.talnetia.racesresults.R;
import eu.talnetia.racesresults.appearance.CategoryColors;
import eu.talnetia.racesresults.appearance.CategoryIcons;
import eu.talnetia.racesresults.database.ResultsStore;
import eu.talnetia.racesresults.drive.DriveBackupManager;
import eu.talnetia.racesresults.filter.DateFormats;
import eu.talnetia.racesresults.filter.DecimalInputFilter;
import eu.talnetia.racesresults.model.StringPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements the click, date-set and spinner-selection listeners itself, so onCreate can register
 * this one instance for the buttons, the date picker and the sport spinner.
 */
public class ResultsPopup extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener,AdapterView.OnItemSelectedListener {

    /**
     * Row id of the result being edited, parsed in onCreate from the resultId string extra; update
     * and delete use it, and it is never set in either add mode.
     */
    long resultId;
    String resultIdExtra;
    /**
     * Date text in the format produced by dateFormatter. It is null in add mode until
     * setCurrentDate fills in today, and it is restored from saved state after recreation.
     */
    String date;
    /**
     * Sport identifier passed to the store. A value of '%' from the caller means none is chosen
     * yet and is replaced in populateSportSpinner; onItemSelected later overwrites it with the id
     * returned by checkSportUserId.
     */
    String sport;
    String note;
    String location;
    String dnf;
    /**
     * Length exactly as first shown in the edit form, in metres when the sport uses smaller units.
     * onBackPressed and onTouchEvent compare the field against it to detect edits.
     */
    String lengthText;
    /**
     * lengthKm holds kilometres and lengthM miles, both as strings. On save one is read from the
     * field and the other is computed from it.
     */
    String lengthKm;
    String lengthM;
    String timeText;
    String hours;
    String minutes;
    /**
     * Time parts parsed in onClick, with totalTime being their sum in decimal hours. They are
     * fields, so the confirmation dialog's listener and the plausibility check see the values of
     * the last attempt.
     */
    float hoursValue,minutesValue,secondsValue,totalTime;
    String seconds;
    String categoryPosition;
    String categoryAmount;
    String position;
    String amount;
    String percentage;
    String noteMore;
    String url;
    /**
     * The values compared in this class are 'Add', 'AddWidget' and 'Edit'. Any value other than
     * the two add types gets the edit layout and must come with the full set of result extras.
     */
    String dialogType;
    /**
     * '1' when the current sport's length is typed in metres instead of kilometres, '0' otherwise.
     * It is read per sport from the store and refreshed on each spinner selection.
     */
    String smallerUnits;

    /**
     * With 1 the length field is read as miles and kilometres are derived. With 0 it is read as
     * kilometres, or as metres when smallerUnits is '1', and miles are derived.
     */
    int unitParameter;
    /**
     * These switches are read from the store in onCreate. A value of 1 shows the matching optional
     * field; any other value hides it, clears its text and makes it unfocusable.
     */
    int addLocationParameter;
    int setDnfParameter;
    int addCategoryRankParameter;
    int addNoteParameter;
    int addUrlParameter;
    /**
     * When this equals 11, implausible values must be confirmed before saving. Confirming stores 1
     * for this parameter, so later popups read a different value.
     */
    int boardsParameter;

    /**
     * Date offered to the picker, with the month 0-based as DatePickerDialog expects.
     * setCurrentDate and onDateSet keep these in step with the date field.
     */
    private int pickedYear;
    private int pickedMonth;
    private int pickedDay;

    /**
     * Opened and closed around each use. populateSportSpinner opens it itself, while performBackup
     * expects its caller to have opened it.
     */
    ResultsStore database;

    /**
     * Format of the date stored in the database and in saved state. setCurrentDate relies on its
     * output having year, month and day at fixed character offsets.
     */
    SimpleDateFormat dateFormatter = DateFormats.storedDate;
    /**
     * Locale-dependent short display format for the date button, created in onCreate before any
     * date is shown.
     */
    DateFormat mediumDateFormat;

    TextView titleView;
    private ImageView sportImage;
    Spinner sportSpinner;
    Button dateButton, addButton, updateButton, deleteButton;
    LinearLayout editButtons;
    EditText noteEdit;
    EditText locationEdit;
    EditText dnfEdit;
    EditText lengthEdit;
    EditText hourEdit;
    EditText minuteEdit;
    EditText secondEdit;
    EditText categoryPositionEdit;
    EditText categoryAmountEdit;
    EditText positionEdit;
    EditText amountEdit;
    EditText noteMoreEdit;
    EditText urlEdit;
    TextInputLayout noteLayout;
    TextInputLayout locationLayout;
    TextInputLayout dnfLayout;
    TextInputLayout lengthLayout;
    TextInputLayout categoryPositionLayout;
    TextInputLayout categoryAmountLayout;
    TextInputLayout positionLayout;
    TextInputLayout amountLayout;
    TextInputLayout noteMoreLayout;
    TextInputLayout urlLayout;

    /**
     * Date and sport as they stood once onCreate finished, after both were normalised. They are
     * used to tell whether the user changed them.
     */
    String originalDate;
    String originalSport;

    /**
     * Name suggested to the document picker and saved in preferences once a document is picked;
     * exportDatabase sets it before any use.
     */
    String databaseFileName;
    String backupFileName;
    /**
     * Persisted document URI used for backups on Android 11 and later, loaded from
     * PARAMETER_URI_BACKUP. It is null when none is stored or after a failed backup.
     */
    String backupUriString;
    Uri backupUri;

    /**
     * Created only when dialogType is AddWidget, which is also the only case in which onStop calls
     * backupAutomaticallyDrive.
     */
    DriveBackupManager driveBackup;

    /**
     * Fills the sport spinner with names from the store and selects the current sport. With no
     * sports defined it shows a non-cancellable dialog instead, and the popup cannot continue.
     */
    private void populateSportSpinner() {
        database.open();
        List<String> sportsList = database.spinSports();

        if (sportsList.isEmpty()) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.no_sport);
            alertDialog.setMessage(R.string.no_sport_alert);
            alertDialog.setCancelable(false);

            // Yes hides the keyboard and returns code 14 to the caller. No just finishes, so the
            // caller gets the default canceled result.
            alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = getIntent();
                    setResult(14, intent); //add = 11, update = 12, delete = 13, no_result = 14
                    returnHome(getCurrentFocus());
                }
            });
            alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.show();
        } else {

            // '%' means no sport was given. The first listed name is converted to its stored id so
            // that getSportName below can map it back to the display name.
            if (sport.equals("%")) {
                String firstSportName = sportsList.get(0);
                sport = database.checkSportUserId(firstSportName);
            }

            String sportSelected = database.getSportName(sport);

            // Overrides getDropDownView so dropdown rows use the spinner selector background.
            ArrayAdapter<String> sportSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sportsList) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // Passing null instead of convertView inflates a fresh row each time, so a
                    // background set on a recycled row is never carried over.
                    View view = super.getDropDownView(position, null, parent);
                    if (position == -1) {
                        // color hint text
                        view.setBackgroundColor(getResources().getColor(R.color.grey300));
                    } else {
                        // color for other text
                        view.setBackgroundResource(R.drawable.selector_spinner_bg);
                    }
                    return view;
                }
            };

            sportSpinnerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
            sportSpinner.setAdapter(sportSpinnerAdapter);

            // The adapter holds display names while sport holds an id, so the selection is found
            // through the name looked up above.
            int position = sportSpinnerAdapter.getPosition(sportSelected);
            sportSpinner.setSelection(position);
        }
    }

    /**
     * Runs a silent Drive backup when PARAMETER_DRIVE_BACKUP is 1. The store is closed again
     * before the backup starts.
     */
    public void backupAutomaticallyDrive() {

        database.open();
        int backupDrive = database.getParameter("PARAMETER_DRIVE_BACKUP");
        database.close();

        if (backupDrive == 1) {
            driveBackup.saveSilently();
            Log.d("RaceResults", "Backed up to Drive");
        }
    }

    /**
     * Copies the database locally when PARAMETER_LOCAL_BACKUP is 1. On Android 6 and later without
     * write permission, it only requests the permission under request code 21 and skips this
     * backup.
     */
    public void backupAutomaticallyLocally() {

        database.open();
        int backup = database.getParameter("PARAMETER_LOCAL_BACKUP");
        database.close();

        if (backup == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        21);
            } else {
                // exportDatabase may reach performBackup, which reads and writes backup
                // parameters, so the store is open around it. Passing true means that on Android
                // 11 and later without a usable saved document, only a toast is shown and no
                // picker opens.
                database.open();
                exportDatabase(true);
                Log.d("RaceResults", "Backed up locally");
                database.close();
            }
        }

    }

    /**
     * Opens the date picker on the picked date, with its answer arriving in onDateSet. The
     * fragment tag lets onResume find the picker again after the activity is recreated.
     */
    public void dateButtonListener() {
        dateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(ResultsPopup.this, pickedYear, pickedMonth, pickedDay);
                datePickerDialog.setScrollOrientation(DatePickerDialog.ScrollOrientation.VERTICAL);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.mdtp_accent_color));
                datePickerDialog.vibrate(false);
                datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
                datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");
            }
        });
    }

    /**
     * Chooses where the backup goes and hands off to performBackup. On Android 11 and later it
     * needs both a saved document URI and a stored backup name equal to the database file name;
     * otherwise it goes to writeStorageAccessFrameworkFile, and any copy happens later in
     * onActivityResult. Earlier versions write to a fixed folder under external storage.
     */
    public void exportDatabase(boolean tryAgain) {

        // Read on every call, because onActivityResult writes this key after a document is picked;
        // the empty default fails the name check and leads to the picker.
        SharedPreferences sharedPreferences = this.getSharedPreferences("RaRe_preferences", Context.MODE_MULTI_PROCESS);
        backupFileName = sharedPreferences.getString("backup_file_name", "");
        String destinationPath = null;
        // Used both as the title suggested to the picker and as the value onActivityResult saves
        // in preferences, which makes the name check below pass on later calls.
        databaseFileName = "eu.talnetia.racesresults.db";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 and later - backup to a file chosen through the Storage Access Framework
            if (backupUri == null || !backupFileName.equals("eu.talnetia.racesresults.db")) {
                writeStorageAccessFrameworkFile(tryAgain);
                return;
            }

        } else
        {
            // Older versions - backup to vopo/racesresults
            String storagePath = Environment.getExternalStorageDirectory().getPath();
            // The result of mkdirs is ignored. If a folder cannot be created, opening the target
            // in performBackup throws FileNotFoundException and the failure toast is shown.
            File folder = new File(storagePath + "/vopo");

            if (!folder.exists()) {
                folder.mkdirs();
            }

            File folderRR = new File(storagePath + "/vopo/racesresults");
            if (!folderRR.isDirectory()) {
                folderRR.mkdirs();
            }

            // destinationPath stays null on Android 11 and later, where performBackup writes
            // through backupUri instead.
            destinationPath = folderRR.getPath() + "/eu.talnetia.racesresults.db";
        }

        performBackup(tryAgain, destinationPath);

    }

    /**
     * Handles request code 1 from writeStorageAccessFrameworkFile. A null intent means the picker
     * was dismissed, and nothing is saved. Otherwise the chosen URI is kept with a persistable
     * grant, the backup name goes to preferences and the URI to the store, and the copy runs at
     * once.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null) {

                    backupUri = data.getData();

                    //Permit to use this URI even after the app stops
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Persisting the grant keeps read and write access to the document after
                        // the app process ends. Only the read and write grant bits may be passed.
                        int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        getContentResolver().takePersistableUriPermission(backupUri, takeFlags);
                    }

                    // Saving the database file name here is what lets exportDatabase skip the
                    // picker next time, as long as the URI is still stored.
                    backupFileName = databaseFileName;
                    SharedPreferences sharedPreferences = this.getSharedPreferences("RaRe_preferences", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("backup_file_name", databaseFileName);
                    editor.apply();

                    // performBackup reads and writes PARAMETER_LOCAL_BACKUP_TIME, so the store
                    // must be open for the call.
                    database.open();
                    database.updateStringParameter("PARAMETER_URI_BACKUP", backupUri.toString());

                    // tryAgain is false and the path is null; on these API levels performBackup
                    // ignores the path and writes through backupUri.
                    performBackup(false, null);
                    database.close();
                }
                break;
        }
    }

    /**
     * Click handler for a back control in the layout, sent through the same unsaved-changes check
     * as the system back key.
     */
    public void onBackFromPopup(View view) {
        onBackPressed();
    }

    /**
     * Asks before discarding input. In Edit mode each field is compared with the value it was
     * loaded with. In both add modes, since contains matches 'Add' and 'AddWidget', a changed date
     * or sport or any non-empty field counts. Answering yes finishes without setResult, so the
     * caller sees the default canceled result.
     */
    @Override
    public void onBackPressed() {

        // The length field is compared with lengthText, the form in which it was shown, rather
        // than with lengthKm or lengthM.
        if (dialogType.equals("Edit") && (!date.equals(originalDate) || !sport.equals(originalSport) || !noteEdit.getText().toString().equals(note) ||
                !locationEdit.getText().toString().equals(location) || !dnfEdit.getText().toString().equals(dnf) ||
                !lengthEdit.getText().toString().equals(lengthText) || !hourEdit.getText().toString().equals(hours) ||
                !minuteEdit.getText().toString().equals(minutes) || !secondEdit.getText().toString().equals(seconds) ||
                !categoryPositionEdit.getText().toString().equals(categoryPosition) || !categoryAmountEdit.getText().toString().equals(categoryAmount) ||
                !positionEdit.getText().toString().equals(position) || !amountEdit.getText().toString().equals(amount) ||
                !noteMoreEdit.getText().toString().equals(noteMore) || !urlEdit.getText().toString().equals(url))) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.back_text);
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            alertDialog.setNegativeButton(android.R.string.no, null);
            alertDialog.show();
        } else if (dialogType.contains("Add") && (!date.equals(originalDate) || !sport.equals(originalSport) || !noteEdit.getText().toString().isEmpty() ||
                !locationEdit.getText().toString().isEmpty() || !dnfEdit.getText().toString().isEmpty() ||
                !lengthEdit.getText().toString().isEmpty() || !hourEdit.getText().toString().isEmpty() ||
                !minuteEdit.getText().toString().isEmpty() || !secondEdit.getText().toString().isEmpty() ||
                !categoryPositionEdit.getText().toString().isEmpty() || !categoryAmountEdit.getText().toString().isEmpty() ||
                !positionEdit.getText().toString().isEmpty() || !amountEdit.getText().toString().isEmpty() ||
                !noteMoreEdit.getText().toString().isEmpty() || !urlEdit.getText().toString().isEmpty())) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.back_text);
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            alertDialog.setNegativeButton(android.R.string.no, null);
            alertDialog.show();
        } else {

            Intent intent = getIntent();
            setResult(RESULT_CANCELED, intent); //add = 11, update = 12, delete = 13, no_result = 14
            super.onBackPressed();
        }
    }

    /**
     * Handles the add, update and delete buttons. Add and update share the same parsing,
     * conversion and validation steps; they differ in the store call, the result code, the widget
     * handling and two extra rank checks in update.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.add_result:

                // Errors from an earlier attempt are cleared first, so only the first failing
                // check of this attempt is shown.
                categoryPositionLayout.setErrorEnabled(false);
                categoryPositionLayout.setError(null);

                categoryAmountLayout.setErrorEnabled(false);
                categoryAmountLayout.setError(null);

                positionLayout.setErrorEnabled(false);
                positionLayout.setError(null);

                amountLayout.setErrorEnabled(false);
                amountLayout.setError(null);

                noteLayout.setErrorEnabled(false);
                noteLayout.setError(null);

                urlLayout.setErrorEnabled(false);
                urlLayout.setError(null);

                // Opened before the values are parsed; the save paths below close it again.
                database.open();

                note = noteEdit.getText().toString();
                location = locationEdit.getText().toString();
                dnf = dnfEdit.getText().toString();
                // Both strings start as the raw field text, and the branch below replaces the one
                // that is derived from the other.
                lengthKm = lengthEdit.getText().toString();
                lengthM = lengthEdit.getText().toString();
                double lengthKmValue = 0.0;
                double lengthMValue = 0.0;

                // With empty or '0' input, no conversion happens and both strings keep the field
                // text. Otherwise, in kilometre mode, the typed kilometres are kept as written
                // unless the sport uses smaller units.
                if (unitParameter == 0 && !lengthKm.isEmpty() && !lengthKm.equals("0")) {
                    double enteredKm = Double.parseDouble(lengthKm);

                    // Metres are divided by 1000 and kept to four decimals: typing 800 gives 0.8
                    // km, and typing 1234 gives 1.234.
                    if (smallerUnits.equals("1")) {
                        enteredKm = enteredKm / 1000.0;
                        lengthKm = String.valueOf(Math.round(enteredKm * 10000.0) / 10000.0);
                    }

                    // 1.609344 is the number of kilometres in a mile; scaling by 100, rounding and
                    // dividing back keeps two decimals. For example, 0.8 / 1.609344 = 0.4971
                    // becomes 0.5.
                    lengthMValue = Math.round((enteredKm / 1.609344) * 100.0) / 100.0;
                    lengthM = String.valueOf(lengthMValue);
                } else if (unitParameter == 1 && !lengthM.isEmpty() && !lengthM.equals("0")) {
                    lengthKmValue = Math.round((Double.parseDouble(lengthM) * 1.609344) * 100.0) / 100.0;
                    lengthKm = String.valueOf(lengthKmValue);
                }

                double percentageValue = 0.0;
                double amountValue = 0.0;

                hours = hourEdit.getText().toString();
                minutes = minuteEdit.getText().toString();
                seconds = secondEdit.getText().toString();

                // Empty or '0' parts count as zero, so a blank field never reaches parseFloat.
                if (!hours.isEmpty() && !hours.equals("0")) {
                    hoursValue = Float.parseFloat(hours);
                } else {
                    hoursValue = 0;
                }

                if (!minutes.isEmpty() && !minutes.equals("0")) {
                    minutesValue = Float.parseFloat(minutes);
                } else {
                    minutesValue = 0;
                }

                if (!seconds.isEmpty() && !seconds.equals("0")) {
                    secondsValue = Float.parseFloat(seconds);
                } else {
                    secondsValue = 0;
                }

                if (minutesValue != 0 && secondsValue != 0) {
                    totalTime = hoursValue + minutesValue / 60 + secondsValue / 3600;
                } else if (minutesValue != 0 && secondsValue == 0) {
                    totalTime = hoursValue + minutesValue / 60;
                } else if (minutesValue == 0 && secondsValue != 0) {
                    totalTime = hoursValue + minutesValue + secondsValue / 3600;
                } else {
                    totalTime = hoursValue + minutesValue + secondsValue;
                }

                // Total time in decimal hours: 1 h 30 min 15 s gives 1 + 30/60 + 15/3600 =
                // 1.5041667, and that value is stored as text in timeText.
                totalTime = hoursValue + minutesValue / 60 + secondsValue / 3600;
                timeText = String.valueOf(totalTime);

                // Each rank value stays 0.0 when its field is empty or '0'. The validation below
                // tells these two cases apart by testing the raw strings.
                double categoryPositionValue = 0.0;
                categoryPosition = categoryPositionEdit.getText().toString();
                if (!categoryPosition.isEmpty() && !categoryPosition.equals("0")) {
                    categoryPositionValue = Double.parseDouble(categoryPosition);
                }

                double categoryAmountValue = 0.0;
                categoryAmount = categoryAmountEdit.getText().toString();
                if (!categoryAmount.isEmpty() && !categoryAmount.equals("0")) {
                    categoryAmountValue = Double.parseDouble(categoryAmount);
                }

                double positionValue = 0.0;
                position = positionEdit.getText().toString();
                if (!position.isEmpty() && !position.equals("0")) {
                    positionValue = Double.parseDouble(position);
                }

                amount = amountEdit.getText().toString();
                if (!amount.isEmpty() && !amount.equals("0")) {
                    amountValue = Double.parseDouble(amount);
                }

                noteMore = noteMoreEdit.getText().toString();
                url = urlEdit.getText().toString();

                // Checks run in this order, and only the first failure is reported, with focus
                // moved to that field. matches needs the whole text to equal the pattern, so '10'
                // passes the '1' test. A note is required, a count of exactly one racer is
                // rejected, and an explicit 0 is rejected in any rank field.
                if (note.matches("")) {
                    noteEdit.requestFocus();
                    noteLayout.setErrorEnabled(true);
                    noteLayout.setError(getResources().getText(R.string.empty_value_toast));
                } else if (categoryAmount.matches("1")) {
                    categoryAmountEdit.requestFocus();
                    categoryAmountLayout.setErrorEnabled(true);
                    categoryAmountLayout.setError(getResources().getText(R.string.one_racer_toast));
                } else if (amount.matches("1")) {
                    amountEdit.requestFocus();
                    amountLayout.setErrorEnabled(true);
                    amountLayout.setError(getResources().getText(R.string.one_racer_toast));
                } else if (categoryPosition.matches("0")) {
                    categoryPositionEdit.requestFocus();
                    categoryPositionLayout.setErrorEnabled(true);
                    categoryPositionLayout.setError(getResources().getText(R.string.empty_value_toast));
                } else if (position.matches("0")) {
                    positionEdit.requestFocus();
                    positionLayout.setErrorEnabled(true);
                    positionLayout.setError(getResources().getText(R.string.empty_value_toast));
                } else if (categoryAmount.matches("0")) {
                    categoryAmountEdit.requestFocus();
                    categoryAmountLayout.setErrorEnabled(true);
                    categoryAmountLayout.setError(getResources().getText(R.string.empty_value_toast));
                } else if (amount.matches("0")) {
                    amountEdit.requestFocus();
                    amountLayout.setErrorEnabled(true);
                    amountLayout.setError(getResources().getText(R.string.empty_value_toast));
                } else if ((categoryPositionValue > categoryAmountValue) && (!categoryAmount.isEmpty())) {
                    categoryPositionEdit.requestFocus();
                    categoryPositionLayout.setErrorEnabled(true);
                    categoryPositionLayout.setError(getResources().getText(R.string.higher_position_than_racers));
                } else if ((positionValue > amountValue) && (!amount.isEmpty())) {
                    positionEdit.requestFocus();
                    positionLayout.setErrorEnabled(true);
                    positionLayout.setError(getResources().getText(R.string.higher_position_than_racers));
                } else if ((url != null) && (!url.isEmpty()) && (!url.startsWith("http://")) && (!url.startsWith("https://"))) {
                    urlEdit.requestFocus();
                    urlLayout.setErrorEnabled(true);
                    urlLayout.setError(getResources().getText(R.string.not_url_address));
                } else {

                    // Share of the field finished behind: position 5 of 20 gives 100 - 5*100/20 =
                    // 75.0. An amount typed as '0' was rejected above.
                    if (!position.isEmpty() && !amount.isEmpty()) {
                        percentageValue = 100 - positionValue * 100 / amountValue;
                        percentage = String.valueOf(percentageValue);
                    } else {
                        percentage = "";
                    }

                    // implausible values ask for confirmation before saving
                    if ( boardsParameter == 11 && (lengthMValue > 3100 || lengthKmValue > 5000 || secondsValue > 59.999 || minutesValue > 59 || hoursValue > 720 || categoryPositionValue > 50000 ||
                            categoryAmountValue > 50000 || positionValue > 50000 || amountValue > 50000) ) {
                        // The limits are 3100 miles, 5000 km, 59.999 seconds, 59 minutes, 720
                        // hours and 50000 for any rank or count. Declining leaves the form open
                        // for correction, while confirming saves as usual.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(R.string.hacked_title);
                        alertDialog.setMessage(R.string.hacked_result);
                        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // This runs inside the listener after onClick has returned, so it
                                // uses the values stored in the fields above. The store is still
                                // open from before validation.
                                database.insertResult(date, sport, note, lengthKm, lengthM, timeText, hours, minutes, seconds, position, amount, percentage, noteMore, url, categoryPosition, categoryAmount, location, dnf);
                                database.updateParameter("PARAMETER_BOARDS", 1);
                                database.close();

                                Intent intent = getIntent();
                                setResult(11, intent); //add = 11, update = 12, delete = 13, no_result = 14
                                returnHome(v);
                            }
                        });
                        alertDialog.setNegativeButton(android.R.string.no, null);
                        alertDialog.show();

                    } else {
                        database.insertResult(date, sport, note, lengthKm, lengthM, timeText, hours, minutes, seconds, position, amount, percentage, noteMore, url, categoryPosition, categoryAmount, location, dnf);
                        database.close();

                        //Update statistics if is pending for updating
                        if (dialogType.equals("AddWidget")) {

                            // Started from the widget, there is no calling activity to refresh.
                            // The code adds one to PARAMETER_RACES_AMOUNT_HELPER, sets
                            // recount_races in preferences, shows a toast and finishes without
                            // setting a result code.
                            database.open();
                            int amountReCount = database.getParameter("PARAMETER_RACES_AMOUNT_HELPER") + 1;

                            database.updateParameter("PARAMETER_RACES_AMOUNT_HELPER", amountReCount);
                            database.close();
                            Toast.makeText(this, R.string.added_result, Toast.LENGTH_LONG).show();

                            SharedPreferences sharedPreferences = this.getSharedPreferences("RaRe_preferences", Context.MODE_MULTI_PROCESS);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("recount_races", true);
                            editor.apply();

                            returnHome(v); //to the widget
                        } else {
                            Intent intent = getIntent();
                            setResult(11, intent); //add = 11, update = 12, delete = 13
                            returnHome(v);
                        }
                    }
                }
                break;

            // Uses the same clearing, parsing and length conversion as the add case, with
            // u_-prefixed locals; the worked numbers there apply here too.
            case R.id.update_result:

                categoryPositionLayout.setErrorEnabled(false);
                categoryPositionLayout.setError(null);

                categoryAmountLayout.setErrorEnabled(false);
                categoryAmountLayout.setError(null);

                positionLayout.setErrorEnabled(false);
                positionLayout.setError(null);

                amountLayout.setErrorEnabled(false);
                amountLayout.setError(null);

                noteLayout.setErrorEnabled(false);
                noteLayout.setError(null);

                urlLayout.setErrorEnabled(false);
                urlLayout.setError(null);

                database.open();

                note = noteEdit.getText().toString();
                location = locationEdit.getText().toString();
                dnf = dnfEdit.getText().toString();
                lengthKm = lengthEdit.getText().toString();
                lengthM = lengthEdit.getText().toString();
                double lengthKmUValue = 0.0;
                double lengthMUValue = 0.0;

                if (unitParameter == 0 && !lengthKm.isEmpty() && !lengthKm.equals("0")) {
                    double enteredUKm = Double.parseDouble(lengthKm);

                    if (smallerUnits.equals("1")) {
                        enteredUKm = enteredUKm / 1000.0;
                        lengthKm = String.valueOf(Math.round(enteredUKm * 10000.0) / 10000.0);
                    }
                    lengthMUValue = Math.round((enteredUKm / 1.609344) * 100.0) / 100.0;
                    lengthM = String.valueOf(lengthMUValue);
                } else if (unitParameter == 1 && !lengthM.isEmpty() && !lengthM.equals("0")) {
                    lengthKmUValue = Math.round((Double.parseDouble(lengthM) * 1.609344) * 100.0) / 100.0;
                    lengthKm = String.valueOf(lengthKmUValue);
                }

                double u_percentageValue = 0.0;
                double u_amountValue = 0.0;

                hours = hourEdit.getText().toString();
                minutes = minuteEdit.getText().toString();
                seconds = secondEdit.getText().toString();

                if (!hours.isEmpty() && !hours.equals("0")) {
                    hoursValue = Float.parseFloat(hours);
                } else {
                    hoursValue = 0;
                }

                if (!minutes.isEmpty() && !minutes.equals("0")) {
                    minutesValue = Float.parseFloat(minutes);
                } else {
                    minutesValue = 0;
                }

                if (!seconds.isEmpty() && !seconds.equals("0")) {
                    secondsValue = Float.parseFloat(seconds);
                } else {
                    secondsValue = 0;
                }

                if (minutesValue != 0 && secondsValue != 0) {
                    totalTime = hoursValue + minutesValue / 60 + secondsValue / 3600;
                } else if (minutesValue != 0 && secondsValue == 0) {
                    totalTime = hoursValue + minutesValue / 60;
                } else if (minutesValue == 0 && secondsValue != 0) {
                    totalTime = hoursValue + minutesValue + secondsValue / 3600;
                } else {
                    totalTime = hoursValue + minutesValue + secondsValue;
                }

                // Decimal hours as in the add case; for example, 2 h 5 min gives 2 + 5/60 =
                // 2.0833333.
                totalTime = hoursValue + minutesValue / 60 + secondsValue / 3600;
                timeText = String.valueOf(totalTime);

                double u_categoryPositionValue = 0.0;
                categoryPosition = categoryPositionEdit.getText().toString();
                if (!categoryPosition.isEmpty() && !categoryPosition.equals("0")) {
                    u_categoryPositionValue = Double.parseDouble(categoryPosition);
                }

                double u_categoryAmountValue = 0.0;
                categoryAmount = categoryAmountEdit.getText().toString();
                if (!categoryAmount.isEmpty() && !categoryAmount.equals("0")) {
                    u_categoryAmountValue = Double.parseDouble(categoryAmount);
                }

                double u_positionValue = 0.0;
                position = positionEdit.getText().toString();
                if (!position.isEmpty() && !position.equals("0")) {
                    u_positionValue = Double.parseDouble(position);
                }

                amount = amountEdit.getText().toString();
                if (!amount.isEmpty() && !amount.equals("0")) {
                    u_amountValue = Double.parseDouble(amount);
                }

                noteMore = noteMoreEdit.getText().toString();
                url = urlEdit.getText().toString();

                if (note.matches("")) {
                    noteEdit.requestFocus();
                    noteLayout.setErrorEnabled(true);
                    noteLayout.setError(getResources().getText(R.string.empty_value_toast));
                } else if (categoryAmount.matches("1")) {
                    categoryAmountEdit.requestFocus();
                    categoryAmountLayout.setErrorEnabled(true);
                    categoryAmountLayout.setError(getResources().getText(R.string.one_racer_toast));
                } else if (amount.matches("1")) {
                    amountEdit.requestFocus();
                    amountLayout.setErrorEnabled(true);
                    amountLayout.setError(getResources().getText(R.string.one_racer_toast));
                } else if (categoryPosition.matches("0")) {
                    categoryPositionEdit.requestFocus();
                    categoryPositionLayout.setErrorEnabled(true);
                    categoryPositionLayout.setError(getResources().getText(R.string.empty_value_toast));
                } else if (position.matches("0")) {
                    positionEdit.requestFocus();
                    positionLayout.setErrorEnabled(true);
                    positionLayout.setError(getResources().getText(R.string.empty_value_toast));
                } else if (categoryAmount.matches("0")) {
                    categoryAmountEdit.requestFocus();
                    categoryAmountLayout.setErrorEnabled(true);
                    categoryAmountLayout.setError(getResources().getText(R.string.empty_value_toast));
                } else if (amount.matches("0")) {
                    amountEdit.requestFocus();
                    amountLayout.setErrorEnabled(true);
                    amountLayout.setError(getResources().getText(R.string.empty_value_toast));
                } else if ((u_categoryPositionValue > u_categoryAmountValue) && (!categoryAmount.isEmpty())) {
                    categoryPositionEdit.requestFocus();
                    categoryPositionLayout.setErrorEnabled(true);
                    categoryPositionLayout.setError(getResources().getText(R.string.higher_position_than_racers));
                } else if ((u_positionValue > u_amountValue) && !amount.isEmpty()) {
                    positionEdit.requestFocus();
                    positionLayout.setErrorEnabled(true);
                    positionLayout.setError(getResources().getText(R.string.higher_position_than_racers));
                } else if ((u_categoryPositionValue > u_positionValue) && (!categoryPosition.isEmpty()) && (!position.isEmpty())) {
                    categoryPositionEdit.requestFocus();
                    categoryPositionLayout.setErrorEnabled(true);
                    categoryPositionLayout.setError(getResources().getText(R.string.higher_category_position_than_position));
                } else if ((u_categoryAmountValue > u_amountValue) && (!categoryAmount.isEmpty()) && (!amount.isEmpty())) {
                    categoryAmountEdit.requestFocus();
                    categoryAmountLayout.setErrorEnabled(true);
                    categoryAmountLayout.setError(getResources().getText(R.string.higher_category_amount_than_amount));
                } else if ((url != null) && (!url.isEmpty()) && (!url.startsWith("http://")) && (!url.startsWith("https://"))) {
                    urlEdit.requestFocus();
                    urlLayout.setErrorEnabled(true);
                    urlLayout.setError(getResources().getText(R.string.not_url_address));
                } else {

                    // The percentage is recomputed from the edited position and count, or cleared
                    // when either one is empty.
                    if (!position.isEmpty() && !amount.isEmpty()) {
                        u_percentageValue = 100 - u_positionValue * 100 / u_amountValue;
                        percentage = String.valueOf(u_percentageValue);
                    } else {
                        percentage = "";
                    }

                    // implausible values ask for confirmation before saving
                    if ( boardsParameter == 11 && (lengthMUValue > 3100 || lengthKmUValue > 5000 || secondsValue > 59.999 || minutesValue > 59 || hoursValue > 720 || u_categoryPositionValue > 50000 ||
                            u_categoryAmountValue > 50000 || u_positionValue > 50000 || u_amountValue > 50000) ) {
                        // A confirmed update behaves like a confirmed add: the row is written, and
                        // PARAMETER_BOARDS is stored as 1 before finishing with the update code.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(R.string.hacked_title);
                        alertDialog.setMessage(R.string.hacked_result);
                        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                database.updateResult(resultId, date, sport, note, lengthKm, lengthM,
                                        timeText, hours, minutes, seconds, position, amount, percentage, noteMore,
                                        url, categoryPosition, categoryAmount, location, dnf);

                                database.updateParameter("PARAMETER_BOARDS", 1);
                                database.close();

                                Intent intent = getIntent();
                                setResult(12, intent); //add = 11, update = 12, delete = 13
                                returnHome(v);
                            }
                        });
                        alertDialog.setNegativeButton(android.R.string.no, null);
                        alertDialog.show();
                    } else {
                        database.updateResult(resultId, date, sport, note, lengthKm, lengthM,
                                timeText, hours, minutes, seconds, position, amount, percentage, noteMore,
                                url, categoryPosition, categoryAmount, location, dnf);

                        database.close();

                        Intent intent = getIntent();
                        setResult(12, intent); //add = 11, update = 12, delete = 13
                        returnHome(v);
                    }
                }
                break;

            // Delete needs confirmation. The store is opened only inside the yes handler, so
            // answering no leaves it untouched.
            case R.id.delete_result:
                AlertDialog.Builder alertDialogDelete = new AlertDialog.Builder(this);
                alertDialogDelete.setMessage(R.string.delete_result);
                alertDialogDelete.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        database.open();
                        database.deleteResult(resultId);
                        database.close();

                        Intent intent = getIntent();
                        setResult(13, intent); //add = 11, update = 12, delete = 13
                        returnHome(v);
                    }
                });
                alertDialogDelete.setNegativeButton(android.R.string.no, null);
                alertDialogDelete.show();
                break;
        }
    }

    /**
     * Builds the popup, and the order of steps matters. Parameters and extras are read while the
     * store is open, smallerUnits must be known before the length hint is set, and a saved date
     * must be restored before setCurrentDate runs. originalDate and originalSport are captured
     * only after the spinner and setCurrentDate have normalised sport and date.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_results);

        mediumDateFormat = android.text.format.DateFormat.getMediumDateFormat(this);

        // Touches outside the popup go to the windows behind it. WATCH_OUTSIDE_TOUCH delivers an
        // ACTION_OUTSIDE event to onTouchEvent, which is where outside taps are handled.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        titleView = findViewById(R.id.popup_title);
        sportSpinner = findViewById(R.id.results_spinner);
        sportImage = findViewById(R.id.result_image);
        noteLayout = findViewById(R.id.result_layout_note);
        noteEdit = findViewById(R.id.result_note);
        locationLayout = findViewById(R.id.result_layout_location);
        locationEdit = findViewById(R.id.result_location);
        dnfLayout = findViewById(R.id.result_layout_dnf);
        dnfEdit = findViewById(R.id.result_dnf);
        lengthEdit = findViewById(R.id.result_length);
        lengthLayout = findViewById(R.id.result_layout_length);
        hourEdit = findViewById(R.id.result_time_hour);
        minuteEdit = findViewById(R.id.result_time_minute);
        secondEdit = findViewById(R.id.result_time_second);
        categoryPositionLayout = findViewById(R.id.result_layout_category_position);
        categoryPositionEdit = findViewById(R.id.result_category_position);
        categoryAmountLayout = findViewById(R.id.result_layout_category_amount);
        categoryAmountEdit = findViewById(R.id.result_category_amount);
        positionLayout = findViewById(R.id.result_layout_position);
        positionEdit = findViewById(R.id.result_position);
        amountLayout = findViewById(R.id.result_layout_amount);
        amountEdit = findViewById(R.id.result_amount);
        noteMoreLayout = findViewById(R.id.result_layout_note_more);
        urlLayout = findViewById(R.id.result_layout_url);
        noteMoreEdit = findViewById(R.id.result_note_more);
        urlEdit = findViewById(R.id.result_url);
        dateButton = findViewById(R.id.result_date_change_button);
        addButton = findViewById(R.id.add_result);
        editButtons = findViewById(R.id.result_edit_buttons);
        updateButton = findViewById(R.id.update_result);
        deleteButton = findViewById(R.id.delete_result);

        // The length and seconds fields get DecimalInputFilter with different arguments.
        // setFilters replaces any filters set in the layout; the URL field gets its own filter at
        // the end of onCreate.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new DecimalInputFilter(6,4);
        lengthEdit.setFilters(filterArray);

        filterArray = new InputFilter[1];
        filterArray[0] = new DecimalInputFilter(2,2);
        secondEdit.setFilters(filterArray);

        Intent thisIntent = getIntent();
        dialogType = thisIntent.getStringExtra("dialogType");

        // Drive backup is only prepared for the widget entry point, the only case in which onStop
        // backs up.
        if (dialogType.equals("AddWidget")) {
            driveBackup = new DriveBackupManager(this,true);
        }

        // Reading one constant of each type initialises both enum classes here, before
        // onItemSelected calls their lookup methods.
        CategoryIcons.IMAGE01.getCode();
        CategoryColors.COLOR01.getCode();

        database = new ResultsStore(this);
        database.open();

        unitParameter = database.getParameter("PARAMETER_UNIT");
        addLocationParameter = database.getParameter("PARAMETER_ADD_LOCATION");
        setDnfParameter = database.getParameter("PARAMETER_SET_DNF");
        addCategoryRankParameter = database.getParameter("PARAMETER_ADD_CATEGORY_RANK");
        addNoteParameter = database.getParameter("PARAMETER_ADD_NOTE");
        addUrlParameter = database.getParameter("PARAMETER_ADD_URL");
        boardsParameter = database.getParameter("PARAMETER_BOARDS");

        // An empty stored string means no backup document has been chosen, which exportDatabase
        // treats as needing the picker.
        backupUriString = database.getStringParameter("PARAMETER_URI_BACKUP");
        if (!backupUriString.isEmpty()) {
            backupUri = Uri.parse(backupUriString);
        } else {
            backupUri = null;
        }

        // Both add modes start with empty fields and only need the sport. Edit mode receives every
        // field as a string extra and fills the form with it.
        if (dialogType.equals("Add") || dialogType.equals("AddWidget")) {
            titleView.setText(R.string.add_result);
            addButton.setVisibility(View.VISIBLE);
            editButtons.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            addButton.setOnClickListener(this);
            sport = thisIntent.getStringExtra("resultSport");
            smallerUnits = database.getSportSmallerUnits(sport);
        } else {
            titleView.setText(R.string.edit_result);
            addButton.setVisibility(View.GONE);
            editButtons.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            updateButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

            resultIdExtra = thisIntent.getStringExtra("resultId");
            sport = thisIntent.getStringExtra("resultSport");
            smallerUnits = database.getSportSmallerUnits(sport);
            date = thisIntent.getStringExtra("resultDate");
            note = thisIntent.getStringExtra("resultNote");
            location = thisIntent.getStringExtra("resultLocation");
            dnf = thisIntent.getStringExtra("resultUnfinished");
            lengthKm = thisIntent.getStringExtra("resultLengthKm");
            lengthM = thisIntent.getStringExtra("resultLengthM");
            timeText = thisIntent.getStringExtra("resultTime");
            hours = thisIntent.getStringExtra("resultTimeHour");
            minutes = thisIntent.getStringExtra("resultTimeMinute");
            seconds = thisIntent.getStringExtra("resultTimeSecond");
            categoryPosition = thisIntent.getStringExtra("resultCategoryPosition");
            categoryAmount = thisIntent.getStringExtra("resultCategoryAmount");
            position = thisIntent.getStringExtra("resultPosition");
            amount = thisIntent.getStringExtra("resultAmount");
            percentage = thisIntent.getStringExtra("resultPercentage");
            noteMore = thisIntent.getStringExtra("resultNoteMore");
            url = thisIntent.getStringExtra("resultUrl");

            // parseLong throws NumberFormatException if the resultId extra is missing or not a
            // number, so edit callers must always send it.
            resultId = Long.parseLong(resultIdExtra);
            noteEdit.setText(note);
            dateButton.setText(date);

            // Drops trailing zeros and keeps at most four decimals.
            DecimalFormat df = new DecimalFormat("######.####");

            // With smaller units, kilometres are shown as metres: a stored 0.8 becomes 800, and
            // 1.2345 becomes 1234.5. Empty or '0' values are shown as stored.
            if (unitParameter == 0) {
                if (lengthKm.isEmpty() || lengthKm.equals("0") || !smallerUnits.equals("1")) {
                    lengthText = lengthKm;
                } else {
                    //meter instead of km
                    double lengthMeters = Double.parseDouble(lengthKm);
                    lengthMeters = lengthMeters * 1000;
                    lengthText = df.format(lengthMeters);
                }
            } else {
                lengthText = lengthM;
            }

            locationEdit.setText(location);
            dnfEdit.setText(dnf);
            lengthEdit.setText(lengthText);
            hourEdit.setText(hours);
            minuteEdit.setText(minutes);
            secondEdit.setText(seconds);
            categoryPositionEdit.setText(categoryPosition);
            categoryAmountEdit.setText(categoryAmount);
            positionEdit.setText(position);
            amountEdit.setText(amount);
            noteMoreEdit.setText(noteMore);
            urlEdit.setText(url);
        }

        database.close();

        // The hint names the unit in which the length field is read; onItemSelected repeats this
        // whenever the sport changes.
        if (unitParameter == 0) {
            if (smallerUnits.equals("0")) {
                lengthLayout.setHint(getString(R.string.label_length_unit_km));
            } else {
                lengthLayout.setHint(getString(R.string.label_length_unit_meter));
            }
        } else {
            lengthLayout.setHint(getString(R.string.label_length_unit_m));
        }

        // After recreation, the date picked earlier takes precedence over the extra.
        if (savedInstanceState != null) {
            date = savedInstanceState.getString("calendarDate", date);
        }

        // The listener is registered before the adapter is set, so the spinner's initial selection
        // also reaches onItemSelected and sets the sport image, hint and id.
        sportSpinner.setOnItemSelectedListener(this);

        populateSportSpinner();
        setCurrentDate(date);
        // Captured after setCurrentDate, so the comparison uses the normalised date text; in add
        // mode this is today's date.
        originalDate = date;
        originalSport = sport;

        dateButtonListener();

        noteEdit.setHorizontallyScrolling(false);
        noteEdit.setMaxLines(2);
        noteEdit.requestFocus();

        // Hidden optional fields are cleared and made unfocusable, so they save as empty text and
        // keyboard navigation skips them.
        if (addLocationParameter == 1) {
            locationLayout.setVisibility(View.VISIBLE);
            locationEdit.setVisibility(View.VISIBLE);
            locationEdit.setHorizontallyScrolling(false);
            locationEdit.setMaxLines(2);
        } else {
            locationLayout.setVisibility(View.GONE);
            locationEdit.setVisibility(View.GONE);
            locationEdit.setText(null);
            locationEdit.setFocusable(false);
        }

        if (setDnfParameter == 1) {
            dnfLayout.setVisibility(View.VISIBLE);
            dnfEdit.setVisibility(View.VISIBLE);
            dnfEdit.setHorizontallyScrolling(false);
            dnfEdit.setMaxLines(5);
        } else {
            dnfLayout.setVisibility(View.GONE);
            dnfEdit.setVisibility(View.GONE);
            dnfEdit.setText(null);
            dnfEdit.setFocusable(false);
        }

        if (addCategoryRankParameter == 1) {
            categoryPositionLayout.setVisibility(View.VISIBLE);
            categoryPositionEdit.setVisibility(View.VISIBLE);
            categoryAmountLayout.setVisibility(View.VISIBLE);
            categoryAmountEdit.setVisibility(View.VISIBLE);
        } else {
            categoryPositionLayout.setVisibility(View.GONE);
            categoryPositionEdit.setVisibility(View.GONE);
            categoryAmountLayout.setVisibility(View.GONE);
            categoryAmountEdit.setVisibility(View.GONE);
            categoryPositionEdit.setText(null);
            categoryPositionEdit.setFocusable(false);
            categoryAmountEdit.setText(null);
            categoryAmountEdit.setFocusable(false);
        }

        // The keyboard action chain is set so that the last visible field offers Done and the
        // fields before it offer Next.
        if (addNoteParameter == 1) {
            noteMoreLayout.setVisibility(View.VISIBLE);
            noteMoreEdit.setVisibility(View.VISIBLE);
            noteMoreEdit.setHorizontallyScrolling(false);
            if (addUrlParameter != 1) {
                urlLayout.setVisibility(View.GONE);
                urlEdit.setVisibility(View.GONE);
                urlEdit.setText(null);
                urlEdit.setFocusable(false);
                amountEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                noteMoreEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                urlLayout.setVisibility(View.VISIBLE);
                urlEdit.setVisibility(View.VISIBLE);
                urlEdit.setHorizontallyScrolling(false);
                urlEdit.setMaxLines(2);
                amountEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                noteMoreEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                urlEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        } else {
            noteMoreLayout.setVisibility(View.GONE);
            noteMoreEdit.setVisibility(View.GONE);
            noteMoreEdit.setText(null);
            noteMoreEdit.setFocusable(false);
            if (addUrlParameter != 1) {
                urlLayout.setVisibility(View.GONE);
                urlEdit.setVisibility(View.GONE);
                urlEdit.setText(null);
                urlEdit.setFocusable(false);
                amountEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                urlLayout.setVisibility(View.VISIBLE);
                urlEdit.setVisibility(View.VISIBLE);
                urlEdit.setHorizontallyScrolling(false);
                urlEdit.setMaxLines(2);
                amountEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                urlEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        }

        //no spaces
        InputFilter filter = new InputFilter() {
            // If any inserted character is whitespace, the whole insertion is dropped, so pasting
            // 'a b' inserts nothing. Returning null accepts the input as typed.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        urlEdit.setFilters(new InputFilter[]{filter});

    }

    /**
     * Stores the picked day for the next picker, shows it on the button as a medium date plus the
     * weekday name, and writes the stored-format date used when saving.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, pickedYear);
        calendar.set(Calendar.MONTH, pickedMonth);
        calendar.set(Calendar.DAY_OF_MONTH, pickedDay);

        pickedYear = year;
        pickedMonth = monthOfYear;
        pickedDay = dayOfMonth;

        // Starting from epoch zero fixes the time-of-day fields instead of taking the current
        // time; only year, month and day are then set.
        calendar = new GregorianCalendar();
        calendar.setTimeInMillis(0);
        calendar.set(pickedYear, pickedMonth, pickedDay);

        final String dayText = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        final String dateText = mediumDateFormat.format(calendar.getTime());

        dateButton.setText(dateText + ", " + dayText);

        date = dateFormatter.format(calendar.getTime());
    }

    /**
     * The spinner holds sport names. Each selection converts the name to the stored sport id and
     * sets the sport icon and its coloured circle from the store's pair, where key picks the
     * colour and value the image. It also reloads smallerUnits so the hint and the next save use
     * the new sport's unit.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        sport = adapterView.getItemAtPosition(position).toString();

        database.open();

        sport = database.checkSportUserId(sport);
        StringPair sportCategory = database.checkSportColorAndImage(sport);

        sportImage.setImageResource(CategoryIcons.getImageByCategory(sportCategory.value).getImageWhite());
        sportImage.setBackgroundResource(CategoryColors.getColorByCategory(sportCategory.key).getCircle());

        smallerUnits = database.getSportSmallerUnits(sport);

        database.close();

        if (unitParameter == 0) {
            if (smallerUnits.equals("0")) {
                lengthLayout.setHint(getString(R.string.label_length_unit_km));
            } else {
                lengthLayout.setHint(getString(R.string.label_length_unit_meter));
            }
        } else {
            lengthLayout.setHint(getString(R.string.label_length_unit_m));
        }

    }

    /**
     * Nothing to do here: sport keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    @Override
    protected void onPause(){
        super.onPause();
        Log.d("RaceResults", "onPause()");
    }

    /**
     * A date picker restored after recreation still refers to the old activity, so it is found by
     * its tag and given this instance as its listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        if(dpd !=null) dpd.setOnDateSetListener(this);
    }

    /**
     * Only the date needs saving here; onCreate reads it back before calling setCurrentDate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("calendarDate", date);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * For AddWidget popups, backups run each time the popup stops, whether or not a result was
     * added.
     */
    @Override
    public void onStop() {

        if (dialogType.equals("AddWidget")) {
            backupAutomaticallyDrive();
            backupAutomaticallyLocally();
        }

        super.onStop();
    }

    /**
     * Outside taps get the same unsaved-changes check as onBackPressed, but the cancel path calls
     * finish directly. Returning true consumes the outside event, and every other event goes to
     * the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            if (dialogType.equals("Edit") && (!date.equals(originalDate) || !sport.equals(originalSport) || !noteEdit.getText().toString().equals(note) ||
                    !locationEdit.getText().toString().equals(location) || !dnfEdit.getText().toString().equals(dnf) ||
                    !lengthEdit.getText().toString().equals(lengthText) || !hourEdit.getText().toString().equals(hours) ||
                    !minuteEdit.getText().toString().equals(minutes) || !secondEdit.getText().toString().equals(seconds) ||
                    !categoryPositionEdit.getText().toString().equals(categoryPosition) || !categoryAmountEdit.getText().toString().equals(categoryAmount) ||
                    !positionEdit.getText().toString().equals(position) || !amountEdit.getText().toString().equals(amount) ||
                    !noteMoreEdit.getText().toString().equals(noteMore) || !urlEdit.getText().toString().equals(url))) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(R.string.back_text);
                alertDialog.setCancelable(true);
                alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                alertDialog.setNegativeButton(android.R.string.no, null);
                alertDialog.show();
            } else if (dialogType.contains("Add") && (!date.equals(originalDate) || !sport.equals(originalSport) || !noteEdit.getText().toString().isEmpty() ||
                    !locationEdit.getText().toString().isEmpty() || !dnfEdit.getText().toString().isEmpty() ||
                    !lengthEdit.getText().toString().isEmpty() || !hourEdit.getText().toString().isEmpty() ||
                    !minuteEdit.getText().toString().isEmpty() || !secondEdit.getText().toString().isEmpty() ||
                    !categoryPositionEdit.getText().toString().isEmpty() || !categoryAmountEdit.getText().toString().isEmpty() ||
                    !positionEdit.getText().toString().isEmpty() || !amountEdit.getText().toString().isEmpty() ||
                    !noteMoreEdit.getText().toString().isEmpty() || !urlEdit.getText().toString().isEmpty())) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(R.string.back_text);
                alertDialog.setCancelable(true);
                alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                alertDialog.setNegativeButton(android.R.string.no, null);
                alertDialog.show();
            } else {
                Intent intent = getIntent();
                setResult(RESULT_CANCELED, intent); //add = 11, update = 12, delete = 13, no_result = 14
                finish();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Copies the database file in 1024-byte blocks, to backupUri on Android 11 and later or to
     * destinationPath before that. The store must be open. The new time is written before copying,
     * and the previous time is restored on any failure, so PARAMETER_LOCAL_BACKUP_TIME only
     * changes after a copy that did not throw.
     */
    public void performBackup(boolean tryAgain, String destinationPath) {

        FileInputStream inStream = null;
        OutputStream outStream = null;

        // Resolved through getDatabasePath, which points into the app's private database
        // directory.
        String sourcePath = getDatabasePath("EU_VOPO_RARE.DB").getAbsolutePath();

        Date currentDate = Calendar.getInstance().getTime();
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
        String dateNow = dateFormat.format(currentDate);
        String timeNow = timeFormat.format(currentDate);
        String backupTime = database.getStringParameter("PARAMETER_LOCAL_BACKUP_TIME");
        database.updateStringParameter("PARAMETER_LOCAL_BACKUP_TIME", dateNow + " " + timeNow);

        try {
            inStream = new FileInputStream(sourcePath);

            ParcelFileDescriptor pfd = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Mode "w" opens the chosen document for writing, and the descriptor stays open
                // until the stream has been flushed and closed.
                pfd = getContentResolver().openFileDescriptor(backupUri, "w");
                outStream = new FileOutputStream(pfd.getFileDescriptor());
            } else {
                outStream = new FileOutputStream(destinationPath);
            }

            byte[] buff = new byte[1024];
            int len;

            // Copies until read reports end of file, writing only the bytes actually read in each
            // block.
            while ((len = inStream.read(buff)) > 0) {
                outStream.write(buff, 0, len);
            }
            outStream.flush();
            outStream.close();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pfd.close();
            }

            inStream.close();
        } catch (FileNotFoundException e) {
            // On Android 11 and later, a failure clears the saved URI in memory and in the store,
            // so the next exportDatabase goes to the picker path.
            database.updateStringParameter("PARAMETER_LOCAL_BACKUP_TIME", backupTime);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                backupUri = null;
                database.updateStringParameter("PARAMETER_URI_BACKUP", "");
                Toast.makeText(this, R.string.failed_toast_auto_backup, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.failed_toast, Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        } catch (IOException e) {
            database.updateStringParameter("PARAMETER_LOCAL_BACKUP_TIME", backupTime);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                backupUri = null;
                database.updateStringParameter("PARAMETER_URI_BACKUP", "");
                Toast.makeText(this, R.string.failed_toast_auto_backup, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.failed_toast, Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        } finally {
            // Closing again here covers the exception paths; closing a file stream that is already
            // closed has no effect.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hides the keyboard attached to the given view's window and then finishes. Any result code
     * must be set before this call.
     */
    public void returnHome(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        finish();
    }

    /**
     * Shows a date on the button and sets this.date and the picker fields from it, with a null
     * argument meaning today. The picker fields come from fixed character positions of the stored
     * text: characters 0-3 give the year, 5-6 the month (lowered by one for the picker) and 8-9
     * the day.
     */
    public void setCurrentDate(String date) {

        Calendar calendar = Calendar.getInstance();
        final String dayText = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        final String dateTextRound = mediumDateFormat.format(calendar.getTime());

        String yearS, monthS, dayS;

        if (date == null) {
            dateButton.setText(dateTextRound + ", " + dayText);

            this.date = dateFormatter.format(calendar.getTime());

        } else {
            // If parsing fails, this.date keeps its current value, which in onCreate is the same
            // string that was passed in.
            try {
                calendar.setTime(dateFormatter.parse(date));

                final String dayTextFormatted = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
                final String dateTextFormatted = mediumDateFormat.format(calendar.getTime());

                dateButton.setText(dateTextFormatted + ", " + dayTextFormatted);

                this.date = dateFormatter.format(calendar.getTime());

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        yearS = this.date.substring(0, 4);
        monthS = this.date.substring(5, 7);
        dayS = this.date.substring(8, 10);
        pickedYear = Integer.parseInt(yearS);
        //monthOfYear for DatePickerDialog is from 0 to 11
        pickedMonth = Integer.parseInt(monthS) - 1;
        pickedDay = Integer.parseInt(dayS);

    }


    /**
     * Asks the system file picker to create a document titled with databaseFileName. The answer
     * arrives in onActivityResult under request code 1. With tryAgain set, only a toast is shown
     * and no picker opens.
     */
    public void writeStorageAccessFrameworkFile(boolean tryAgain) {

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Create a file with the requested MIME type.
        intent.setType("application/octet-stream");

        intent.putExtra(Intent.EXTRA_TITLE, databaseFileName);
        if (tryAgain) {
            Toast.makeText(this, R.string.failed_toast_try_again, Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(intent, 1);
        }
    }
}
