/*
 * Drives MainActivity's backup screen, the add-result widget and the database upgrade under
 * Robolectric, with a DriveServer answering the app's Drive calls at the root URL written to
 * preferences before each test. Each test seeds the database through short-lived ResultsStore
 * instances and works the screen by clicks that idle the main looper. It then checks preferences,
 * stored parameters, toasts and the bytes on both sides of a backup. Drive work finishes off the
 * main thread, so its outcome is polled with await, which sleeps and idles the looper until a
 * condition holds or about ten seconds pass.
 */
package eu.talnetia.racesresults;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.navigation.NavigationView;

import eu.talnetia.racesresults.database.RaceDatabaseHelper;
import eu.talnetia.racesresults.database.ResultsStore;
import eu.talnetia.racesresults.popups.ResultsPopup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.DriveServer;

/** The backup screen against the Drive stand-in server, the widget's automatic backups, the DB upgrade. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Clears the shared database helper before and after every test, so no test sees another
     * test's tables.
     */
    @Rule
    public FreshDatabase freshDatabase = new FreshDatabase();

    /**
     * Name of the app's database file; it gives both the local path through getDatabasePath and
     * the file name expected in the Drive appDataFolder.
     */
    private static final String DB = "EU_VOPO_RARE.DB";
    /**
     * The Robolectric application, shared with the activities, so preferences and database rows
     * written here are the ones the screens read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new server for every test, started in setUp and stopped in tearDown.
     */
    private DriveServer drive;

    @Before
    public void setUp() throws Exception {
        drive = DriveServer.start();
        // Written before any activity is built, and with commit, so the value is already on disk
        // when the screen first reads it.
        prefs().edit().putString("drive_root_url", drive.rootUrl()).commit();
    }

    @After
    public void tearDown() {
        // Runs after failing tests too, so the next test always starts its own server.
        drive.stop();
    }

    @Test
    public void signsInBacksUpRestoresAndSignsOut() throws Exception {
        // Sign-in needs a Google account on the device; without one, failuresReachAnnounceError
        // gets the err_author toast instead.
        shadowOf(AccountManager.get(context)).addAccount(new Account("runner@example.com", "com.google"));
        // Worked count: three results are backed up, Extra run makes four before the second
        // backup, and deleting Spring run leaves three locally, so the four seen at the end can
        // only come from the restored copy.
        addResults("Spring run", "City run", "Trail run");
        MainActivity activity = openScreen(R.id.nav_backup);

        // Sign-in completes within the click and one looper idle, with no polling needed.
        click(activity, R.id.button_manage_login);
        assertTrue(prefs().getBoolean("logged_in", false));
        assertTrue(activity.findViewById(R.id.button_manage_logout).isShown());

        // The upload finishes on another thread, so the toast is polled for; then the Drive file
        // must equal the local database byte for byte.
        click(activity, R.id.button_manage_backup);
        awaitToast(R.string.backed_up);
        assertArrayEquals(localDatabase(), drive.content("appDataFolder", DB));
        // changed, then backed up again: the Drive file is updated in place
        addResults("Extra run");
        // awaitToast only looks at the latest toast, so without this reset the first backup's
        // toast would satisfy the wait at once.
        ShadowToast.reset();
        click(activity, R.id.button_manage_backup);
        awaitToast(R.string.backed_up);
        assertArrayEquals(localDatabase(), drive.content("appDataFolder", DB));
        // The label must show the same text the backup stored as its time.
        String time = store().getStringParameter("PARAMETER_DRIVE_BACKUP_TIME");
        assertTrue(((TextView) activity.findViewById(R.id.last_drive_backup_label)).getText().toString().contains(time));
        // fetchResults is given only "Spring" here, and the stored result with the note "Spring
        // run" is the one removed.
        deleteResult("Spring");

        // The restore replaces the local file with the Drive copy taken after Extra run was added.
        click(activity, R.id.button_manage_restore);
        awaitToast(R.string.restored);
        click(activity, R.id.button_manage_logout);
        assertFalse(prefs().getBoolean("logged_in", false));
        assertTrue(activity.findViewById(R.id.button_manage_login).isShown());
        // The results list is opened after the restore in the same activity, so its adapter reads
        // the restored rows.
        openScreen(activity, R.id.nav_results);
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recycler_view_results)).getAdapter().getItemCount());
    }

    @Test
    public void signsInOnTheBackupScreenAfterARecreation() {
        shadowOf(AccountManager.get(context)).addAccount(new Account("runner@example.com", "com.google"));
        // setup takes the activity through create, start and resume, so the drawer exists before
        // the backup screen is picked.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        openScreen(controller.get(), R.id.nav_backup);
        // recreate rebuilds the activity as on a configuration change; the login click that
        // follows must still update the views of the new activity.
        MainActivity activity = controller.recreate().get();
        // Runs the work posted during recreation before the click.
        ShadowLooper.idleMainLooper();

        click(activity, R.id.button_manage_login);
        assertTrue(activity.findViewById(R.id.button_manage_logout).isShown());
        assertTrue(activity.findViewById(R.id.button_manage_backup).isEnabled());
    }

    @Test
    public void failuresReachAnnounceError() throws Exception {
        addResults("Spring run");
        MainActivity activity = openScreen(R.id.nav_backup);
        // no Google account on the device
        click(activity, R.id.button_manage_login);
        // With no account, the login click only shows err_author: logged_in stays unset and the
        // login button remains.
        assertEquals(context.getString(R.string.err_author), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("logged_in", false));
        assertTrue(activity.findViewById(R.id.button_manage_login).isShown());

        // Signing in directly lets the restore reach the server, which holds no backup yet in this
        // test, hence failed_not_found.
        GoogleSignIn.signIn(context, "runner@example.com");
        click(activity, R.id.button_manage_restore);
        awaitToast(R.string.failed_not_found);
        // Drive unreachable: the backup time written before the upload is put back
        drive.stop();
        click(activity, R.id.button_manage_backup);
        awaitToast(R.string.failed_read_file);
        // No backup was made earlier in this test, so the restored time is empty.
        assertEquals("", store().getStringParameter("PARAMETER_DRIVE_BACKUP_TIME"));
    }

    @Test
    public void backupScreenParts() throws Exception {
        MainActivity activity = openScreen(R.id.nav_backup);
        // Both switches start disabled; the steps below store a backup document and set logged_in
        // before they are clicked.
        assertFalse(activity.findViewById(R.id.backup_auto_drive).isEnabled());
        assertFalse(activity.findViewById(R.id.backup_auto_local).isEnabled());

        // addResults gives "Too fast" 75 seconds, while every other note gets 30.
        addResults("Spring run", "Too fast");
        ResultsStore store = store();
        store.updateParameter("PARAMETER_DEVELOPER", 36);
        store.updateParameter("PARAMETER_BOARDS", 1);
        store.updateStringParameter("PARAMETER_URI_BACKUP", "content://documents/backup.db");
        // These values and the logged_in flag are only seen once the screen is opened again.
        store.close();
        prefs().edit().putBoolean("logged_in", true).commit();
        openScreen(activity, R.id.nav_backup);
        // Each click flips its stored parameter: both go to 1, and a second local click sets it
        // back to 0.
        click(activity, R.id.backup_auto_drive);
        click(activity, R.id.backup_auto_local);
        assertEquals(1, parameter("PARAMETER_DRIVE_BACKUP"));
        assertEquals(1, parameter("PARAMETER_LOCAL_BACKUP"));
        click(activity, R.id.backup_auto_local);
        assertEquals(0, parameter("PARAMETER_LOCAL_BACKUP"));

        // While the 75-second result is stored, the click reports unlocked_not_leaderboards and
        // keeps PARAMETER_BOARDS at 1; once that result is deleted, the same click reports
        // unlocked_leaderboards and stores 11.
        click(activity, R.id.manage_hack_button);
        assertEquals(context.getString(R.string.unlocked_not_leaderboards), snackbar(activity));
        assertTrue(activity.findViewById(R.id.hack_section).isShown());
        assertEquals(1, parameter("PARAMETER_BOARDS"));
        deleteResult("Too fast");
        click(activity, R.id.manage_hack_button);
        assertEquals(context.getString(R.string.unlocked_leaderboards), snackbar(activity));
        assertFalse(activity.findViewById(R.id.hack_section).isShown());
        assertEquals(11, parameter("PARAMETER_BOARDS"));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // clear_uri is offered with a backup document stored; choosing it empties
        // PARAMETER_URI_BACKUP and shows restored_folder.
        assertTrue(toolbar.getMenu().findItem(R.id.clear_uri).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.clear_uri, 0);
        assertEquals(context.getString(R.string.restored_folder), ShadowToast.getTextOfLatestToast());
        assertEquals("", store().getStringParameter("PARAMETER_URI_BACKUP"));
    }

    @Test
    public void widgetAddsAResultAndRunsTheAutomaticBackups() throws Exception {
        // With no notes, this only creates the Run sport, so the widget's result becomes the only
        // row in T_RESULTS.
        addResults();
        // The local backup target is a plain file, stored as a file Uri, so its bytes can be
        // compared with the database afterwards.
        File document = new File(context.getFilesDir(), "eu.talnetia.racesresults.db");
        ResultsStore store = store();
        store.updateParameter("PARAMETER_DRIVE_BACKUP", 1);
        store.updateParameter("PARAMETER_LOCAL_BACKUP", 1);
        store.updateStringParameter("PARAMETER_URI_BACKUP", Uri.fromFile(document).toString());
        store.close();
        // The preference carries the same name as the target file.
        prefs().edit().putString("backup_file_name", "eu.talnetia.racesresults.db").commit();
        GoogleSignIn.signIn(context, "runner@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        // createWidget inflates widget_add for AddResultWidget; the button's click starts an
        // activity that is taken from the shadow application instead of being launched.
        int widget = shadowOf(widgets).createWidget(AddResultWidget.class, R.layout.widget_add);
        shadowOf(widgets).getViewFor(widget).findViewById(R.id.widget_add_button).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("AddWidget", intent.getStringExtra("dialogType"));
        // The sport extra is the same "%" that deleteResult passes to fetchResults.
        assertEquals("%", intent.getStringExtra("resultSport"));

        // Built from the widget's own intent, as the system would start it.
        ActivityController<ResultsPopup> popup = Robolectric.buildActivity(ResultsPopup.class, intent).setup();
        ((EditText) popup.get().findViewById(R.id.result_note)).setText("Widget run");
        popup.get().findViewById(R.id.add_result).performClick();
        // Adding finishes the popup, sets PARAMETER_RACES_AMOUNT_HELPER to 1 and raises the
        // recount_races flag.
        assertTrue(popup.get().isFinishing());
        assertEquals(1, parameter("PARAMETER_RACES_AMOUNT_HELPER"));
        assertTrue(prefs().getBoolean("recount_races", false));
        assertEquals(1, store().numRows("T_RESULTS"));

        // The automatic backups follow the pause and stop: the local copy is already written when
        // stop returns, while the Drive upload is awaited.
        popup.pause().stop();
        assertArrayEquals(localDatabase(), Files.readAllBytes(document.toPath()));
        await(() -> drive.content("appDataFolder", DB) != null);

        // without a stored document: the try-again toast (Drive's backup off, so no upload outlives the test)
        store().updateStringParameter("PARAMETER_URI_BACKUP", "");
        store().updateParameter("PARAMETER_DRIVE_BACKUP", 0);
        // This popup is stopped without adding anything, so the toast comes from the stop alone.
        Robolectric.buildActivity(ResultsPopup.class, intent).setup().pause().stop();
        assertEquals(context.getString(R.string.failed_toast_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upgradesAVersion1Database() {
        // An in-memory database run through the current onCreate is the reference that the
        // upgraded file must match.
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        new RaceDatabaseHelper(context).onCreate(fresh);
        // The version-1 file is made where the helper opens DB, by attaching it to the in-memory
        // database.
        File file = context.getDatabasePath(DB);
        file.getParentFile().mkdirs();
        // Version 1: onCreate's tables and rows less the columns and rows onUpgrade adds.
        fresh.execSQL("ATTACH DATABASE ? AS old", new Object[] {file.getPath()});
        fresh.execSQL("create table old.T_SPORTS(sport_id INTEGER PRIMARY KEY AUTOINCREMENT, sport_user_id NUMBER, "
                + "sport_position INT, sport_name TEXT, sport_icon TEXT, sport_color TEXT);");
        fresh.execSQL("create table old.T_RESULTS(result_id INTEGER PRIMARY KEY AUTOINCREMENT, result_date DATE, "
                + "result_sport TEXT, result_note TEXT, result_length_km NUMBER, result_length_m NUMBER, "
                + "result_time NUMBER, result_time_hours NUMBER, result_time_minutes NUMBER, "
                + "result_time_seconds NUMBER, result_position NUMBER, result_amount NUMBER, "
                + "result_percentage NUMBER, result_note_more TEXT, result_url TEXT);");
        fresh.execSQL("create table old.T_PARAMETERS(parameter_id INTEGER PRIMARY KEY AUTOINCREMENT, parameter_name TEXT, parameter_value NUMBER);");
        fresh.execSQL("create table old.T_ACHIEVEMENTS(achievement_id INTEGER PRIMARY KEY AUTOINCREMENT, achievement_name TEXT, achievement_done BOOLEAN);");
        // Parameters and achievements are copied from onCreate's rows, minus the names the upgrade
        // adds, so matching rows afterwards shows the upgrade inserted exactly those.
        fresh.execSQL("INSERT INTO old.T_PARAMETERS SELECT * FROM T_PARAMETERS WHERE parameter_name NOT IN "
                + "('PARAMETER_ADD_CATEGORY_RANK', 'PARAMETER_ADD_LOCATION', 'PARAMETER_SET_DNF', 'PARAMETER_URI_EXPORT', "
                + "'PARAMETER_URI_BACKUP', 'PARAMETER_LOCAL_BACKUP_TIME', 'PARAMETER_DRIVE_BACKUP_TIME')");
        fresh.execSQL("INSERT INTO old.T_ACHIEVEMENTS SELECT * FROM T_ACHIEVEMENTS WHERE achievement_name != 'ACHIEVEMENT_RACE_DNF'");
        // One sport and one result give the upgrade an existing row to extend with the new
        // columns.
        fresh.execSQL("INSERT INTO old.T_SPORTS (sport_user_id, sport_position, sport_name) VALUES (1, 1, 'Run')");
        fresh.execSQL("INSERT INTO old.T_RESULTS (result_date, result_sport, result_note) VALUES ('2020-05-01', '1', 'Old run')");
        // user_version 1 makes the helper upgrade from version 1; detaching releases the file
        // before the helper opens it.
        fresh.execSQL("PRAGMA old.user_version = 1");
        fresh.execSQL("DETACH DATABASE old");

        // Opening the store opens the file through the helper, which upgrades it to version 5.
        ResultsStore store = store();
        SQLiteDatabase db = RaceDatabaseHelper.getInstance(context).getWritableDatabase();
        assertEquals(5, db.getVersion());
        // table_info lists each column's position, name, type, not-null flag, default and
        // primary-key flag, so the upgraded tables must have the columns of a fresh onCreate in
        // the same order.
        for (String table : new String[] {"T_SPORTS", "T_RESULTS", "T_PARAMETERS", "T_ACHIEVEMENTS"}) {
            assertEquals(rows(fresh, "PRAGMA table_info(" + table + ")"), rows(db, "PRAGMA table_info(" + table + ")"));
        }
        String parameters = "SELECT parameter_name, parameter_value FROM T_PARAMETERS ORDER BY parameter_name";
        assertEquals(rows(fresh, parameters), rows(db, parameters));
        String achievements = "SELECT achievement_name, achievement_done FROM T_ACHIEVEMENTS ORDER BY achievement_name";
        assertEquals(rows(fresh, achievements), rows(db, achievements));
        // The four added columns read as empty strings here; a NULL would have been turned into
        // the text null by rows().
        assertEquals(Arrays.asList("Old run||||"), rows(db, "SELECT result_note, result_category_position, "
                + "result_category_amount, result_location, result_unfinished FROM T_RESULTS"));
        // The sport created at version 1 reads "0" for smaller units after the upgrade.
        assertEquals("0", store.getSportSmallerUnits("1"));
        store.close();
    }

    /**
     * Flattens each row into its columns joined by '|', in column order; String.valueOf and append
     * turn a NULL column into the text null, so NULL stays distinct from an empty string, as in
     * "Old run||||".
     */
    private static List<String> rows(SQLiteDatabase db, String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder(String.valueOf(cursor.getString(0)));
                for (int i = 1; i < cursor.getColumnCount(); i++) row.append('|').append(cursor.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Adds the sport "Run" if missing and a result with each note, as ResultsStore stores them. */
    private void addResults(String... notes) {
        ResultsStore store = store();
        // The sport is created only when T_SPORTS is empty, so repeated calls within a test add
        // results without a second Run.
        if (store.numRows("T_SPORTS") == 0) store.insertSport("1", 1, "Run", "IMAGE01", "COLOR01", "0");
        // Results are dated May 1 of the year the test runs in.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        for (String note : notes) {
            String seconds = note.equals("Too fast") ? "75" : "30";
            store.insertResult(year + "-05-01", "1", note, "10", "6.21", "0.75", "0", "45", seconds,
                    "3", "10", "70.0", "", "", "", "", "", "");
        }
        store.close();
    }

    /**
     * Deletes by the id at column 0 without moving the cursor, so it relies on fetchResults
     * returning a cursor already on its first match.
     */
    private void deleteResult(String note) {
        ResultsStore store = store();
        try (Cursor results = store.fetchResults(note, "", "%")) {
            store.deleteResult(results.getLong(0));
        }
    }

    private MainActivity openScreen(int item) {
        // A new MainActivity set up to resumed each time.
        return openScreen(Robolectric.setupActivity(MainActivity.class), item);
    }

    /**
     * Picks a drawer item by its menu id, as a tap would, then idles the looper so the screen's
     * views exist before they are looked up.
     */
    private MainActivity openScreen(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Idles after the click so work the click posts to the main looper has run before the caller
     * checks anything.
     */
    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the text of the snackbar now shown; FreshDatabase lets an earlier test's snackbar time
     * out so this one can appear.
     */
    private static String snackbar(MainActivity activity) {
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private void awaitToast(int id) throws InterruptedException {
        // Matches by text only, so an older toast with the same text also passes; hence the reset
        // before the second backup.
        await(() -> context.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets the Drive calls run on their thread and their callbacks on the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 200 tries of 50 ms bound the wait at about ten seconds; the final assert turns a timeout
        // into a test failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private int parameter(String name) {
        // Opens a new store for each read, so the value is the one stored at the moment of the
        // call.
        return store().getParameter(name);
    }

    private ResultsStore store() {
        // open returns the store itself, so each call hands back a ready store.
        return new ResultsStore(context).open();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("RaRe_preferences", Context.MODE_MULTI_PROCESS);
    }

    private byte[] localDatabase() throws Exception {
        // The whole database file as it is on disk now, for byte comparison with a backup copy.
        return Files.readAllBytes(context.getDatabasePath(DB).toPath());
    }
}
