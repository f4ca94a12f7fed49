/*
 * Exports stored race results to an .xls spreadsheet built with the jxl library, either every
 * result or a selection filtered by a date range and a sport. A click on an export button opens
 * the ResultsStore, calls exportToExcel, which fetches a cursor and picks a file name, and then
 * closes the store. On API 30 and later the target is a document chosen through the system
 * create-document picker. Its URI is kept in the store and its name in shared preferences, so a
 * later export with the same name writes straight to it; older versions write to a folder on
 * external storage. performExport walks the cursor into one sheet and offers a share action
 * through a snackbar. The picked dates live in the first/second year, month and day fields and
 * their stored-format strings, and survive recreation through the instance state bundle.
 */
package eu.talnetia.racesresults.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import eu.talnetia.racesresults.MainActivity;
import eu.talnetia.racesresults.R;
import eu.talnetia.racesresults.appearance.CategoryColors;
import eu.talnetia.racesresults.appearance.CategoryIcons;
import eu.talnetia.racesresults.database.ResultsStore;
import eu.talnetia.racesresults.filter.DateFormats;
import eu.talnetia.racesresults.model.StringPair;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Colour;
import jxl.format.Pattern;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableHyperlink;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.JxlWriteException;
import jxl.write.biff.RowsExceededException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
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
 * Implements the date-set callback only so that picker dialogs restored in onResume can be given
 * this fragment as their listener; the pickers opened from the buttons use their own inline
 * listeners.
 */
