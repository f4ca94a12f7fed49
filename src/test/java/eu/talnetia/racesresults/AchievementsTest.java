/*
 * Drives MainActivity through its real screens under Robolectric and checks the derived values
 * stored afterwards. A step opens a screen, taps the FAB, builds the popup from the Intent the
 * screen started, fills and submits it, then hands the result back. The hand-back is needed
 * because Robolectric runs the popup as a separate activity whose result is not delivered by
 * itself. Parameters are read through ResultsStore and achievements straight from T_ACHIEVEMENTS.
 * The main looper is idled after each step so posted work finishes before the next check.
 */
package eu.talnetia.racesresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;


import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import eu.talnetia.racesresults.database.RaceDatabaseHelper;
import eu.talnetia.racesresults.database.ResultsStore;
import eu.talnetia.racesresults.popups.ResultsPopup;
import eu.talnetia.racesresults.popups.SportsPopup;

/** The counts, achievements and totals MainActivity keeps after sports and results change. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    @Rule
    public FreshDatabase freshDatabase = new FreshDatabase();

    /**
     * Kept so the widget test can pause, stop, restart and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Holds the last Intent taken by popup; back replays the result against it, so popup must run
     * before back.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Lets the work posted by the first screen finish before any test step.
        ShadowLooper.idleMainLooper();
    }

    private void open(int navId) {
        // Calls the listener directly with the menu item, as a drawer tap would, without opening
        // the drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(navId));
        ShadowLooper.idleMainLooper();
    }

    /** Builds the popup from the Intent the screen started. */
    private <T extends Activity> T popup(Class<T> type) {
        started = shadowOf(main).getNextStartedActivityForResult();
        // setup takes the popup through create, start and resume with the extras the screen put
        // in.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the popup's result back to the screen that started it. */
    private void back(Activity popup) {
        // The result code and data are whatever the popup set before finishing.
        shadowOf(main).receiveResult(started.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** On the sports screen. */
    private void addSport(String name) {
        main.findViewById(R.id.fab).performClick();
        SportsPopup popup = popup(SportsPopup.class);
        ((EditText) popup.findViewById(R.id.sport_name)).setText(name);
        popup.findViewById(R.id.add_sport).performClick();
        // Hands the add to the sports screen before any assertion reads the counts.
        back(popup);
    }

    /** Fills the add form: length, minutes, position, racers, DNF reason (null: hidden). */
    private ResultsPopup fillResult(ResultsPopup popup, String length, String minutes, String position, String amount, String dnf) {
        ((EditText) popup.findViewById(R.id.result_note)).setText("Race");
        ((EditText) popup.findViewById(R.id.result_length)).setText(length);
        ((EditText) popup.findViewById(R.id.result_time_minute)).setText(minutes);
        ((EditText) popup.findViewById(R.id.result_position)).setText(position);
        ((EditText) popup.findViewById(R.id.result_amount)).setText(amount);
        // Skipped for null, so tests without the DNF setting never touch that field.
        if (dnf != null) {
            ((EditText) popup.findViewById(R.id.result_dnf)).setText(dnf);
        }
        popup.findViewById(R.id.add_result).performClick();
        // Lets the popup finish, or show its confirm dialog, before the caller checks isFinishing.
        ShadowLooper.idleMainLooper();
        return popup;
    }

    /** On the results screen. */
    private ResultsPopup addResult(String length, String minutes, String position, String amount, String dnf) {
        main.findViewById(R.id.fab).performClick();
        ResultsPopup popup = fillResult(popup(ResultsPopup.class), length, minutes, position, amount, dnf);
        // A popup that did not finish, such as one awaiting confirmation of an implausible time,
        // has no result yet; the caller hands it back later.
        if (popup.isFinishing()) {
            back(popup);
        }
        return popup;
    }

    private int parameter(String name) {
        // Uses a fresh store per read, closed at once, so no read holds the database between
        // steps.
        ResultsStore store = new ResultsStore(main).open();
        int value = store.getParameter(name);
        store.close();
        return value;
    }

    private String total(String name) {
        ResultsStore store = new ResultsStore(main).open();
        // Double totals are read back as strings and parsed by the assertions.
        String value = store.getStringParameter(name);
        store.close();
        return value;
    }

    private int achievement(String name) {
        // Reads straight from T_ACHIEVEMENTS by name; the tests expect 1 for unlocked and 0 for
        // locked.
        Cursor cursor = RaceDatabaseHelper.getInstance(main).getReadableDatabase()
                .rawQuery("SELECT achievement_done FROM T_ACHIEVEMENTS WHERE achievement_name = ?", new String[] {name});
        cursor.moveToFirst();
        int done = cursor.getInt(0);
        cursor.close();
        return done;
    }

    @Test
    public void recountsSportsAndRacesAfterEachChange() {
        open(R.id.nav_sports);
        addSport("Running");
        addSport("Cycling");
        // Two adds give a helper of 2, the T_SPORTS row count.
        assertEquals(2, parameter("PARAMETER_SPORTS_AMOUNT_HELPER"));

        open(R.id.nav_results);
        addResult("10", "", "", "", null);
        addResult("21", "", "", "", null);
        // The same holds for results: 2 rows in T_RESULTS.
        assertEquals(2, parameter("PARAMETER_RACES_AMOUNT_HELPER"));

        // Delete one from its row on the results screen: the count goes down again.
        RecyclerView list = main.findViewById(R.id.recycler_view_results);
        // Taps the first row's layout, which starts ResultsPopup for that result.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_result_layout).performClick();
        ResultsPopup popup = popup(ResultsPopup.class);
        popup.findViewById(R.id.delete_result).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        back(popup);
        assertEquals(1, parameter("PARAMETER_RACES_AMOUNT_HELPER"));
    }

    @Test
    public void unlocksOneTimeAchievementsAndCountsTheCountedOnes() {
        open(R.id.nav_sports);
        addSport("Running");
        assertEquals(1, achievement("ACHIEVEMENT_SPORTS_1"));
        addSport("Cycling");
        assertEquals(0, achievement("ACHIEVEMENT_SPORTS_3"));
        addSport("Swimming");
        assertEquals(1, achievement("ACHIEVEMENT_SPORTS_3"));
        assertEquals(0, achievement("ACHIEVEMENT_SPORTS_10"));

        open(R.id.nav_results);
        // Position 2 of 5 is neither first nor last, so only ACHIEVEMENT_RACES_1 unlocks.
        addResult("", "", "2", "5", null);
        assertEquals(1, achievement("ACHIEVEMENT_RACES_1"));
        assertEquals(0, achievement("ACHIEVEMENT_RACE_FIRST_PLACE") + achievement("ACHIEVEMENT_RACE_LAST_PLACE") + achievement("ACHIEVEMENT_RACE_DNF"));
        // Position 1 of 5 unlocks first place, and 5 of 5 below unlocks last place.
        addResult("", "", "1", "5", null);
        assertEquals(1, achievement("ACHIEVEMENT_RACE_FIRST_PLACE"));
        addResult("", "", "5", "5", null);
        assertEquals(1, achievement("ACHIEVEMENT_RACE_LAST_PLACE"));

        // The DNF field shows once it is switched on in the settings.
        open(R.id.nav_settings);
        // Turns on the DNF setting so the results form shows result_dnf.
        main.findViewById(R.id.manage_dnf_checkbox).performClick();
        open(R.id.nav_results);
        addResult("", "", "", "", "Cramp");
        assertEquals(1, achievement("ACHIEVEMENT_RACE_DNF"));

        // The four results so far plus the five added here make 9, one short of
        // ACHIEVEMENT_RACES_10.
        for (int races = 5; races < 10; races++) {
            addResult("", "", "", "", "");
        }
        assertEquals(9, parameter("PARAMETER_RACES_AMOUNT_HELPER"));
        assertEquals(0, achievement("ACHIEVEMENT_RACES_10"));
        // The tenth result reaches the 10 threshold but not 50.
        addResult("", "", "", "", "");
        assertEquals(1, achievement("ACHIEVEMENT_RACES_10"));
        assertEquals(0, achievement("ACHIEVEMENT_RACES_50"));
        assertEquals(0, achievement("ACHIEVEMENT_AD_OR_DONATE"));
    }

    @Test
    public void keepsTotalsOnlyWhileTheBoardsAreUnlocked() {
        open(R.id.nav_sports);
        addSport("Running");
        // With the boards unlocked, the sports total follows each added sport.
        assertEquals(1, parameter("PARAMETER_TOTAL_SPORTS"));
        open(R.id.nav_results);
        addResult("10", "30", "3", "12", null);
        addResult("5.5", "45", "2", "20", null);
        // Both results count: 2 races and 10 + 5.5 = 15.5 km.
        assertEquals(2, parameter("PARAMETER_TOTAL_RACES"));
        assertEquals(15.5, Double.parseDouble(total("PARAMETER_TOTAL_LENGTH_KM")), 1e-9);
        assertEquals(6.21 + 3.42, Double.parseDouble(total("PARAMETER_TOTAL_LENGTH_M")), 1e-9);
        // 30 + 45 = 75 minutes reads back as 1.25. The best rank is 2, the better of positions 3
        // and 2, and the racers total is 12 + 20 = 32.
        assertEquals(1.25, Double.parseDouble(total("PARAMETER_TOTAL_TIME")), 1e-6);
        assertEquals(2, parameter("PARAMETER_TOTAL_RANK"));
        assertEquals(32, parameter("PARAMETER_TOTAL_RACERS"));
        assertEquals(90.0, Double.parseDouble(total("PARAMETER_TOTAL_PERCENTAGE")), 1e-9);

        // An implausible time is saved only after the user confirms it, which locks the boards.
        ResultsPopup popup = addResult("8", "61", "1", "30", null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Handed back here because addResult skipped it: the popup was still open on the dialog
        // when it returned.
        back(popup);
        open(R.id.nav_sports);
        addSport("Cycling");
        // The third race is counted, but the totals keep their earlier values: 2 races, and 1
        // sport although Cycling was added.
        assertEquals(3, parameter("PARAMETER_RACES_AMOUNT_HELPER"));
        assertEquals(2, parameter("PARAMETER_TOTAL_RACES"));
        assertEquals(1, parameter("PARAMETER_TOTAL_SPORTS"));

        // Unlocked again (as a restored backup may be) with that result still stored: checkHack fails.
        ResultsStore store = new ResultsStore(main).open();
        // Sets the gate value directly while the implausible result stays stored.
        store.updateParameter("PARAMETER_BOARDS", 11);
        store.close();
        open(R.id.nav_results);
        addResult("1", "", "", "", null);
        open(R.id.nav_sports);
        addSport("Rowing");
        // Nothing moves: the totals stay at 2 races and 1 sport despite a new result and a new
        // sport.
        assertEquals(2, parameter("PARAMETER_TOTAL_RACES"));
        assertEquals(1, parameter("PARAMETER_TOTAL_SPORTS"));
    }

    @Test
    public void widgetResultRunsTheRaceStepsOnResume() {
        open(R.id.nav_sports);
        addSport("Running");
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The widget shadow runs AddResultWidget.onUpdate and inflates widget_add, so the button
        // carries the PendingIntent.
        int widgetId = shadowOf(widgets).createWidget(AddResultWidget.class, R.layout.widget_add);
        // Stops the main activity so the popup runs as if launched from the home screen.
        controller.pause().stop();
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widget_add_button).performClick();
        // The click started ResultsPopup through the application, not through main.
        ResultsPopup popup = Robolectric.buildActivity(ResultsPopup.class, shadowOf(app).getNextStartedActivity()).setup().get();
        fillResult(popup, "", "", "1", "9", null);
        assertTrue(popup.isFinishing());
        // The popup leaves recount_races set for MainActivity to act on.
        assertTrue(app.getSharedPreferences("RaRe_preferences", Context.MODE_PRIVATE).getBoolean("recount_races", false));
        // The amount helper is already updated, but no achievement is unlocked until the activity
        // resumes.
        assertEquals(1, parameter("PARAMETER_RACES_AMOUNT_HELPER"));
        assertEquals(0, achievement("ACHIEVEMENT_RACES_1"));

        // Resuming runs onResume's race steps, which unlock the achievements, fill the totals and
        // remove the flag.
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(app.getSharedPreferences("RaRe_preferences", Context.MODE_PRIVATE).contains("recount_races"));
        assertEquals(1, achievement("ACHIEVEMENT_RACES_1"));
        assertEquals(1, achievement("ACHIEVEMENT_RACE_FIRST_PLACE"));
        // Totals of 1 race and 9 racers come from the single result at position 1 of 9.
        assertEquals(1, parameter("PARAMETER_TOTAL_RACES"));
        assertEquals(9, parameter("PARAMETER_TOTAL_RACERS"));
    }
}
