/*
 * Drives MainActivity under Robolectric the way a user does, through drawer items, toolbar
 * spinners and clicks, and reads back the stats labels, the stored parameters and the fields the
 * result form shows. Data goes in straight through ResultsStore under the FreshDatabase rule, and
 * the screens show it once opened or recounted. Every helper that acts on the screen ends by
 * running the main looper, so posted work such as fragment changes and dialogs is done before the
 * next assertion.
 */
package eu.talnetia.racesresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.widget.Checkable;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import eu.talnetia.racesresults.database.ResultsStore;
import eu.talnetia.racesresults.fragments.StatsFragment;
import eu.talnetia.racesresults.popups.ResultsPopup;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The stats and settings screens, through the drawer, the menus and the result form. */
@RunWith(RobolectricTestRunner.class)
public class StatsSettingsTest {

    @Rule
    public FreshDatabase freshDatabase = new FreshDatabase();

    private MainActivity activity;
    private ResultsStore store;

    @Before
    public void start() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        // The tests count on this store writing the same database the screens read, since seeded
        // rows show up in the stats and the form.
        store = new ResultsStore(activity);
        idle();
    }

    private void idle() {
        ShadowLooper.idleMainLooper();
    }

    private void open(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private Spinner menu(int item) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Performing the item is what makes the screen react; with no sport or no result stored,
        // that reaction is a dialog, as statsWithoutSportOrResultAsks checks.
        menu.performIdentifierAction(item, 0);
        idle();
        return (Spinner) menu.findItem(item).getActionView();
    }

    private void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    private void click(int... ids) {
        // The looper runs once after all the clicks, so several ids in one call are clicked with
        // no posted work run between them.
        for (int id : ids) activity.findViewById(id).performClick();
        idle();
    }

    /** Sports, races, length title and sum, time, best rank, racers, best percentage, its band. */
    private String stats() {
        String s = "";
        for (int id : new int[]{R.id.stats_sports_number, R.id.stats_races_number, R.id.stats_length_title, R.id.stats_length_number,
                R.id.stats_time_number, R.id.stats_rank_number, R.id.stats_racers_number, R.id.stats_percentage_number})
            s += ((TextView) activity.findViewById(id)).getText() + "|";
        // The last field is the colour int of the percentage body's background, which must be a
        // ColorDrawable or the cast fails; with nothing stored it reads 0.
        return s + ((ColorDrawable) activity.findViewById(R.id.stats_percentage_body).getBackground()).getColor();
    }

    private void sport(String id, String name, String smallerUnits) {
        // The id doubles as the int argument; smallerUnits 1 is what gives Swim its Length (m)
        // hint in the form.
        store.open().insertSport(id, Integer.parseInt(id), name, "IMAGE0" + id, "COLOR0" + id, smallerUnits);
        store.close();
    }

    private void result(String date, String sport, String km, String mi, String time, String position, String amount, String percentage) {
        store.open().insertResult(date, sport, "Race", km, mi, time, "", "", "", position, amount, percentage, "", "", "", "", "", "");
        store.close();
    }

    /** Two sports (Swim in metres), three results over two years, stored as the popups store them. */
    private void seed() {
        sport("1", "Run", "0");
        sport("2", "Swim", "1");
        // Over all three: 10 + 21.1 + 1.5 = 32.6 km, 1.0 + 2.0 + 0.5 = 3.5 time, best rank 5, 100
        // + 200 + 40 = 340 racers, best percentage 95.
        result("2023-05-01", "1", "10", "6.21", "1.0", "5", "100", "95.0");
        result("2024-03-10", "1", "21.1", "13.11", "2.0", "50", "200", "75.0");
        result("2024-06-01", "2", "1.5", "0.93", "0.5", "30", "40", "25.0");
    }

    /** The form the results screen's FAB starts: fields shown, then the length hint. */
    private String form(int spinnerPosition) {
        open(R.id.nav_results);
        click(R.id.fab);
        // Robolectric only records the started activity, so the popup is built here from that
        // recorded intent to see the form the app would open.
        ResultsPopup popup = Robolectric.buildActivity(ResultsPopup.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        pick((Spinner) popup.findViewById(R.id.results_spinner), spinnerPosition);
        String s = "";
        for (int id : new int[]{R.id.result_layout_location, R.id.result_layout_dnf, R.id.result_layout_category_position,
                R.id.result_layout_category_amount, R.id.result_layout_note_more, R.id.result_layout_url})
            s += popup.findViewById(id).isShown() ? 1 : 0;
        return s + " " + ((TextInputLayout) popup.findViewById(R.id.result_layout_length)).getHint();
    }

    private void answer(int title, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void statsForAllBySportAndByYear() {
        seed();
        open(R.id.nav_stats);
        int green = activity.getColor(R.color.PercentageColor70100);
        assertEquals("2|3|Distance (km)|32.6|3.5|5|340|95|" + green, stats());
        Spinner sports = menu(R.id.spinner_sport);
        // Opening the sport spinner already filters to its first sport, Run: 10 + 21.1 = 31.1 km
        // over two races and 300 racers.
        assertEquals("1|2|Distance (km)|31.1|3|5|300|95|" + green, stats());
        pick(sports, 1);
        assertEquals("1|1|Distance (km)|1.5|0.5|30|40|25|" + activity.getColor(R.color.PercentageColor0049), stats());
        Spinner years = menu(R.id.spinner_date);
        assertEquals("2024", years.getItemAtPosition(0));
        // Opening the year spinner shows both sports again for its first year, 2024: 21.1 + 1.5 =
        // 22.6 km, best rank 30, best percentage 75.
        assertEquals("2|2|Distance (km)|22.6|2.5|30|240|75|" + green, stats());
        pick(years, 1);
        assertEquals("1|1|Distance (km)|10|1|5|100|95|" + green, stats());
    }

    @Test
    public void statsBandsAndMiles() {
        open(R.id.nav_stats);
        assertEquals("0|0|Distance (km)|0|0|0|0|0|0", stats());
        StatsFragment stats = (StatsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        sport("1", "Run", "0");
        result("2024-01-01", "1", "", "", "0.0", "1", "2", "50.0");
        // The screen was opened before these rows were written, so it is recounted by hand to show
        // them.
        stats.recountStats();
        assertTrue(stats().endsWith("|50|" + activity.getColor(R.color.PercentageColor5069)));
        result("2024-01-02", "1", "16.09", "10.0", "0.0", "3", "10", "70.0");
        stats.recountStats();
        // A percentage of exactly 70 already falls in the top band, while 50 falls in the 50 to 69
        // one.
        assertTrue(stats().endsWith("|70|" + activity.getColor(R.color.PercentageColor70100)));
        open(R.id.nav_settings);
        click(R.id.unit_second);
        open(R.id.nav_stats);
        // Miles sum the mi column, here empty plus 10.0, giving 10 over two races.
        assertTrue(stats().startsWith("1|2|Distance (mi)|10|"));
    }

    @Test
    public void statsWithoutSportOrResultAsks() {
        open(R.id.nav_stats);
        menu(R.id.spinner_sport);
        answer(R.string.no_sport, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.navigation_drawer_types), activity.getSupportActionBar().getTitle());
        sport("1", "Run", "0");
        open(R.id.nav_stats);
        menu(R.id.spinner_date);
        // Declining leaves the stats screen in place, so the year spinner asks again; accepting
        // goes to the main screen.
        answer(R.string.no_result, AlertDialog.BUTTON_NEGATIVE);
        menu(R.id.spinner_date);
        answer(R.string.no_result, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.navigation_drawer_main), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void settingsAreStoredAtOnceAndShapeTheForm() {
        seed();
        open(R.id.nav_settings);
        click(R.id.unit_second, R.id.manage_location_checkbox, R.id.manage_category_rank_checkbox,
                R.id.manage_note_checkbox, R.id.manage_url_checkbox, R.id.manage_dnf_checkbox);
        // Each click is stored at once as 1 under its PARAMETER_ name, with no save step.
        store.open();
        for (String name : new String[]{"UNIT", "ADD_LOCATION", "ADD_CATEGORY_RANK", "ADD_NOTE", "ADD_URL", "SET_DNF"})
            assertEquals(name, 1, store.getParameter("PARAMETER_" + name));
        store.close();
        assertEquals("111111 Length (mi)", form(0));
    }

    @Test
    public void formFieldsAndLengthHintFollowEachSetting() {
        seed();
        assertEquals("000000 Length (km)", form(0));
        assertEquals("000000 Length (m)", form(1));
        open(R.id.nav_settings);
        // Location is clicked twice and ends unchecked; with miles chosen, even Swim's hint reads
        // Length (mi) instead of metres.
        click(R.id.manage_url_checkbox, R.id.manage_location_checkbox, R.id.manage_location_checkbox, R.id.unit_second);
        assertEquals("000001 Length (mi)", form(1));
        open(R.id.nav_settings);
        assertTrue(((Checkable) activity.findViewById(R.id.manage_url_checkbox)).isChecked());
        click(R.id.manage_url_checkbox, R.id.manage_note_checkbox, R.id.unit_first);
        assertEquals("000010 Length (m)", form(1));
    }
}
