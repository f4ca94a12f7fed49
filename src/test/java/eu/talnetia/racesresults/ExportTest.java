/*
 * Works the export screen of MainActivity end to end. Results are seeded through ResultsStore, the
 * screen is picked from the drawer, and the storage permission and document picker are answered
 * through Robolectric's shadow activity. The .xls written to the picked file is read back with jxl
 * to check rows, cell text, links and colours. pickDocument answers the picker with a FileProvider
 * Uri for a file in external storage and returns that file, so the sheet can be opened directly.
 * Other tests cover reuse of the stored export Uri, sharing from the snackbar, and the prompt
 * shown when no sport exists.
 */
package eu.talnetia.racesresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import eu.talnetia.racesresults.database.RaceDatabaseHelper;
import eu.talnetia.racesresults.database.ResultsStore;
import eu.talnetia.racesresults.fragments.SportsFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import jxl.Cell;
import jxl.Hyperlink;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Colour;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Rule
    public FreshDatabase freshDatabase = new FreshDatabase();

    private MainActivity activity;
    /**
     * Opened anew with open() at each use; open returns the store, so calls chain.
     */
    private ResultsStore store;

    @Before
    public void setUp() throws Exception {
        // A new process: no FileProvider paths kept from an earlier test.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so reflection is the only way to empty it before the
        // activity resolves provider paths.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        activity = Robolectric.setupActivity(MainActivity.class);
        store = new ResultsStore(activity);
    }

    /** Two sports and four results, stored as SportsPopup and ResultsPopup store them. */
    private void addResults() {
        // Four results over two years: three Running and one Cycling. New Year run is dated
        // 2023-12-31, so a 2024 range leaves it out. City run has a link with a scheme, Night run
        // one without, and Hill climb a reason in the last field.
        store.open().insertSport("1", 1, "Running", "IMAGE01", "COLOR01", "0");
        store.insertSport("2", 2, "Cycling", "IMAGE02", "COLOR02", "0");
        // Worked values: 10.456 km is exported as 10.46, and hours 1, minutes 5, seconds 7 as
        // 1:5:7.
        store.insertResult("2024-03-10", "1", "City run", "10.456", "6.5", "1.0852778", "1", "5", "7", "10", "200", "95.0", "windy",
                "https://example.org/r", "2", "20", "Brno", "");
        store.insertResult("2024-05-20", "2", "Hill climb", "40", "24.85", "2.0", "2", "0", "0", "150", "200", "25.0", "", "", "", "", "", "cramp");
        store.insertResult("2024-06-01", "1", "Night run", "5", "3.11", "0.4187", "0", "25", "7.456", "80", "200", "60.0", "", "www.example.org/night", "", "", "", "");
        // Empty position, racer and percentage fields are exported as 0.
        store.insertResult("2023-12-31", "1", "New Year run", "5", "3.11", "0.5", "0", "30", "0", "", "", "", "", "", "", "", "", "");
    }

    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void openExport() {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_export, 0);
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Answers the document picker the screen started with a content Uri for a new file. */
    private File pickDocument(String title, String name) {
        // Takes the pending picker request and checks that it creates an Excel document under the
        // expected suggested name.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        assertEquals("application/vnd.ms-excel", request.intent.getType());
        assertEquals(title, request.intent.getStringExtra(Intent.EXTRA_TITLE));
        // The file lies under vopo/racesresults in external storage, and its content Uri comes
        // from the provider authority the share intent also uses.
        File file = new File(Environment.getExternalStorageDirectory(), "vopo/racesresults/" + name);
        file.getParentFile().mkdirs();
        Uri uri = FileProvider.getUriForFile(activity, "eu.talnetia.racesresults.fileprovider", file);
        // The result carries read and write grants, and the looper is idled so the screen has
        // written the file before the caller reads it.
        Intent data = new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
        return file;
    }

    private static Sheet read(File file) throws Exception {
        // Only the first sheet is checked.
        return Workbook.getWorkbook(file).getSheet(0);
    }

    private static void assertRow(Sheet sheet, int row, String... cells) {
        // Only as many columns as are given are compared, so trailing cells can be left out.
        for (int column = 0; column < cells.length; column++) {
            assertEquals(cells[column], sheet.getCell(column, row).getContents());
        }
    }

    private void pickDate(int button, String tag, int year, int month, int day) {
        click(button);
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // month is zero based: 0 picks January and 11 December, as the 2024-01-01 to 2024-12-31
        // file name shows.
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void exportAllWritesEveryResultToThePickedDocument() throws Exception {
        addResults();
        openExport();
        // Without the storage permission the first click only asks for it.
        click(R.id.button_export_all);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The first click also starts an activity for a result; taking it here leaves the queue
        // empty, so pickDocument finds the picker request.
        assertEquals(25, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        grant();
        click(R.id.button_export_all);
        File file = pickDocument("eu.talnetia.racesresults.xls", "all.xls");

        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Results exported to all.xls", snackbar.getText().toString());
        Sheet sheet = read(file);
        // A header plus four results in date order, so the 2023 result comes first and Night run,
        // June 1, last.
        assertEquals(5, sheet.getRows());
        assertRow(sheet, 0, "Date", "Sport", "Race", "Location", "Length (km)", "Time (h:min:s)", "Category position",
                "Category racers", "Position", "Racers", "Percentage", "Notes", "Link", "Did not finish (reason)");
        assertRow(sheet, 1, "Dec 31, 2023", "Running", "New Year run", "", "5", "0:30:0", "0", "0", "0", "0", "0");
        assertRow(sheet, 2, "Mar 10, 2024", "Running", "City run", "Brno", "10.46", "1:5:7", "2", "20", "10", "200", "95", "windy");
        // Only City run's link has a scheme, so it is the only hyperlink, in column 12 of row 2.
        Hyperlink link = sheet.getHyperlinks()[0];
        assertEquals(12, link.getColumn());
        assertEquals(2, link.getRow());
        assertEquals("https://example.org/r", link.getURL().toString());
        // Percentage 95 gets light green, 25 red and 60 light orange, as the checks below show.
        assertEquals(Colour.LIGHT_GREEN, sheet.getCell(10, 2).getCellFormat().getBackgroundColour());

        // Hill climb's reason fills column 13, and both that cell and its percentage cell are red.
        Cell dnf = sheet.getCell(13, 3);
        assertEquals("Cycling", sheet.getCell(1, 3).getContents());
        assertEquals("cramp", dnf.getContents());
        assertEquals(Colour.RED, dnf.getCellFormat().getBackgroundColour());
        assertEquals(Colour.RED, sheet.getCell(10, 3).getCellFormat().getBackgroundColour());
        // 7.456 seconds are rounded to two places.
        assertEquals("0:25:7.46", sheet.getCell(5, 4).getContents());
        // a link stored without a scheme is written as its text
        assertEquals("www.example.org/night", sheet.getCell(12, 4).getContents());
        assertEquals(Colour.LIGHT_ORANGE, sheet.getCell(10, 4).getCellFormat().getBackgroundColour());
    }

    @Test
    public void exportSelectionTakesTheDateRangeAndTheSport() throws Exception {
        addResults();
        // Unit 1 writes lengths in miles: the header reads Length (mi), and City run shows its
        // stored 6.5 miles instead of 10.456 km.
        store.open().updateParameter("PARAMETER_UNIT", 1);
        grant();
        openExport();
        // With the spinner on its first sport, Running, only City run and Night run fall within
        // 2024.
        click(R.id.check_dateType);
        pickDate(R.id.date_button_first, "Datepickerdialog01", 2024, 0, 1);
        pickDate(R.id.date_button_second, "Datepickerdialog02", 2024, 11, 31);
        click(R.id.check_sportType);
        click(R.id.button_export_selection);
        // The suggested name carries both chosen dates.
        File file = pickDocument("eu.talnetia.racesresults_2024-01-01_2024-12-31.xls", "running.xls");

        Sheet sheet = read(file);
        assertEquals(3, sheet.getRows());
        assertEquals("Length (mi)", sheet.getCell(4, 0).getContents());
        assertEquals("City run", sheet.getCell(2, 1).getContents());
        assertEquals("6.5", sheet.getCell(4, 1).getContents());
        assertEquals("Night run", sheet.getCell(2, 2).getContents());

        // The second sport from the spinner, the same dates.
        ((Spinner) activity.findViewById(R.id.sport_spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        // No picker this time: the second export rewrites the document picked before, now holding
        // Hill climb alone.
        click(R.id.button_export_selection);
        sheet = read(file);
        assertEquals(2, sheet.getRows());
        assertEquals("Hill climb", sheet.getCell(2, 1).getContents());
    }

    @Test
    public void theStoredDocumentIsReusedUntilClearedAndOpensThePicker() throws Exception {
        addResults();
        grant();
        openExport();
        click(R.id.button_export_all);
        File file = pickDocument("eu.talnetia.racesresults.xls", "all.xls");
        // The first export stores the file name in preferences and the picked Uri in
        // PARAMETER_URI_EXPORT.
        assertEquals("eu.talnetia.racesresults.xls", activity.getSharedPreferences("RaRe_preferences", 0).getString("export_file_name", ""));
        String stored = store.open().getStringParameter("PARAMETER_URI_EXPORT");

        // A later visit writes to the stored document without asking.
        store.open().insertResult("2024-07-01", "2", "Time trial", "20", "12.43", "0.5", "0", "30", "0", "", "", "", "", "", "", "", "", "");
        // Time trial, dated 2024-07-01, is the newest of five results, so it lands in the last
        // row, row 5.
        openExport();
        click(R.id.button_export_all);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Time trial", read(file).getCell(2, 5).getContents());

        // open_folder starts a chooser wrapping GET_CONTENT that opens at the stored Uri.
        shadowOf(activity).clickMenuItem(R.id.open_folder);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, open.getAction());
        assertEquals(stored, open.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI).toString());

        // Another file name asks for a new document; cancelling the picker keeps the stored one.
        click(R.id.button_export_selection);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        // The cancelled result is delivered without data, and the stored Uri stays as it was.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(stored, store.open().getStringParameter("PARAMETER_URI_EXPORT"));

        shadowOf(activity).clickMenuItem(R.id.clear_uri);
        ShadowLooper.idleMainLooper();
        assertEquals("Save location reset", ShadowToast.getTextOfLatestToast());
        assertEquals("", store.open().getStringParameter("PARAMETER_URI_EXPORT"));
        // With the Uri cleared, the next export asks for a document again.
        click(R.id.button_export_all);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void theSnackbarSharesTheDocument() {
        addResults();
        grant();
        openExport();
        click(R.id.button_export_all);
        pickDocument("eu.talnetia.racesresults.xls", "all.xls");
        // The snackbar action shares the document that was just written.
        click(com.google.android.material.R.id.snackbar_action);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share file", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/vnd.ms-excel", send.getType());
        assertEquals("eu.talnetia.racesresults.xls", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The stream is the provider Uri of the export path for all.xls.
        assertEquals("content://eu.talnetia.racesresults.fileprovider/export/all.xls", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void withNoSportTheDialogOpensTheSportsScreen() {
        // With no sport stored, opening the screen shows a prompt, and its positive button swaps
        // in SportsFragment.
        openExport();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("There are no sports yet. Add one now?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SportsFragment);
    }
}
