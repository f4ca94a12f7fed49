/*
 * Exercises the sports screen of MainActivity, which the @Before opens from the drawer. Each test
 * adds, edits, deletes, validates or reorders sports through SportsPopup and the SetImage and
 * SetColor pickers. Popups are built by hand from the Intent main started, and their results are
 * passed back with receiveResult. State is checked three ways: raw SQL on RaceDatabaseHelper's
 * database through sql(), the names bound in the RecyclerView through rows(), and the snackbar
 * text. The list field is read again on every drawer() call, so it always refers to the sports
 * list currently on screen.
 */
package eu.talnetia.racesresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import eu.talnetia.racesresults.database.RaceDatabaseHelper;
import eu.talnetia.racesresults.database.ResultsStore;
import eu.talnetia.racesresults.popups.SetColor;
import eu.talnetia.racesresults.popups.SetImage;
import eu.talnetia.racesresults.popups.SportsPopup;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SportsScreenTest {

    @Rule
    public FreshDatabase freshDatabase = new FreshDatabase();

    private MainActivity main;
    /**
     * Reassigned by drawer(); after navigating without it, this still refers to the old screen's
     * list.
     */
    private RecyclerView list;

    @Before
    public void openSportsScreen() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        drawer(R.id.nav_sports);
    }

    @Test
    public void addsSportWithPickedIconAndColour() {
        add("Running");
        IntentForResult started = fab();
        assertEquals("Add", started.intent.getStringExtra("dialogType"));
        ActivityController<SportsPopup> controller = Robolectric.buildActivity(SportsPopup.class, started.intent).setup();
        SportsPopup popup = controller.get();
        assertEquals(str(R.string.add_sport), text(popup.findViewById(R.id.popup_title)));
        // With Running holding user id 1, the add form suggests 2.
        assertEquals("2", text(popup.findViewById(R.id.sport_userid)));
        assertTrue(popup.findViewById(R.id.show_smaller_units_checkbox).isShown());

        ImageView image = popup.findViewById(R.id.sport_image);
        pick(popup, image, SetImage.class, R.id.image05);
        assertEquals(R.drawable.icon_05, resId(image.getDrawable()));
        ImageView color = popup.findViewById(R.id.sport_color);
        pick(popup, color, SetColor.class, R.id.color53);
        assertEquals(R.drawable.color_03, resId(color.getBackground().getCurrent()));

        // Ticks smaller units before the recreate, so the recreate must keep this value for the
        // saved row to store 1.
        popup.findViewById(R.id.show_smaller_units_checkbox).performClick();
        // a turn keeps the picks and the ticked box's value, which is saved below
        popup = controller.recreate().get();
        image = popup.findViewById(R.id.sport_image);
        assertEquals(R.drawable.icon_05, resId(image.getDrawable()));
        ((ViewGroup) image.getParent()).getChildAt(2).performClick(); // show_id
        assertTrue(popup.findViewById(R.id.sport_userid).isShown());
        // "007" is stored as 7, as the SQL below shows.
        type(popup, R.id.sport_userid, "007");
        type(popup, R.id.sport_name, "Cycling");
        save(popup, R.id.add_sport, started);

        // Cycling gets position 2 after Running, with sport_icon IMAGE05, sport_color COLOR03 and
        // smaller units 1.
        assertEquals("1|1|Running|IMAGE01|COLOR01|0;7|2|Cycling|IMAGE05|COLOR03|1;", sql(
                "SELECT sport_user_id, sport_position, sport_name, sport_icon, sport_color, sport_smaller_units FROM T_SPORTS ORDER BY sport_id"));
        assertEquals("Running,Cycling", rows());
        ImageView rowImage = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_sport_image);
        // In the list, the row shows the white variant of the picked icon on the circle drawable
        // of the picked colour.
        assertEquals(R.drawable.icon_white_05, resId(rowImage.getDrawable()));
        assertEquals(R.drawable.circle_03, resId(rowImage.getBackground()));
        assertEquals(str(R.string.added_sport), snackbar());
    }

    @Test
    public void editsSportAndMovesItsResultsThenDeletesIt() {
        add("Running");
        add("Cycling");
        // A result tied to sport id "2", so the id change during the edit can be checked on
        // T_RESULTS.
        new ResultsStore(main).open().insertResult("2024-05-01", "2", "Tour", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");

        IntentForResult started = tap(1);
        assertEquals("Edit", started.intent.getStringExtra("dialogType"));
        SportsPopup popup = popup(started);
        assertEquals(str(R.string.edit_sport), text(popup.findViewById(R.id.popup_title)));
        assertEquals("Cycling", text(popup.findViewById(R.id.sport_name)));
        assertEquals("2", text(popup.findViewById(R.id.sport_userid)));
        type(popup, R.id.sport_name, "Bike");
        type(popup, R.id.sport_userid, "05");
        save(popup, R.id.update_sport, started);
        assertEquals("5|Bike;", sql("SELECT sport_user_id, sport_name FROM T_SPORTS WHERE sport_id = 2"));
        // Changing the user id from 2 to "05" rewrote the result's result_sport to 5.
        assertEquals("5|Tour;", sql("SELECT result_sport, result_note FROM T_RESULTS"));
        assertEquals("Running,Bike", rows());
        assertEquals(str(R.string.updated_sport), snackbar());

        started = tap(0);
        popup = popup(started);
        popup.findViewById(R.id.delete_sport).performClick();
        // Delete asks for confirmation first, so the popup stays open until yes() confirms.
        assertFalse(popup.isFinishing());
        yes();
        reply(started, popup);
        assertEquals("Bike;", sql("SELECT sport_name FROM T_SPORTS"));
        assertEquals("Bike", rows());
        assertEquals(str(R.string.deleted_sport), snackbar());
    }

    @Test
    public void leavingAsksOnlyAfterChanges() {
        add("Running");
        IntentForResult started = fab();
        SportsPopup popup = popup(started);
        // An untouched form closes on back at once with RESULT_CANCELED, and passing that back
        // leaves the list unchanged.
        popup.onBackPressed();
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(popup).getResultCode());
        reply(started, popup);
        assertEquals("Running", rows());

        popup = popup(fab());
        type(popup, R.id.sport_name, "Swimming");
        // After typing, back asks back_text instead of finishing; the dialog is left open, and
        // later steps build new popups.
        popup.onBackPressed();
        assertFalse(popup.isFinishing());
        assertEquals(str(R.string.back_text), dialogMessage());

        popup = popup(tap(0));
        // A touch outside the window behaves like back: with no changes, the popup closes with
        // RESULT_CANCELED.
        outside(popup);
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(popup).getResultCode());

        popup = popup(tap(0));
        type(popup, R.id.sport_name, "Jogging");
        outside(popup);
        assertFalse(popup.isFinishing());
        assertEquals(str(R.string.back_text), dialogMessage());
        // Confirming leaves without saving, so Jogging never reaches T_SPORTS.
        yes();
        assertTrue(popup.isFinishing());
        assertEquals("Running;", sql("SELECT sport_name FROM T_SPORTS"));
    }

    @Test
    public void dragByHandleStoresTheOrder() {
        add("Running");
        add("Cycling");
        add("Swimming");
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        View handle = row.findViewById(R.id.item_sport_handle);
        // The centre of the handle in the list's coordinates: the row's offset plus the handle's
        // offset inside it.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) {
            // Moves down in quarter-row steps, 2.5 rows in total, enough to carry the first of
            // three rows below the other two.
            touch(MotionEvent.ACTION_MOVE, x, y + step * row.getHeight() / 4f);
        }
        touch(MotionEvent.ACTION_UP, x, y + 10 * row.getHeight() / 4f);
        // Advances the clock a second so the drag's settling and any delayed work finish before
        // the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals("Cycling,Swimming,Running", rows());
        // Positions are renumbered 1 to 3, and the preference lists the sport ids in their new
        // order, 2, 3, 1.
        assertEquals("Cycling|1;Swimming|2;Running|3;", sql("SELECT sport_name, sport_position FROM T_SPORTS ORDER BY sport_position"));
        assertEquals("[2,3,1]", main.getSharedPreferences("RaRe_preferences", Context.MODE_PRIVATE).getString("sport_positions_id", ""));
        // Leaving and reopening the screen rebuilds the list from storage, which must keep the new
        // order.
        drawer(R.id.nav_results);
        drawer(R.id.nav_sports);
        assertEquals("Cycling,Swimming,Running", rows());
    }

    @Test
    public void savingChecksNameAndId() {
        add("Running");
        IntentForResult started = fab();
        SportsPopup popup = popup(started);
        assertEquals(str(R.string.empty_value_toast), error(popup, R.id.add_sport, R.id.sport_layout_name));
        type(popup, R.id.sport_name, "running");
        // Names clash regardless of case: "running" is rejected because Running exists.
        assertEquals(str(R.string.existing_sport_name_toast), error(popup, R.id.add_sport, R.id.sport_layout_name));
        type(popup, R.id.sport_name, "Rowing");
        type(popup, R.id.sport_userid, "");
        assertEquals(str(R.string.empty_value_toast), error(popup, R.id.add_sport, R.id.sport_layout_userid));
        type(popup, R.id.sport_userid, "01");
        // "01" is rejected because it clashes with Running's id 1.
        assertEquals(str(R.string.existing_sport_id_toast), error(popup, R.id.add_sport, R.id.sport_layout_userid));
        assertFalse(popup.isFinishing());
        assertEquals("Running;", sql("SELECT sport_name FROM T_SPORTS"));

        // A picker closed without a pick changes nothing.
        ImageView image = popup.findViewById(R.id.sport_image);
        // A pick of 0 backs out of the picker, and the icon stays the default icon_01.
        pick(popup, image, SetImage.class, 0);
        assertEquals(R.drawable.icon_01, resId(image.getDrawable()));

        // Editing leaves the sport's own name and id free, but not another's.
        type(popup, R.id.sport_userid, "2");
        // Saves Rowing with id 2 so the edit checks below have a second sport to collide with.
        save(popup, R.id.add_sport, started);
        popup = popup(tap(1));
        type(popup, R.id.sport_name, "RUNNING");
        assertEquals(str(R.string.existing_sport_name_toast), error(popup, R.id.update_sport, R.id.sport_layout_name));
        type(popup, R.id.sport_name, "Rowing");
        type(popup, R.id.sport_userid, "1");
        assertEquals(str(R.string.existing_sport_id_toast), error(popup, R.id.update_sport, R.id.sport_layout_userid));
        type(popup, R.id.sport_userid, "2");
        // Keeping its own id 2 passes validation, so there is no error and the update finishes the
        // popup.
        assertNull(error(popup, R.id.update_sport, R.id.sport_layout_userid));
        assertTrue(popup.isFinishing());

        // Smaller units are offered only with km.
        drawer(R.id.nav_settings);
        // Switching the unit in settings hides the smaller-units checkbox in a fresh add popup.
        main.findViewById(R.id.unit_second).performClick();
        drawer(R.id.nav_sports);
        assertFalse(popup(fab()).findViewById(R.id.show_smaller_units_checkbox).isShown());
    }

    /**
     * Clicks the save button, then reads the field's error; null means that field passed, even if
     * the popup has already finished.
     */
    private static String error(SportsPopup popup, int button, int field) {
        popup.findViewById(button).performClick();
        CharSequence error = ((TextInputLayout) popup.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    private String str(int id) {
        return main.getString(id);
    }

    /**
     * Triggers the drawer item, idles so the screen is replaced, then reads the list that is now
     * shown.
     */
    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
        list = main.findViewById(R.id.recycler_view_sports);
    }

    private IntentForResult fab() {
        main.findViewById(R.id.fab).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private IntentForResult tap(int position) {
        // Advancing the clock keeps this tap from being read together with an earlier one as a
        // double tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // no double tap
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // A down and an up at the row's centre make a single tap, which the list turns into the
        // edit popup.
        touch(MotionEvent.ACTION_DOWN, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        touch(MotionEvent.ACTION_UP, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private void touch(int action, float x, float y) {
        // Each event gets the current uptime as both its down time and its event time, and is sent
        // to the list so its own touch handling sees it.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void outside(SportsPopup popup) {
        // ACTION_OUTSIDE at -10, -10 lies outside the popup's window.
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        ShadowLooper.idleMainLooper();
    }

    private SportsPopup popup(IntentForResult started) {
        return Robolectric.buildActivity(SportsPopup.class, started.intent).setup().get();
    }

    // Taps the popup's icon or colour button, then the picker's view pick (0: back without one).
    private static void pick(SportsPopup popup, View button, Class<? extends Activity> picker, int pick) {
        button.performClick();
        IntentForResult started = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        // The button's tag holds the request code the popup uses for the picker; the two must
        // match for the result to land on the right view.
        assertEquals(Integer.parseInt(button.getTag().toString()), started.requestCode);
        Activity chooser = Robolectric.buildActivity(picker, started.intent).setup().get();
        if (pick == 0) chooser.onBackPressed(); else chooser.findViewById(pick).performClick();
        assertTrue(chooser.isFinishing());
        // Passes the picker's result to the popup, which updates the icon or colour from it.
        shadowOf(popup).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    private void save(SportsPopup popup, int button, IntentForResult started) {
        popup.findViewById(button).performClick();
        // Asserting here makes a validation failure show at the save rather than in a later check.
        assertTrue(popup.isFinishing());
        reply(started, popup);
    }

    private void reply(IntentForResult started, Activity popup) {
        shadowOf(main).receiveResult(started.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private void add(String name) {
        IntentForResult started = fab();
        SportsPopup popup = popup(started);
        type(popup, R.id.sport_name, name);
        save(popup, R.id.add_sport, started);
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static int resId(Drawable drawable) {
        // The cast throws for any drawable that is not a BitmapDrawable, such as a ColorDrawable.
        return shadowOf((BitmapDrawable) drawable).getCreatedFromResId();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String dialogMessage() {
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    private String snackbar() {
        return text(main.findViewById(com.google.android.material.R.id.snackbar_text));
    }

    private String rows() {
        StringBuilder names = new StringBuilder();
        // Reads the bound view at every adapter position; findViewHolderForAdapterPosition returns
        // null for rows that are not laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.append(i > 0 ? "," : "").append(text(list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_sport_name)));
        }
        return names.toString();
    }

    private String sql(String query) {
        StringBuilder out = new StringBuilder();
        // Cursor values are read as text, with "|" between columns and ";" after each row, so one
        // row reads "7|Cycling;".
        try (Cursor cursor = RaceDatabaseHelper.getInstance(main).getReadableDatabase().rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) out.append(i > 0 ? "|" : "").append(cursor.getString(i));
                out.append(';');
            }
        }
        return out.toString();
    }
}