public class ExportFragment
	extends Fragment
	implements DatePickerDialog.OnDateSetListener
{
	/**
	 * Medium date format of the user's locale, set in onCreateView; used for the button labels and
	 * for the date column of the sheet.
	 */
	private DateFormat displayDateFormat;
	/**
	 * Format of dates as stored in the results table; used to build the from/to range strings and
	 * to parse each row's result_date.
	 */
	private SimpleDateFormat sqlDateFormat = DateFormats.storedDate;

	/**
	 * Stored id of the sport chosen in the spinner, looked up from its name; starts as "%" in
	 * onCreateView and becomes the sport filter of a selection export when the sport checkbox is
	 * ticked.
	 */
	private String selectedSportId;
	
	private ResultsStore database;
	private SharedPreferences preferences;
	/**
	 * Name of the last document chosen through the picker, read from shared preferences ("" when
	 * none). exportToExcel compares it with the new name to decide whether the saved URI can be
	 * reused.
	 */
	String savedFileName;
	/**
	 * Saved document URI as text, from the PARAMETER_URI_EXPORT store parameter; an empty string
	 * means no document has been chosen.
	 */
	String savedUriString;

	/**
	 * Set only after a workbook is written; the share intent falls back to text/plain while it is
	 * unset.
	 */
	String exportMimeType;

	/**
	 * Name computed by exportToExcel for the current export; also the suggested title in the
	 * picker and the share subject.
	 */
	String exportFileName;

	private int pickedDateIndex;
	/**
	 * Start of the range; the month is zero-based, as Calendar and the date picker use it.
	 * Defaults to the first of January of the current year.
	 */
	private int firstYear;
	private int firstMonth;
	private int firstDay;
	/**
	 * End of the range, defaulting to today.
	 */
	private int secondYear;
	private int secondMonth;
	private int secondDay;
	/**
	 * Stored-format strings of the two picked dates, kept in step with the fields above by every
	 * place that changes them.
	 */
	private String firstDateSql;
	private String secondDateSql;
	/**
	 * Range and sport filter that the selection button actually passes to the export.
	 */
	private String fromDateSql;
	private String toDateSql;
	private String sportFilter;
	
	private View rootView;
	
	private Button firstDateButton;
	private Button secondDateButton;
	private CheckBox dateRangeCheckBox;
	private CheckBox sportFilterCheckBox;
	private Button exportAllButton;
	private Button exportSelectionButton;
	
	private Spinner sportSpinner;
	private ImageView sportImage;
	
	/**
	 * Document written to on API 30 and later; null means the next export must ask for a location.
	 * It is cleared by write failures and by the clear_uri menu item.
	 */
	Uri exportUri;
	
	/**
	 * True for the selection button; decides whether the file name carries the date range.
	 */
	private boolean selectionExport;
	
	/**
	 * Filled in exportToExcel and consumed by performExport, which may run later from
	 * onActivityResult once the picker returns; performExport closes it after the last row.
	 */
	Cursor resultCursor;
	
	/**
	 * PARAMETER_UNIT value read at export time: 0 selects the kilometre length column, and any
	 * other value selects metres.
	 */
	int lengthUnit;
	
	/**
	 * Builds an Arial 10 point format with the given background; a new format is made for each
	 * coloured cell.
	 */
	private static WritableCellFormat createBackgroundFormat ( Colour colour, Pattern
		pattern ) throws WriteException
	{
		WritableFont font = new WritableFont ( WritableFont.ARIAL, 10 );
		WritableCellFormat format = new WritableCellFormat ( font );
		format.setBackground ( colour, pattern );
		return format;
	}

	// Retrieve list of sports from database and set spinner accordingly
	private void setupSportSpinner ()
	{
		// The store is opened only for the query and closed right after, the same pattern every
		// store use in this fragment follows.
		database.open ();
		List<String> sportList = database.spinSports ();
		database.close ();
		// With no sports there is nothing to filter by, so the user is asked whether to go to the
		// sports screen instead; the spinner is then left without an adapter.
		if ( sportList.isEmpty () )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder ( getContext () );
			builder.setTitle ( R.string.no_sport );
			builder.setMessage ( R.string.no_sport_alert );
			builder.setCancelable ( false );
			builder.setPositiveButton ( android.R.string.yes , new DialogInterface.OnClickListener ()
			{
				public void onClick ( DialogInterface dialog , int id )
				{
					// Start sports fragment
					SportsFragment startFragment = new SportsFragment ();
					// Replacing the fragment container and adding the transaction to the back
					// stack lets back return to the export screen.
					FragmentTransaction startTransaction = getActivity ()
							.getSupportFragmentManager ()
							.beginTransaction ();
					startTransaction.replace ( R.id.fragment_container, startFragment );
					startTransaction.addToBackStack ( null );
					startTransaction.commit ();
				}
			} );
			builder.setNegativeButton ( android.R.string.no , new DialogInterface.OnClickListener ()
			{
				public void onClick ( DialogInterface dialog , int id )
				{
					// Cancel
				}
			} );
			builder.show ();
		}
		else
		{
			// The first sport in the list is preselected.
			String sportSelected = sportList.get ( 0 );

			// Populate the sport menu dynamically from the sportList entries
			ArrayAdapter<String> spinAdapter = new ArrayAdapter<String> ( getContext () ,
																		  android.R.layout.simple_spinner_item , sportList )
			{
				public View getDropDownView ( int position , View convertView , ViewGroup parent )
				{
					// Passing null instead of convertView inflates a fresh row each time, so the
					// background set below always applies to a new view.
					View view = super.getDropDownView ( position , null , parent );
					if ( position == -1 )
					{
						view.setBackgroundColor ( getResources ().getColor ( R.color.grey300 ) );
					}
					else
					{
						view.setBackgroundResource ( R.drawable.selector_spinner_bg );
					}
					return view;
				}
			};
			spinAdapter.setDropDownViewResource ( R.layout.item_spinner_dropdown );
			sportSpinner.setAdapter ( spinAdapter );

			int sportPosition = spinAdapter.getPosition ( sportSelected );
			sportSpinner.setSelection ( sportPosition );

			sportSpinner.setOnItemSelectedListener ( new AdapterView.OnItemSelectedListener ()
			{
				@Override
				public void onItemSelected ( AdapterView<?> parent , View view , int pos , long id )
				{
					// Maps the shown sport name to its stored id and loads the sport's colour
					// (key) and icon (value) to style the image beside the spinner.
					String sportString = parent.getItemAtPosition ( pos ).toString ();
					database.open ();
					selectedSportId = database.checkSportUserId ( sportString );
					StringPair stringPair = database.checkSportColorAndImage ( selectedSportId );
					sportImage.setImageResource ( CategoryIcons.getImageByCategory ( stringPair.value ).getImageWhite () );
					sportImage.setBackgroundResource ( CategoryColors.getColorByCategory ( stringPair.key ).getCircle () );
					database.close ();
				}

				@Override
				public void onNothingSelected ( AdapterView<?> parent )
				{}
			} );
		}
	}

	private void launchCreateDocument()
	{
		// Request code 1 is what onActivityResult checks for. The suggested title is
		// exportFileName, so it must be set before this is called.
		Intent intent = new Intent ( Intent.ACTION_CREATE_DOCUMENT );
		intent.addCategory ( Intent.CATEGORY_OPENABLE );
		intent.setType ( "application/vnd.ms-excel" );
		intent.putExtra ( Intent.EXTRA_TITLE , exportFileName);
		startActivityForResult ( intent, 1 );
	}

	void setupFirstDateButton ()
	{
		firstDateButton.setOnClickListener ( new View.OnClickListener ()
		{
			@Override
			public void onClick ( View v )
			{
				pickedDateIndex = 1;
				/*
				 * Initialize the DatePickerDialog
				 */
				DatePickerDialog datePick = DatePickerDialog
						.newInstance ( new DatePickerDialog.OnDateSetListener ()
						{
							public void onDateSet ( DatePickerDialog view , int year ,
													int monthOfYear , int dayOfMonth )
							{
								Calendar cal = new GregorianCalendar ();
								/*
								 * Keep track of the picked date
								 */
								firstYear = year;
								firstMonth = monthOfYear;
								firstDay = dayOfMonth;
								// Clearing the calendar to time zero first keeps the current time
								// of day out of it; only year, month and day are then set.
								cal.setTimeInMillis ( 0 );
								cal.set ( firstYear , firstMonth , firstDay );
								// Both the stored-format string and the button label are
								// refreshed, so the selection export and the display agree.
								firstDateSql = sqlDateFormat.format ( cal.getTime () );
								firstDateButton.setText ( displayDateFormat.format ( cal.getTime () ) );
							}
						} , firstYear , firstMonth , firstDay );
				datePick.setScrollOrientation ( DatePickerDialog.ScrollOrientation.VERTICAL );
				datePick.setAccentColor ( getResources ().getColor ( R.color.mdtp_accent_color ) );
				datePick.vibrate ( false );
				datePick.dismissOnPause ( true );
				datePick.setVersion ( DatePickerDialog.Version.VERSION_2 );
				// The tag lets onResume find this dialog again after the fragment is recreated.
				datePick.show ( getFragmentManager () , "Datepickerdialog01" );
			}
		} );
	}

	void setupSecondDateButton ()
	{
		secondDateButton.setOnClickListener ( new View.OnClickListener ()
		{
			@Override
			public void onClick ( View v )
			{
				pickedDateIndex = 2;
				/*
				 * Initialize the DatePickerDialog
				 */
				DatePickerDialog datePick = DatePickerDialog
						.newInstance ( new DatePickerDialog.OnDateSetListener ()
						{
							public void onDateSet ( DatePickerDialog view , int year ,
													int monthOfYear , int dayOfMonth )
							{
								Calendar cal = new GregorianCalendar ();
								/*
								 * Keep track of the picked date
								 */
								secondYear = year;
								secondMonth = monthOfYear;
								secondDay = dayOfMonth;
								// Same reset as for the first date, so the time of day does not
								// carry over.
								cal.setTimeInMillis ( 0 );
								cal.set ( secondYear , secondMonth , secondDay );
								secondDateSql = sqlDateFormat.format ( cal.getTime () );
								secondDateButton.setText ( displayDateFormat.format ( cal.getTime () ) );
							}
						} , secondYear , secondMonth , secondDay );
				datePick.setScrollOrientation ( DatePickerDialog.ScrollOrientation.VERTICAL );
				datePick.setAccentColor ( getResources ().getColor ( R.color.mdtp_accent_color ) );
				datePick.vibrate ( false );
				datePick.dismissOnPause ( true );
				datePick.setVersion ( DatePickerDialog.Version.VERSION_2 );
				// Tag looked up again in onResume.
				datePick.show ( getFragmentManager () , "Datepickerdialog02" );
			}
		} );
	}

	void setupExportAllButton ()
	{
		exportAllButton.setOnClickListener ( new View.OnClickListener ()
		{
			@Override
			public void onClick ( View v )
			{
				// Must be set before exportToExcel, which reads it to name the file.
				selectionExport = false;
				// From API 23 the storage permission is granted at run time; when it is missing,
				// only the request is made and this click exports nothing.
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
				{
					if ( ContextCompat.checkSelfPermission ( getActivity () , Manifest.permission.WRITE_EXTERNAL_STORAGE )
							!= PackageManager.PERMISSION_GRANTED)
					{
						// Request code 25 marks the export-all request; the selection button uses
						// 30.
						ActivityCompat.requestPermissions ( getActivity (), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
															25 );
					}
					else
					{
						/*
						 * Export the full date range for all sports
						 */
						database.open ();
						// The two constants bound a range wide enough for any stored date, and "%"
						// is the same sport filter value that selectedSportId starts with.
						exportToExcel ( "1000-01-01" , "3000-01-01" , "%" );
						database.close ();
					}
				}
				else
				{
					/*
					 * Export the full date range for all sports
					 */
					database.open ();
					// Below API 23 the permission is granted at install time, so the export runs
					// directly.
					exportToExcel ( "1000-01-01" , "3000-01-01" , "%" );
					database.close ();
				}
			}
		} );
	}

	void setupExportSelectionButton ()
	{
		exportSelectionButton.setOnClickListener ( new View.OnClickListener ()
		{
			@Override
			public void onClick ( View v )
			{
				// Read by exportToExcel to put the date range into the file name.
				selectionExport = true;
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
				{
					if ( ContextCompat.checkSelfPermission ( getActivity () , Manifest.permission.WRITE_EXTERNAL_STORAGE )
							!= PackageManager.PERMISSION_GRANTED )
					{
						ActivityCompat.requestPermissions ( getActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
															30 );
					}
					else
					{
						// Without the date checkbox the same wide constants as export-all are
						// used, so the file name then shows those constants.
						if ( dateRangeCheckBox.isChecked () )
						{
							fromDateSql = firstDateSql;
							toDateSql = secondDateSql;
						}
						else
						{
							fromDateSql = "1000-01-01";
							toDateSql = "3000-01-01";
						}
						// An unticked sport box passes "%", the same filter as export-all; a
						// ticked one passes the spinner's stored sport id.
						if ( !sportFilterCheckBox.isChecked () )
						{
							sportFilter = "%";
						}
						else
						{
							sportFilter = selectedSportId;
						}
						// exportToExcel needs the store open for its queries. When it only
						// launches the picker, the store is reopened in onActivityResult before
						// the workbook is written.
						database.open ();
						exportToExcel ( fromDateSql , toDateSql , sportFilter );
						database.close ();
					}
				}
				else
				{
					// Same choices as above for devices below API 23.
					if ( dateRangeCheckBox.isChecked () )
					{
						fromDateSql = firstDateSql;
						toDateSql = secondDateSql;
					}
					else
					{
						fromDateSql = "1000-01-01";
						toDateSql = "3000-01-01";
					}
					if ( !sportFilterCheckBox.isChecked () )
					{
						sportFilter = "%";
					}
					else
					{
						sportFilter = selectedSportId;
					}
					database.open ();
					exportToExcel ( fromDateSql , toDateSql , sportFilter );
					database.close ();
				}
			}
		} );
	}

	/**
	 * Sets the default range, from the first of January of the current year to today, and fills
	 * the stored strings and button labels from it.
	 */
	void initDefaultDates()
	{
		/*
		 * Retrieve today's date
		 */
		Calendar firstCalendar = new GregorianCalendar ();
		Calendar secondCalendar = new GregorianCalendar ();

		firstYear = firstCalendar.get ( Calendar.YEAR );

		secondYear = secondCalendar.get ( Calendar.YEAR );
		firstMonth = Calendar.JANUARY;
		secondMonth = secondCalendar.get ( Calendar.MONTH );
		firstMonth = Calendar.JANUARY;
		firstDay = 1;
		secondDay = secondCalendar.get ( Calendar.DAY_OF_MONTH );
		// set changes only year, month and day, so the current time of day remains; the date-only
		// formats do not show it.
		firstCalendar.set(firstYear , firstMonth , firstDay);
		secondCalendar.set(secondYear , secondMonth , secondDay);
		firstDateSql = sqlDateFormat.format ( firstCalendar.getTime () );
		secondDateSql = sqlDateFormat.format ( secondCalendar.getTime () );
		firstDateButton.setText ( displayDateFormat.format ( firstCalendar.getTime () ) );
		secondDateButton.setText ( displayDateFormat.format ( secondCalendar.getTime () ) );
	}

	/**
	 * Builds the file name and target for an export. The caller opens the database before this and
	 * closes it after. A selection export without a date range is named
	 * eu.talnetia.racesresults_1000-01-01_3000-01-01.xls; the all export always uses
	 * eu.talnetia.racesresults.xls.
	 */
	public void exportToExcel ( String fromDateSql , String toDateSql , String sportFilter )
	{
		// Kept in a field because performExport, which writes the length heading and column, may
		// run later from onActivityResult.
		lengthUnit = database.getParameter ( "PARAMETER_UNIT" );

		// The cursor is fetched before the target is known; on the picker path it stays open until
		// onActivityResult calls performExport.
		resultCursor = database.fetchExport ( fromDateSql , toDateSql , sportFilter );
		if ( selectionExport )
		{
			exportFileName =
					"eu.talnetia.racesresults_" +
                    fromDateSql + "_" +
                    toDateSql + ".xls";
		}
		else
		{
			exportFileName = "eu.talnetia.racesresults.xls";
		}
		// On API 30 and later the file goes through the storage access framework. The saved URI is
		// reused only when it exists and the last chosen name equals the new one; a selection
		// export after an export-all has a different name, so the picker opens again.
		// savedFileName is "" when nothing was saved, and that never equals a built name.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
		{
			if ( exportUri == null || !savedFileName.equals(exportFileName) )
			{
				launchCreateDocument();
			}
			else
			{
				performExport(null);
			}
		}
		else
		{
			// Below API 30 the file goes into a fixed two-level folder under the external storage
			// root, and each level is created when missing.
			File root = Environment.getExternalStorageDirectory ();
			File vopoDir = new File ( root.getAbsolutePath () + "/vopo" );
			if ( !vopoDir.isDirectory () )
			{
				vopoDir.mkdirs ();
			}
			File dir = new File ( root.getAbsolutePath () + "/vopo/racesresults" );
			if ( !dir.isDirectory () )
			{
				dir.mkdirs ();
			}
			File outputFile = new File ( dir , exportFileName );
			// performExport gets the target File here; on the picker path it gets null and writes
			// to exportUri instead.
			performExport(outputFile);
		}
	}
	/**
	 * Snackbar action that shares the last written export. On API 30 and later it attaches
	 * exportUri; otherwise it attaches a content URI for exportFile from the FileProvider, so the
	 * receiving app gets a content URI rather than a file path.
	 */
	public class ShareClickListener implements View.OnClickListener
	{
		public void onClick(View view)
		{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			Uri attachmentUri;
			// && binds tighter than ||, so this reads as an existing exportFile, or a non-null
			// exportUri on API 30 and later; otherwise a failure toast is shown.
			if ( exportFile != null && exportFile.exists () || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && exportUri != null)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
				{
					attachmentUri = exportUri;
				}
				else
				{
					attachmentUri = FileProvider.getUriForFile(getActivity().getBaseContext(),
							"eu.talnetia.racesresults.fileprovider",
							exportFile);
				}
				// exportMimeType is set by performExport; text/plain is the fallback.
				if ( exportMimeType != null && !exportMimeType.isEmpty () )
				{
					shareIntent.setType(exportMimeType);
				}
				else
				{
					shareIntent.setType("text/plain");
				}
				// Uses the export's file name as the subject, or a fixed subject when no export
				// has been named.
				if ( exportFileName != null && !exportFileName.isEmpty () )
				{
					shareIntent.putExtra( Intent.EXTRA_SUBJECT, exportFileName );
				}
				else
				{
					shareIntent.putExtra( Intent.EXTRA_SUBJECT, "RaReExport" );
				}
				shareIntent.putExtra ( Intent.EXTRA_STREAM , attachmentUri );
				shareIntent.putExtra ( Intent.EXTRA_TEXT , getString ( R.string.share_text ) );
				startActivity ( Intent.createChooser ( shareIntent , getString ( R.string.share_file ) ) );
			}
			else
			{
				Toast toast = Toast.makeText ( getActivity ().getBaseContext () , R.string.failed_toast , Toast.LENGTH_SHORT );
				toast.show ();
			}
		}
	}
	/**
	 * File written by the last export below API 30; performExport sets it to null on API 30 and
	 * later, where exportUri is shared instead.
	 */
	File exportFile;
	/**
	 * Handles the create-document result; only request code 1 with a non-null data intent is acted
	 * on.
	 */
	@Override
	public void onActivityResult ( int requestCode , int resultCode , Intent data )
	{
		super.onActivityResult ( requestCode , resultCode , data );
		// Result of the create-document request
		if ( requestCode == 1
				&& data != null )
		{
			exportUri = data.getData ();
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
			{
				// Only the read and write grants present on the returned intent are kept. Taking
				// them as persistable lets the saved URI be written again in later sessions
				// without the picker.
				final int takeFlags = data.getFlags()
						& ( Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
				getActivity().getBaseContext().getContentResolver().takePersistableUriPermission(exportUri, takeFlags);
			}
			// The name and URI are saved so that the next export with the same name skips the
			// picker (see exportToExcel).
			savedFileName = exportFileName;
			SharedPreferences.Editor editor = preferences.edit ();
			editor.putString("export_file_name" , exportFileName);
			editor.apply ();
			// The store must be open during performExport because each row's sport name is looked
			// up with getSportName.
			database.open ();
			database.updateStringParameter ("PARAMETER_URI_EXPORT",  exportUri.toString ());
			performExport(null);
			database.close();
		}
	}

	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu ( true );
	}

	@Override
	public void onCreateOptionsMenu ( Menu menu , MenuInflater inflater )
	{
		/*
		 * Inflate the menu, adding items to the actionbar if present.
		 */
		inflater.inflate ( R.menu.menu_export , menu );
		super.onCreateOptionsMenu ( menu , inflater );
		// clear_uri only matters where a saved document URI is used, that is on API 30 and later.
		MenuItem menuItem = menu.findItem(R.id.clear_uri);
		menuItem.setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R);
	}

	@Override
	public View onCreateView ( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
	{
		rootView = inflater.inflate ( R.layout.fragment_export , container , false );

		/*
		 * Set the actionBar-title
		 */
		( (AppCompatActivity) getActivity () ).getSupportActionBar ().setTitle ( getString ( R.string.navigation_drawer_export ) );
		// The tabs and the floating button belong to the activity and are hidden while this screen
		// shows; sScreenHasFab is set to false to match.
		getActivity().findViewById(R.id.tab_layout).setVisibility(View.GONE);
		MainActivity.sScreenHasFab = false;
		FloatingActionButton fab = getActivity ().findViewById ( R.id.fab );
		fab.hide ();

		// Created here, so every method that uses the store must run after onCreateView.
		database = new ResultsStore ( getContext () );
		/*
		 * Get users' preferred date format
		 */
		displayDateFormat = android.text.format.DateFormat.getMediumDateFormat ( getContext () );

		/*
		 * Look up the views
		 */
		firstDateButton = rootView.findViewById ( R.id.date_button_first );
		secondDateButton = rootView.findViewById ( R.id.date_button_second );
		dateRangeCheckBox = rootView.findViewById ( R.id.check_dateType );
		sportFilterCheckBox = rootView.findViewById ( R.id.check_sportType );
		sportSpinner = rootView.findViewById ( R.id.sport_spinner );
		sportImage = rootView.findViewById ( R.id.sport_image );
		exportAllButton = rootView.findViewById ( R.id.button_export_all );
		exportSelectionButton = rootView.findViewById ( R.id.button_export_selection );


		// The defaults are set first so that getInt below falls back to them for any key missing
		// from the bundle.
		initDefaultDates();
		if(savedInstanceState != null) {
			/*
			 * Restore the picked dates
			 */
			final Calendar firstCalendar = new GregorianCalendar();
			final Calendar secondCalendar = new GregorianCalendar();

			firstYear = savedInstanceState.getInt (
					"calendarDate01Year", firstYear);
			firstMonth = savedInstanceState.getInt (
					"calendarDate01Month", firstMonth);
			firstDay = savedInstanceState.getInt ( "calendarDate01Day", firstDay );
			firstCalendar.set(firstYear , firstMonth , firstDay);
			firstDateSql = sqlDateFormat.format ( firstCalendar.getTime () );
			firstDateButton.setText ( displayDateFormat.format ( firstCalendar.getTime () ) );

			secondYear = savedInstanceState.getInt (
					"calendarDate02Year", secondYear);
			secondMonth = savedInstanceState.getInt (
					"calendarDate02Month", secondMonth);
			secondDay = savedInstanceState.getInt (
					"calendarDate02Day", secondDay);
			secondCalendar.set(secondYear , secondMonth , secondDay);
			secondDateSql = sqlDateFormat.format ( secondCalendar.getTime () );
			secondDateButton.setText ( displayDateFormat.format ( secondCalendar.getTime () ) );
		}

		/*
		 * Get saved Uri
		 */
		database.open();
		// The saved URI comes from the store and the saved name from shared preferences; both are
		// loaded before any export so exportToExcel can decide whether to reuse the URI.
		savedUriString = database.getStringParameter("PARAMETER_URI_EXPORT");
		database.close();
		/*
		 * Obtain the preferences
		 */
		preferences = getActivity ().getSharedPreferences ( "RaRe_preferences" , Context.MODE_MULTI_PROCESS );
		/*
		 * Get saved filename
		 */
		savedFileName = preferences.getString("export_file_name", "");
		/*
		 * Get saved URI as URI
		 */
		if ( !savedUriString.isEmpty() )
		{
			exportUri = Uri.parse(savedUriString);
		}
		else
		{
			exportUri = null;
		}
		/*
		 * Datepickers
		 */
		setupFirstDateButton ();
		setupSecondDateButton ();

		setupExportAllButton ();
		setupExportSelectionButton ();

		// Set before the spinner so a selection export has a filter even when no sport list
		// exists.
		selectedSportId = "%";
		setupSportSpinner ();

		return rootView;
	}

	/**
	 * Required by the interface; it receives picks only from the dialogs re-bound in onResume, and
	 * does nothing with them.
	 */
	@Override
	public void onDateSet ( DatePickerDialog view , int year , int monthOfYear , int dayOfMonth )
	{
	}

	@Override
	public boolean onOptionsItemSelected ( MenuItem item )
	{
		/* Handle item selection */
		switch ( item.getItemId () )
		{
			case R.id.open_folder:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
				{
					// On API 30 and later a content chooser is opened, starting at the saved
					// document when one exists.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					Uri lastFolder = exportUri;
					if ( lastFolder != null )
					{
						intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, lastFolder);
					}
					intent.setType("*/*");
					startActivity(Intent.createChooser(intent, getString(R.string.open_folder)));
				}
				else
				{
					// Below API 30 the export folder is opened by path with the resource/folder
					// type, but only if some app resolves that intent; otherwise a toast tells the
					// user.
					Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/vopo/racesresults/");
					Intent intent = new Intent();
					intent.setDataAndType(uri, "resource/folder");
					if (intent.resolveActivityInfo(getContext().getPackageManager(), 0) != null)
					{
						startActivity(intent);
					}
					else
					{
						Toast toast = Toast.makeText(getActivity().getBaseContext(), R.string.open_folder_failed, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				return false;
			// Forgets the saved document in memory and in the store, so the next export on API 30
			// and later opens the picker again.
			case R.id.clear_uri:
				database.open ();
				exportUri = null;
				database.updateStringParameter ( "PARAMETER_URI_EXPORT" , "" );
				database.close();
				Toast toast = Toast.makeText(getActivity().getBaseContext(), R.string.restored_folder, Toast.LENGTH_SHORT);
				toast.show();
				return false;
			default:
				return super.onOptionsItemSelected ( item );
		}
	}

	@Override
	public void onResume ()
	{
		super.onResume ();
		// Dialogs restored under their tags are given this fragment as their date listener.
		final DatePickerDialog datePicker1 = (DatePickerDialog) getFragmentManager ().findFragmentByTag ( "Datepickerdialog01" );
		if ( datePicker1 != null )
		{
			datePicker1.setOnDateSetListener ( this );
		}
		final DatePickerDialog datePicker2 = (DatePickerDialog) getFragmentManager ().findFragmentByTag ( "Datepickerdialog02" );
		if ( datePicker2 != null )
		{
			datePicker2.setOnDateSetListener ( this );
		}
	}

	@Override
	public void onSaveInstanceState ( Bundle outState )
	{
		// Only the six date fields are saved; onCreateView rebuilds the strings and labels from
		// them.
		super.onSaveInstanceState ( outState );
		outState.putInt ( "calendarDate01Year" , firstYear );
		outState.putInt ( "calendarDate01Month" , firstMonth );
		outState.putInt ( "calendarDate01Day" , firstDay );

		outState.putInt ( "calendarDate02Year" , secondYear );
		outState.putInt ( "calendarDate02Month" , secondMonth );
		outState.putInt ( "calendarDate02Day" , secondDay );
	}
	/**
	 * Writes resultCursor into a new workbook at exportUri (API 30 and later) or at outputFile,
	 * then shows a snackbar with a share action. The store must be open and the cursor fetched
	 * before the call.
	 */
	public void performExport(File outputFile )
	{
		WorkbookSettings wbSettings = new WorkbookSettings ();
		// A fixed locale is given to jxl instead of the device locale.
		wbSettings.setLocale ( new Locale ( "en" , "EN" ) );
		ParcelFileDescriptor parcelFileDescriptor = null;
		FileOutputStream fileOutputStream = null;
		WritableWorkbook workbook;
		try
		{
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
			{
				// Mode "w" opens the chosen document for writing. If the document cannot be
				// opened, the resulting IOException reaches the handler at the end, which clears
				// exportUri.
				parcelFileDescriptor = getActivity().getContentResolver().
						openFileDescriptor(exportUri, "w");
				fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
				workbook = Workbook.createWorkbook ( fileOutputStream ,  wbSettings );
			}
			else
			{
				workbook = Workbook.createWorkbook ( outputFile , wbSettings );
			}
			// One sheet at index 0, titled with the main navigation label.
			WritableSheet sheet = workbook.createSheet ( getString ( R.string.navigation_drawer_main ), 0 );

			try
			{
				/*
				 * Add column headings
				 */
				sheet.addCell ( new Label ( 0, 0, getString ( R.string.enter_date ) ) );
				sheet.addCell ( new Label ( 1, 0, getString ( R.string.hint_sport_name ) ) );
				sheet.addCell ( new Label ( 2, 0, getString ( R.string.hint_result_note ) ) );
				sheet.addCell ( new Label ( 3, 0, getString ( R.string.hint_result_location ) ) );
				if ( 0 == lengthUnit )
				{
					sheet.addCell ( new Label ( 4, 0, getString ( R.string.hint_result_length ) + " (" + getString ( R.string.label_length_unit_km_little ) + ")" ) );
				}
				else
				{
					sheet.addCell ( new Label ( 4, 0, getString ( R.string.hint_result_length ) + " (" + getString ( R.string.label_length_unit_m_little ) + ")" ) );
				}
				sheet.addCell ( new Label ( 5, 0, getString ( R.string.hint_result_time ) + " (" + getString ( R.string.label_time_unit_h_little ) + ":" + getString ( R.string.label_time_unit_m_little ) + ":" + getString ( R.string.label_time_unit_s_little ) + ")" ) );
				sheet.addCell ( new Label ( 6, 0, getString ( R.string.hint_result_category_position ) ) );
				sheet.addCell ( new Label ( 7, 0, getString ( R.string.hint_result_category_amount ) ) );
				sheet.addCell ( new Label ( 8, 0, getString ( R.string.hint_result_position ) ) );
				sheet.addCell ( new Label ( 9, 0, getString ( R.string.hint_result_amount ) ) );
				sheet.addCell ( new Label ( 10, 0, getString ( R.string.stats_percentage ) ) );
				sheet.addCell ( new Label ( 11, 0, getString ( R.string.hint_result_note_more ) ) );
				sheet.addCell ( new Label ( 12, 0, getString ( R.string.hint_result_url ) ) );
				sheet.addCell ( new Label ( 13, 0, getString ( R.string.hint_result_dnf ) ) );

				// Rows are written from the start; an empty cursor leaves only the heading row.
				resultCursor.moveToFirst ();
				String dateString = null;
				Date storeDate = null;
				String sportId = null;
				String sportString;
				String storeNote = null;
				String storeLocation = null;
				String storeLengthKm = null;
				String storeLengthM = null;
				String storeHours = null;
				String storeMinutes = null;
				String storeTime = null;
				double storeTimeSeconds = 0;
				int wholeSeconds = 0;
				String storeCategoryPosition = null;
				String storeCategoryAmount = null;
				String storePosition = null;
				String storeAmount = null;
				String storePercentage = null;
				String storeNoteMore = null;
				String storeUrl = null;
				String storeDnf = null;
				double lengthKm = 0;
				double lengthM = 0;
				int hours = 0;
				int minutes = 0;
				double categoryPosition = 0;
				double categoryAmount = 0;
				double position = 0;
				double amount = 0;
				double percentage = 0;

				DecimalFormat formatter = new DecimalFormat( "##.##" );
				while ( !resultCursor.isAfterLast () )
				{
					// Each value is read by column name. Blank numeric fields become 0, while
					// non-numeric text makes parseDouble or parseInt throw NumberFormatException,
					// which none of the handlers here catch.
					dateString = resultCursor.getString ( resultCursor.getColumnIndex ( "result_date" ) );
					try
					{
						storeDate = sqlDateFormat.parse ( dateString );
					}
					catch (ParseException e)
					{
						e.printStackTrace();
						storeDate = null;
					}
					// The stored date is rewritten in the user's medium display format for the
					// sheet.
					dateString = displayDateFormat.format ( storeDate );
					sportId = resultCursor.getString ( resultCursor.getColumnIndex ( "result_sport" ) );
					// The sport id is turned into its name through the store, one query per row.
					sportString = database.getSportName ( sportId );
					storeNote = resultCursor.getString ( resultCursor.getColumnIndex ( "result_note" ) );
					storeLocation = resultCursor.getString ( resultCursor.getColumnIndex ( "result_location" ) );

					storeLengthKm = resultCursor.getString(resultCursor.getColumnIndex("result_length_km"));
					if (storeLengthKm == null || storeLengthKm.isEmpty() )
					{
						lengthKm = 0.0;
					}
					else
					{
						// Rounded to two decimals: 12.345 becomes Math.round(1234.5) = 1235, then
						// 12.35.
						lengthKm = Math.round ( Double.parseDouble( storeLengthKm ) * 100 ) / 100.0d;
					}

					storeLengthM = resultCursor.getString(resultCursor.getColumnIndex("result_length_m"));
					if ( storeLengthM == null || storeLengthM.isEmpty() )
					{
						lengthM = 0.0;
					}
					else
					{
						lengthM = Math.round ( Double.parseDouble( storeLengthM ) * 100 ) / 100.0d;
					}

					storeTime = resultCursor.getString(resultCursor.getColumnIndex("result_time"));
					if ( storeTime != null && !storeTime.isEmpty() )
					{
						// Parsed, but the value is not exported
						Math.round ( Double.parseDouble( storeTime ) * 100 );
					}
					storeHours = resultCursor.getString ( resultCursor.getColumnIndex ( "result_time_hours" ) );
					if (storeHours == null || storeHours.isEmpty() )
					{
						hours = 0;
					}
					else
					{
						// Hours and minutes are whole numbers, so parseInt is used for them.
						hours = Integer.parseInt ( storeHours );
					}
					storeMinutes = resultCursor.getString ( resultCursor.getColumnIndex ( "result_time_minutes" ) );
					if (storeMinutes == null || storeMinutes.isEmpty() )
					{
						minutes = 0;
					}
					else
					{
						minutes = Integer.parseInt ( storeMinutes );
					}
					storeTime = resultCursor.getString(resultCursor.getColumnIndex("result_time_seconds"));
					if (storeTime == null || storeTime.isEmpty() )
					{
						storeTimeSeconds = 0.0;
						wholeSeconds = 0;
					}
					else
					{
						storeTimeSeconds = Double.parseDouble ( storeTime );
						// Whole seconds are written without decimals
						if ( storeTimeSeconds % 1 == 0.0 )
						{
							wholeSeconds = (int) storeTimeSeconds;
						}
						else
						{
							// Example: 7.456 becomes Math.round(745.6) = 746, so 7.46.
							storeTimeSeconds = Math.round ( storeTimeSeconds * 100 ) / 100.0d;
							// A value such as 7.999 rounds to a whole 8.0, which prints as whole seconds
							wholeSeconds = (int) storeTimeSeconds;
						}
					}

					storePosition = resultCursor.getString ( resultCursor.getColumnIndex ( "result_position" ) );
					if (storePosition == null || storePosition.isEmpty() )
					{
						position = 0.0;
					}
					else
					{
						position = Double.parseDouble ( storePosition );
					}
					storeAmount = resultCursor.getString ( resultCursor.getColumnIndex ( "result_amount" ) );
					if (storeAmount == null || storeAmount.isEmpty() )
					{
						amount = 0.0;
					}
					else
					{
						amount = Double.parseDouble ( storeAmount );
					}
					storePercentage = resultCursor.getString(resultCursor.getColumnIndex("result_percentage"));
					if ( storePercentage == null || storePercentage.isEmpty() )
					{
						percentage = 0.0;
					}
					else
					{
						// Rounded to two decimals like the lengths: 64.996 becomes 6500 / 100.0 =
						// 65.0.
						percentage = Math.round(Double.parseDouble(storePercentage) * 100) / 100.0d;
					}
					storeNoteMore = resultCursor.getString(resultCursor.getColumnIndex("result_note_more"));

					storeUrl = resultCursor.getString ( resultCursor.getColumnIndex ( "result_url" ) );
					storeDnf = resultCursor.getString ( resultCursor.getColumnIndex ( "result_unfinished" ) );

					storeCategoryPosition = resultCursor.getString(resultCursor.getColumnIndex("result_category_position"));
					if ( storeCategoryPosition == null || storeCategoryPosition.isEmpty() )
					{
						categoryPosition = 0.0;
					}
					else
					{
						categoryPosition = Double.parseDouble ( storeCategoryPosition );
					}
					storeCategoryAmount = resultCursor.getString(resultCursor.getColumnIndex("result_category_amount"));
					if ( storeCategoryAmount == null || storeCategoryAmount.isEmpty() )
					{
						categoryAmount = 0.0;
					}
					else
					{
						categoryAmount = Double.parseDouble ( storeCategoryAmount );
					}
					// Row 0 has the headings, so cursor position 0 goes to sheet row 1.
					int rowNumber = resultCursor.getPosition () + 1;
					sheet.addCell ( new Label ( 0, rowNumber, dateString) );
					sheet.addCell ( new Label ( 1, rowNumber, sportString) );
					sheet.addCell ( new Label ( 2, rowNumber, storeNote) );
					sheet.addCell ( new Label ( 3, rowNumber, storeLocation) );
					// Only one length column is written, chosen by the same lengthUnit test as its
					// heading.
					if ( 0 == lengthUnit )
					{
						sheet.addCell(new Number(4, rowNumber, lengthKm));
					}
					else
					{
						sheet.addCell(new Number(4, rowNumber, lengthM));
					}
					// Time is written as text with no zero padding: 1 h, 5 min and 7 s give
					// "1:5:7", and 7.46 s gives "1:5:7.46".
					if ( storeTimeSeconds % 1 == 0.0 )
					{
						sheet.addCell(new Label(5, rowNumber, hours + ":" + minutes + ":" + wholeSeconds));
					}
					else
					{
						sheet.addCell(new Label(5, rowNumber, hours + ":" + minutes + ":" + storeTimeSeconds));
					}
					sheet.addCell ( new Number ( 6, rowNumber, categoryPosition) );
					sheet.addCell ( new Number ( 7, rowNumber, categoryAmount) );
					sheet.addCell ( new Number ( 8, rowNumber, position) );
					sheet.addCell ( new Number ( 9, rowNumber, amount) );
					// Colour the percentage cell by range; 0 means no percentage
					if ( percentage < 50 && percentage != 0 )
					{
						sheet.addCell ( new Number ( 10, rowNumber, percentage , createBackgroundFormat ( Colour.RED , Pattern.SOLID ) ) );
					}
					else if ( percentage < 70 && percentage != 0 )
					{
						// Example: 65.3 fails the first test (not below 50) and passes this one,
						// so the cell is light orange.
						sheet.addCell ( new Number ( 10, rowNumber, percentage , createBackgroundFormat ( Colour.LIGHT_ORANGE , Pattern.SOLID ) ) );
					}
					else if ( percentage < 100 && percentage != 0 )
					{
						sheet.addCell ( new Number ( 10, rowNumber, percentage , createBackgroundFormat ( Colour.LIGHT_GREEN , Pattern.SOLID ) ) );
					}
					else
					{
						// Reached for 0 (no percentage) and for 100 or more, which stay
						// uncoloured.
						sheet.addCell ( new Number ( 10, rowNumber, percentage) );
					}
					sheet.addCell ( new Label ( 11, rowNumber, storeNoteMore) );
					// Empty or missing URLs leave the cell blank.
					if ( storeUrl != null && !storeUrl.isEmpty () )
					{
						// new URL throws MalformedURLException for text that is not a URL, such as
						// a link stored without a scheme; that text is written as a plain label.
						try
						{
							sheet.addHyperlink (new WritableHyperlink(12, rowNumber, new URL(storeUrl)));
						}
						catch ( MalformedURLException e )
						{
							sheet.addCell ( new Label ( 12, rowNumber, storeUrl ) );
						}
					}
					// Any non-empty unfinished marker is written with a red background; otherwise
					// the cell stays empty.
					if ( storeDnf != null && !storeDnf.isEmpty () )
					{
						sheet.addCell ( new Label ( 13, rowNumber, storeDnf , createBackgroundFormat ( Colour.RED, Pattern.SOLID ) ) );
					}
					resultCursor.moveToNext ();
				}
				// The cursor is closed only when every row was written; a write error jumps past
				// this.
				resultCursor.close ();
			}
			catch ( RowsExceededException e )
			{
				// Cell errors are reported by a toast, but execution then continues: the workbook
				// is still written with the rows added so far.
				Toast toast = Toast.makeText(getActivity().getBaseContext(), R.string.failed_toast, Toast.LENGTH_SHORT);
				toast.show();
				e.printStackTrace ();
			}
			catch ( WriteException e )
			{
				Toast toast = Toast.makeText(getActivity().getBaseContext(), R.string.failed_toast, Toast.LENGTH_SHORT);
				toast.show();
				e.printStackTrace ();
			}

			// write must come before close; the snackbar is built in between.
			workbook.write ();
			String exportMessage;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				// exportFile is set to null so ShareClickListener shares the URI instead; the
				// message shows the document's last path segment.
				exportFile = null;
				exportMessage = getString( R.string.exported_toast_download ) + " " + exportUri.getLastPathSegment();
			}
			else
			{
				exportFile = outputFile;
				exportMessage = getString( R.string.exported_toast );
			}
			exportMimeType = "application/vnd.ms-excel";
			Snackbar snackbar = Snackbar                // Create the Snackbar
					.make(rootView,
							exportMessage,
							Snackbar.LENGTH_LONG);
			// snackbar_text is the message view of the Material snackbar; three lines leave room
			// for a long document name.
			TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
			textView.setMaxLines(3);
			snackbar.setAction( R.string.share_action , new ShareClickListener() );
			snackbar.show();
			workbook.close ();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				// On the picker path the stream and the descriptor opened above are closed after
				// the workbook; below API 30 jxl writes to the File itself.
				fileOutputStream.close();
				parcelFileDescriptor.close();
				fileOutputStream.close();
			}
		}
		catch ( WriteException e )
		{
			// On API 30 and later a failure clears exportUri, so the next export opens the picker
			// again, and the toast asks the user to try again.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				exportUri = null;
				Toast.makeText(getActivity().getBaseContext(), R.string.failed_toast_try_again, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getActivity().getBaseContext(), R.string.failed_toast, Toast.LENGTH_SHORT).show();
			}
			e.printStackTrace ();
		}
		catch ( IOException e )
		{
			// IOException covers failure to open or write the target and is handled the same way
			// as a WriteException.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				exportUri = null;
				Toast.makeText(getActivity().getBaseContext(), R.string.failed_toast_try_again, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getActivity().getBaseContext(), R.string.failed_toast, Toast.LENGTH_SHORT).show();
			}
			e.printStackTrace ();
		}
	}
}
