/*
 * Drives the results screen of MainActivity end to end under Robolectric. Each test seeds sports
 * and PARAMETER_ rows through ResultsStore, then starts the activity. It opens ResultsPopup by
 * building it from the Intent the screen started, and passes the popup's result code and Intent
 * back with receiveResult, as Android does when a started activity finishes. Checks read the
 * database through stored() and the visible text through shown(), notes() and the snackbar. The
 * fields main, popup and started are shared between the helpers, so open() must run before fill(),
 * click() or back().
 */
package eu.talnetia.racesresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import eu.talnetia.racesresults.database.ResultsStore;
import eu.talnetia.racesresults.popups.ResultsPopup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ResultsScreenTest {

    @Rule
    public FreshDatabase freshDatabase = new FreshDatabase();

    /**
     * The current year, read when the class loads; tests date results relative to it, so YEAR - 1
     * always yields a second year tab.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * fill() writes these EditTexts by index, so the order matters: fill("a", "b") sets only the
     * note and the length. This is why the validation test passes blanks to reach result_position
     * at index 5 and result_url at index 12.
     */
    static final int[] FIELDS = {R.id.result_note, R.id.result_length, R.id.result_time_hour, R.id.result_time_minute,
            R.id.result_time_second, R.id.result_position, R.id.result_amount, R.id.result_category_position,
            R.id.result_category_amount, R.id.result_location, R.id.result_dnf, R.id.result_note_more, R.id.result_url};

    /**
     * main is the screen under test, popup is the popup opened last, and started is the Intent
     * behind it. back() reuses that Intent so the result reaches the matching request.
     */
    MainActivity main;
    ResultsPopup popup;
    Intent started;

    /**
     * Opens a new ResultsStore on the application context on each call, so helpers can read and
     * write between steps without keeping a store around.
     */
    static ResultsStore store() {
        return new ResultsStore(RuntimeEnvironment.getApplication()).open();
    }

    /** Running (km) and Swimming (smaller units) added as SportsPopup adds them, then settings stored as SettingsFragment does. */
    void start(String... settings) {
        store().insertSport("1", 1, "Running", "IMAGE01", "COLOR01", "0");
        store().insertSport("2", 2, "Swimming", "IMAGE02", "COLOR02", "1");
        // Each name becomes a PARAMETER_ row set to 1 before the activity is set up; for example,
        // start("ADD_URL") writes PARAMETER_ADD_URL = 1.
        for (String setting : settings) store().updateParameter("PARAMETER_" + setting, 1);
        main = Robolectric.setupActivity(MainActivity.class);
        idle();
    }

    /**
     * Runs every task queued on the main looper. Helpers call this after clicks and setup so that
     * posted work is done before anything is asserted.
     */
    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The given columns of every stored result, newest first. */
    static String stored(String... columns) {
        Cursor cursor = store().fetchResults("", "", "%");
        String text = "";
        // Walks the rows by position until moveToPosition fails, appending each requested column.
        // stored("a", "b") over two rows gives "a1 b1 a2 b2". With no rows it returns the empty
        // string, which tests use to assert that nothing was stored.
        for (int i = 0; cursor.moveToPosition(i); i++) {
            for (String column : columns) text += " " + cursor.getString(cursor.getColumnIndex(column));
        }
        cursor.close();
        return text.trim();
    }

    static String shown(View view) {
        // A leaf adds text only if it is a TextView that is shown, wrapped in brackets (for
        // example "[Pool]"). Hidden or gone fields add nothing, which lets tests assert which
        // optional fields the screen displays.
        if (!(view instanceof ViewGroup)) return view instanceof TextView && view.isShown() ? "[" + ((TextView) view).getText() + "]" : "";
        String text = "";
        // Children are visited depth-first in child order, so the string follows the layout's
        // order.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text += shown(((ViewGroup) view).getChildAt(i));
        return text;
    }

    /** The latest dialog's message (or title), then answers it yes (-1) or no (-2). */
    static String answer(int id, int button) {
        // Takes the last dialog shown; the cast fails if that dialog is not an androidx
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The text is read before the click because the click dismisses the dialog. Callers pass
        // android.R.id.message for message dialogs and alertTitle for title-only ones.
        String text = ((TextView) dialog.findViewById(id)).getText().toString();
        // -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        dialog.getButton(button).performClick();
        return text;
    }

    /** Taps the view and opens the popup with the Intent the screen started. */
    void open(View tapped) {
        tapped.performClick();
        // Takes the oldest start-for-result recorded on main, so it must come after the click that
        // launched the popup.
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        // setup() takes the popup through create, start and resume with the screen's own extras,
        // as a real launch would.
        popup = Robolectric.buildActivity(ResultsPopup.class, started).setup().get();
        idle();
        // Robolectric's activity does not report its window's focus on its own.
        shadowOf(popup).setCurrentFocus(popup.getWindow().getCurrentFocus());
    }

    void fill(String... texts) {
        // Fields past texts.length are left alone, so text typed earlier stays. The validation
        // loop therefore always passes all 13 values to clear the previous case.
        for (int i = 0; i < texts.length; i++) ((EditText) popup.findViewById(FIELDS[i])).setText(texts[i]);
    }

    /** Hands the popup's result back to the screen as Android does once it has finished. */
    int back() {
        // Idles first so that work posted by the click, such as finishing, has happened before the
        // code is read.
        idle();
        int code = shadowOf(popup).getResultCode();
        // The result is delivered only if the popup is finishing. A popup kept open by validation
        // still reports 0, the default RESULT_CANCELED, and main is left untouched.
        if (popup.isFinishing()) shadowOf(main).receiveResult(started, code, shadowOf(popup).getResultIntent());
        idle();
        return code;
    }

    /**
     * Returns the popup's result code: 11 after a successful add, 12 after an update, 0 when
     * validation keeps the popup open.
     */
    int click(int id) {
        popup.findViewById(id).performClick();
        return back();
    }

    /** Adds through the FAB: the spinner's sport, a date picked in the picker (month 0-11), the form's fields. */
    int add(int sport, int year, int month, int day, String... texts) {
        open(main.findViewById(R.id.fab));
        ((Spinner) popup.findViewById(R.id.results_spinner)).setSelection(sport);
        popup.findViewById(R.id.result_date_change_button).performClick();
        idle();
        // The idle above lets the picker's fragment transaction commit; without it this lookup
        // finds nothing.
        DatePickerDialog picker = (DatePickerDialog) popup.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Months are 0-based here, so add(1, YEAR - 1, 4, 12, ...) stores the date YEAR-1-05-12.
        picker.onDayOfMonthSelected(year, month, day);
        // Without pressing OK the form keeps today's date, the one the first FAB add in
        // addsAResultFromTheFab stores.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        fill(texts);
        return click(R.id.add_result);
    }

    RecyclerView list() {
        return main.findViewById(R.id.recycler_view_results);
    }

    View row(int position) {
        // Indexes laid-out children, not adapter positions, so position 0 is the top row on
        // screen.
        return list().getChildAt(position).findViewById(R.id.item_result_layout);
    }

    String notes() {
        String text = "";
        for (int i = 0; i < list().getChildCount(); i++) text += shown(row(i).findViewById(R.id.item_result_note));
        return text;
    }

    int band(int position) {
        // The band's background must be a ColorDrawable; its colour is compared with the
        // PercentageColor resources.
        return ((ColorDrawable) row(position).findViewById(R.id.item_result_percentage_bg).getBackground()).getColor();
    }

    String snackbar() {
        // Found in main's view tree only while a snackbar is showing.
        return ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void addsAResultFromTheFab() {
        main = Robolectric.setupActivity(MainActivity.class);
        open(main.findViewById(R.id.fab));
        // With no sports stored, the FAB still opens the popup, but the popup first shows
        // no_sport_alert. Answering yes ends the popup with code 14 and leaves main on the
        // navigation_drawer_types screen.
        assertEquals(main.getString(R.string.no_sport_alert), answer(android.R.id.message, -1));
        assertEquals(14, back());
        assertEquals(main.getString(R.string.navigation_drawer_types), main.getSupportActionBar().getTitle());

        start();
        open(main.findViewById(R.id.fab));
        // The FAB's Intent carries the extras dialogType "Add" and resultSport "%".
        assertEquals("Add %", started.getStringExtra("dialogType") + " " + started.getStringExtra("resultSport"));
        assertEquals("Running", ((Spinner) popup.findViewById(R.id.results_spinner)).getSelectedItem());
        // In FIELDS order: note, length 10, 1 h 30 min 36 s, position 10 of 200.
        fill("Town run", "10", "1", "30", "36", "10", "200");
        assertEquals(11, click(R.id.add_result));
        assertEquals(main.getString(R.string.added_result), snackbar());
        assertEquals("[Town run]", notes());

        // The tabs gain the year of a result picked in another year.
        assertEquals(11, add(1, YEAR - 1, 4, 12, "Pool", "750", "2", "", "36", "3", "4"));
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Tab 1 is labelled with last year, and there are two tabs in total.
        assertEquals(YEAR - 1 + " 2", tabs.getTabAt(1).getText() + " " + tabs.getTabCount());
        // With PARAMETER_UNIT set to 1, the typed 10 is stored as result_length_m 10 and
        // result_length_km 16.09, as the last group of the stored string shows.
        store().updateParameter("PARAMETER_UNIT", 1);
        assertEquals(11, add(0, YEAR - 1, 4, 11, "Miles", "10"));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Rows come out newest date first whatever the insertion order. Each group lists the date,
        // sport, km length, m length, time and percentage.
        assertEquals(today + " 1 10 6.21 1.51 95 " + (YEAR - 1) + "-05-12 2 0.75 0.47 2.01 25 " + (YEAR - 1) + "-05-11 1 16.09 10 0",
                stored("result_date", "result_sport", "result_length_km", "result_length_m", "result_time", "result_percentage"));
    }

    @Test
    public void theFormChecksItsFieldsAndAsksAboutImplausibleValues() {
        // Turns on the category-rank and URL fields so that FIELDS indices 7, 8 and 12 are shown
        // and validated.
        start("ADD_CATEGORY_RANK", "ADD_URL");
        open(main.findViewById(R.id.fab));
        // note,position,amount,category position,category amount,url; then the field and its error
        String[] cases = {",,,,,", "n,,,,1,", "n,,1,,,", "n,,,0,,", "n,0,,,,", "n,,,,0,", "n,,0,,,", "n,,,5,4,", "n,5,4,,,", "n,,,,,www.x.org"};
        int[] fields = {R.id.result_layout_note, R.id.result_layout_category_amount, R.id.result_layout_amount, R.id.result_layout_category_position,
                R.id.result_layout_position, R.id.result_layout_category_amount, R.id.result_layout_amount, R.id.result_layout_category_position,
                R.id.result_layout_position, R.id.result_layout_url};
        int[] errors = {R.string.empty_value_toast, R.string.one_racer_toast, R.string.one_racer_toast, R.string.empty_value_toast,
                R.string.empty_value_toast, R.string.empty_value_toast, R.string.empty_value_toast, R.string.higher_position_than_racers,
                R.string.higher_position_than_racers, R.string.not_url_address};
        for (int i = 0; i < cases.length; i++) {
            // The limit -1 keeps trailing empty strings, so ",,,,," splits into six empties
            // instead of an empty array and c[5] always exists.
            String[] c = cases[i].split(",", -1);
            // Maps the six values onto FIELDS indices 0, 5, 6, 7, 8 and 12; the blanks clear
            // whatever the previous case left.
            fill(c[0], "", "", "", "", c[1], c[2], c[3], c[4], "", "", "", c[5]);
            assertEquals(0, click(R.id.add_result));
            assertEquals(main.getString(errors[i]), String.valueOf(((TextInputLayout) popup.findViewById(fields[i])).getError()));
        }
        // None of the ten rejected forms reached the database.
        assertEquals("", stored("result_id"));

        // 60000 racers passes the field checks but triggers the hacked_title confirmation.
        // Answering yes saves the result with code 11 and leaves PARAMETER_BOARDS at 1.
        fill("Ultra", "", "", "", "", "1", "60000", "", "", "", "", "", "");
        assertEquals(0, click(R.id.add_result));
        assertEquals(main.getString(R.string.hacked_title), answer(androidx.appcompat.R.id.alertTitle, -1));
        assertEquals(11, back());
        assertEquals("Ultra 1", stored("result_note") + " " + store().getParameter("PARAMETER_BOARDS"));
    }

    @Test
    public void editsAndDeletesAResult() {
        start();
        add(1, YEAR, 0, 5, "Pool", "1500");
        open(row(0));
        // Tapping a row opens the popup in Edit mode with that result's sport id, here 2.
        assertEquals("Edit 2", started.getStringExtra("dialogType") + " " + started.getStringExtra("resultSport"));
        // The length shows 1500 as typed, while the update below stores result_length_km as 1.5.
        assertEquals("[Pool][1500]", shown(popup.findViewById(R.id.result_layout_note)) + shown(popup.findViewById(R.id.result_layout_length)));
        fill("Lake");
        // Once a field has changed, both back and a touch outside ask back_text. Answering no (-2)
        // keeps the popup open for the update.
        popup.onBackPressed();
        assertEquals(main.getString(R.string.back_text), answer(android.R.id.message, -2));
        popup.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertEquals(main.getString(R.string.back_text), answer(android.R.id.message, -2));
        assertEquals(12, click(R.id.update_result));
        assertEquals(main.getString(R.string.updated_result), snackbar());
        assertEquals("Lake 1.5", stored("result_note", "result_length_km"));
        assertEquals("[Lake]", notes());

        open(row(0));
        popup.findViewById(R.id.delete_result).performClick();
        assertEquals(main.getString(R.string.delete_result), answer(android.R.id.message, -1));
        assertEquals(13, back());
        assertEquals(main.getString(R.string.deleted_result), snackbar());
        // The adapter's count of 0 joined with an empty stored() gives "0".
        assertEquals("0", list().getAdapter().getItemCount() + stored("result_id"));
    }

    @Test
    public void browsesByYearSearchAndSport() throws Exception {
        // Enables every optional field so that the full row layout can be checked.
        start("ADD_LOCATION", "SET_DNF", "ADD_CATEGORY_RANK", "ADD_NOTE", "ADD_URL");
        // 13 values, one per FIELDS entry, ending with location Brno, dnf cramp, note_more Windy
        // and the URL.
        add(0, YEAR - 1, 4, 12, "Spring run", "10", "1", "30", "36", "10", "200", "3", "40", "Brno", "cramp", "Windy", "https://example.com/r");
        add(1, YEAR, 0, 5, "Pool", "1500", "", "", "", "30", "60", "", "", "Praha");
        add(0, YEAR, 2, 1, "Hill run", "21.1", "2", "", "", "3", "4");
        // Keeps the RecyclerView that was on screen before openResultsAndMark rebuilds the screen.
        RecyclerView replaced = list();
        main.openResultsAndMark();
        idle();
        // The current year's tab lists Hill run (March 1) above Pool (January 5), newest first.
        assertEquals("[Hill run][Pool]", notes());
        assertEquals(main.getColor(R.color.PercentageColor0049) + " " + main.getColor(R.color.PercentageColor5069), band(0) + " " + band(1));
        // the list takes its own adapter again; the replaced screen no longer follows the tabs
        list().setAdapter(list().getAdapter());
        RecyclerView.Adapter<?> kept = replaced.getAdapter();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        // Switching tabs no longer swaps the old list's adapter.
        assertSame(kept, replaced.getAdapter());
        View row = row(0);
        // The expected date uses the US locale pattern, so the row must render the weekday and
        // month in the same form.
        String date = new SimpleDateFormat("[MMM d, yyyy, EEEE]", Locale.US).format(new GregorianCalendar(YEAR - 1, 4, 12).getTime());
        // Flattened in layout order: position 10 with category position (3.), then 200 racers with
        // category amount (40), then percentage 95.
        assertEquals(date + "[Spring run][Running][Brno][cramp][10][km][1][h][30][min][36][s][10.][(3.)][/][200][(40)][Racers][Percentage][95][%]", shown(row));
        assertEquals(main.getColor(R.color.PercentageColor70100), band(0));
        // The note toggle swaps the row's numbers for note_more, so only the date, note, sport and
        // Windy remain.
        row.findViewById(R.id.item_result_note_open).performClick();
        assertEquals(date + "[Spring run][Running][Windy]", shown(row));
        row.findViewById(R.id.item_result_link_open).performClick();
        // Activity checking is off here, so Robolectric records the start even with nothing to
        // handle the URL.
        assertEquals("https://example.com/r", shadowOf(main).getNextStartedActivity().getDataString());
        // with no app for the link, the device's chooser is offered instead of a crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Registers an activity that matches ACTION_CHOOSER with the default category, so that
        // once checkActivities is on, only the chooser resolves.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter choosing = new IntentFilter(Intent.ACTION_CHOOSER);
        choosing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(chooser, choosing);
        row.findViewById(R.id.item_result_link_open).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        View searchButton = search.findViewById(androidx.appcompat.R.id.search_button);
        // Before search opens, the collapsed search icon is visible in the toolbar.
        assertTrue(searchButton.isShown());
        searchButton.performClick();
        // "run" matches notes across all years, so both runs appear, Pool drops out, and the year
        // tabs hide while searching.
        search.setQuery("run", false);
        idle();
        assertEquals("[Hill run][Spring run]", notes());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(View.GONE, tabs.getVisibility());
        // "Praha" is only Pool's location, so the search also matches that field.
        search.setQuery("Praha", false);
        idle();
        assertEquals("[Pool]", notes());
        // the close button first clears the query, then closes the search: the tabs and the year's list come back
        View close = search.findViewById(androidx.appcompat.R.id.search_close_btn);
        close.performClick();
        // After the first click the query is empty but the search stays open, so the close button
        // is still shown.
        assertTrue(close.isShown());
        close.performClick();
        idle();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Closing the search returns to tab 1, the one selected before, which lists last year's
        // Spring run.
        assertEquals("[Spring run]", notes());
        tabs.getTabAt(0).select();
        // Opening the sport spinner filters the current tab to its first sport, Running; selecting
        // index 1 then shows Swimming's Pool.
        menu.performIdentifierAction(R.id.spinner_sport, 0);
        idle();
        assertEquals("[Hill run]", notes());
        ((Spinner) menu.findItem(R.id.spinner_sport).getActionView()).setSelection(1);
        idle();
        assertEquals("[Pool]", notes());

        store().deleteSport(2);
        main.openResultsAndMark();
        idle();
        // The result of the deleted sport 2 stays listed, and its sport label falls back to "ID:
        // 2".
        assertEquals("[ID: 2]", shown(row(1).findViewById(R.id.item_result_sport)));
    }
}
