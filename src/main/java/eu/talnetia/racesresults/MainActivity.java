/*
 * Hosts the app's screens and keeps the derived counts, achievements and all-time totals in
 * ResultsStore current. The drawer and the open helpers swap one fragment into fragment_container,
 * and mSynchroFragment tracks the backup screen that fragment_synchro's onClick handlers talk to.
 * Each count, achievement and leaderboard method opens and closes its own ResultsStore, so it can
 * be called alone. The achievement steps, though, read the amount helper that the matching recount
 * writes, so the recount must run first. onResume runs the race steps once when a result added
 * from the widget has flagged them.
 */
package eu.talnetia.racesresults;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.navigation.NavigationView;

import eu.talnetia.racesresults.database.ResultsStore;
import eu.talnetia.racesresults.drive.DriveBackupManager;
import eu.talnetia.racesresults.fragments.ExportFragment;
import eu.talnetia.racesresults.fragments.RaceResultsFragment;
import eu.talnetia.racesresults.fragments.SettingsFragment;
import eu.talnetia.racesresults.fragments.SportsFragment;
import eu.talnetia.racesresults.fragments.StatsFragment;
import eu.talnetia.racesresults.fragments.SynchroFragment;

/**
 * The start: a Toolbar as the action bar, the year tabs, the FAB and a navigation drawer whose six
 * entries open the six screens in fragment_container.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /** Set by each screen: whether a tap on the Toolbar may hide or show the FAB. */
    public static boolean sScreenHasFab;

    /** The backup screen while it shows, else null. */
    public SynchroFragment mSynchroFragment;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Toolbar taps go to a FabToggleClickListener that holds the layout's FAB.
        toolbar.setOnClickListener(new FabToggleClickListener(findViewById(R.id.fab)));

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Makes the toggle draw its drawer indicator for the drawer's present state once the
        // listener is attached.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Runs only on a first start. After recreation the fragment manager has put back the shown
        // screen, and opening results here would replace it.
        if (savedInstanceState == null) {
            openResultsAndMark();
        } else if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SynchroFragment restored) {
            // Recreated (a turn) on the backup screen: the fragment manager restored it.
            mSynchroFragment = restored;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes after the swap, and returning true shows the tapped entry as selected.
        open(item.getItemId());
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /** Shows the screen of the drawer entry itemId and checks that entry. */
    private void open(int itemId) {
        Fragment fragment;
        if (itemId == R.id.nav_sports) {
            fragment = new SportsFragment();
        } else if (itemId == R.id.nav_stats) {
            fragment = new StatsFragment();
        } else if (itemId == R.id.nav_export) {
            fragment = new ExportFragment();
        } else if (itemId == R.id.nav_backup) {
            fragment = new SynchroFragment();
        } else if (itemId == R.id.nav_settings) {
            fragment = new SettingsFragment();
        } else {
            // Results is the screen for nav_results and also the fallback for any id not listed
            // above.
            fragment = new RaceResultsFragment();
        }
        // Reset on every switch, so the backup button handlers reach a SynchroFragment only while
        // it is the screen opened.
        mSynchroFragment = fragment instanceof SynchroFragment ? (SynchroFragment) fragment : null;
        // Marked here as well, because openSportsAndMark and openResultsAndMark switch screens
        // without a drawer tap.
        navigationView.setCheckedItem(itemId);
        // replace drops whatever screen was in the container, and nothing is added to the back
        // stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public void openSportsAndMark() {
        open(R.id.nav_sports);
    }

    public void openResultsAndMark() {
        open(R.id.nav_results);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A result added from the widget sets recount_races; the race steps run here once.
        SharedPreferences preferences = getSharedPreferences("RaRe_preferences", Context.MODE_MULTI_PROCESS);
        // The flag is read with a false default, so a normal resume skips the steps.
        if (preferences.getBoolean("recount_races", false)) {
            // recountRaces comes first because incrementRaceAchievements reads the amount helper
            // it writes.
            recountRaces();
            unlockRaceAchievements();
            incrementRaceAchievements();
            updateRaceLeaderboards();
            // Removed only after all four steps; apply writes the change in the background.
            preferences.edit().remove("recount_races").apply();
        }
    }

    public void recountRaces() {
        ResultsStore database = new ResultsStore(this).open();
        // The T_RESULTS row count, cast to int, becomes the helper. A deletion lowers it just as
        // an addition raises it.
        database.updateParameter("PARAMETER_RACES_AMOUNT_HELPER", (int) database.numRows("T_RESULTS"));
        database.close();
    }

    public void unlockRaceAchievements() {
        ResultsStore database = new ResultsStore(this).open();
        // Each check must return exactly 1 to unlock. Only true is ever written here, so an
        // unlocked achievement stays unlocked even after its result is deleted.
        if (database.checkExistingResult() == 1) {
            database.updateAchievement("ACHIEVEMENT_RACES_1", true);
        }
        if (database.checkFirstPlace() == 1) {
            database.updateAchievement("ACHIEVEMENT_RACE_FIRST_PLACE", true);
        }
        if (database.checkLastPlace() == 1) {
            database.updateAchievement("ACHIEVEMENT_RACE_LAST_PLACE", true);
        }
        if (database.checkUnfinishedRace() == 1) {
            database.updateAchievement("ACHIEVEMENT_RACE_DNF", true);
        }
        database.close();
    }

    public void incrementRaceAchievements() {
        ResultsStore database = new ResultsStore(this).open();
        // The thresholds are cumulative: with 50 races both ACHIEVEMENT_RACES_10 and
        // ACHIEVEMENT_RACES_50 are set, and with 9 races none is.
        int races = database.getParameter("PARAMETER_RACES_AMOUNT_HELPER");
        if (races >= 10) {
            database.updateAchievement("ACHIEVEMENT_RACES_10", true);
        }
        if (races >= 50) {
            database.updateAchievement("ACHIEVEMENT_RACES_50", true);
        }
        if (races >= 100) {
            database.updateAchievement("ACHIEVEMENT_RACES_100", true);
        }
        database.close();
    }

    /** The all-time race totals of the stats screen, kept only while the boards are unlocked. */
    public void updateRaceLeaderboards() {
        ResultsStore database = new ResultsStore(this).open();
        // Unless PARAMETER_BOARDS holds 11 and checkHack passes, nothing is written and the stored
        // totals keep their last values.
        if (database.getParameter("PARAMETER_BOARDS") == 11 && database.checkHack()) {
            // Each total is taken over every sport ("%") and overwrites the previous value rather
            // than adding to it.
            database.updateParameter("PARAMETER_TOTAL_RACES", database.countRaces("result_id", "", "%"));
            database.updateDoubleParameter("PARAMETER_TOTAL_LENGTH_KM", database.countDoubleFromRaces("result_length_km", "", "%"));
            database.updateDoubleParameter("PARAMETER_TOTAL_LENGTH_M", database.countDoubleFromRaces("result_length_m", "", "%"));
            database.updateDoubleParameter("PARAMETER_TOTAL_TIME", database.countDoubleFromRaces("result_time", "", "%"));
            database.updateParameter("PARAMETER_TOTAL_RANK", database.getBestRank("", "%"));
            database.updateParameter("PARAMETER_TOTAL_RACERS", database.countFromRaces("result_amount", "", "%"));
            database.updateDoubleParameter("PARAMETER_TOTAL_PERCENTAGE", database.getBestPercentage("", "%"));
        }
        database.close();
    }

    public void recountSports() {
        ResultsStore database = new ResultsStore(this).open();
        // Works like recountRaces but for T_SPORTS. It must run before the two sport achievement
        // steps, which read this helper.
        database.updateParameter("PARAMETER_SPORTS_AMOUNT_HELPER", (int) database.numRows("T_SPORTS"));
        database.close();
    }

    public void unlockSportAchievements() {
        ResultsStore database = new ResultsStore(this).open();
        // One sport or more unlocks ACHIEVEMENT_SPORTS_1.
        if (database.getParameter("PARAMETER_SPORTS_AMOUNT_HELPER") >= 1) {
            database.updateAchievement("ACHIEVEMENT_SPORTS_1", true);
        }
        database.close();
    }

    public void incrementSportAchievements() {
        ResultsStore database = new ResultsStore(this).open();
        int sports = database.getParameter("PARAMETER_SPORTS_AMOUNT_HELPER");
        // With 3 sports only ACHIEVEMENT_SPORTS_3 is set; with 10 sports both are.
        if (sports >= 3) {
            database.updateAchievement("ACHIEVEMENT_SPORTS_3", true);
        }
        if (sports >= 10) {
            database.updateAchievement("ACHIEVEMENT_SPORTS_10", true);
        }
        database.close();
    }

    public void updateSportLeaderboards() {
        ResultsStore database = new ResultsStore(this).open();
        // Uses the same gate as updateRaceLeaderboards, and only the sports count is stored.
        if (database.getParameter("PARAMETER_BOARDS") == 11 && database.checkHack()) {
            database.updateParameter("PARAMETER_TOTAL_SPORTS", (int) database.numRows("T_SPORTS"));
        }
        database.close();
    }

    /** fragment_synchro's buttons (android:onClick). */
    public void onLoginClicked(View view) {
        // logged_in is set and the screen switches to its sign-out view only when an account came
        // back; otherwise driveBackupManager has already announced the error.
        if (driveBackupManager(GoogleSignIn.signIn(this)) != null) {
            getSharedPreferences("RaRe_preferences", MODE_MULTI_PROCESS).edit().putBoolean("logged_in", true).apply();
            if (mSynchroFragment != null) mSynchroFragment.viewSignOut(this);
        }
    }

    public void onLogoutClicked(View view) {
        // Signs out and clears logged_in without any check; the backup screen, if shown, switches
        // back to its sign-in view.
        GoogleSignIn.signOut(this);
        getSharedPreferences("RaRe_preferences", MODE_MULTI_PROCESS).edit().putBoolean("logged_in", false).apply();
        if (mSynchroFragment != null) mSynchroFragment.viewSignIn(this);
    }

    public void onBackupClicked(View view) {
        // Uses the last signed-in account. With none, the sign-in error is shown and nothing is
        // saved.
        DriveBackupManager manager = driveBackupManager(GoogleSignIn.getLastSignedInAccount(this));
        if (manager != null) manager.saveOrUpdateAppDataFile(false);
    }

    public void onRestoreClicked(View view) {
        // Follows the same account rule as backup, so restoreAppDataFile runs only when an account
        // exists.
        DriveBackupManager manager = driveBackupManager(GoogleSignIn.getLastSignedInAccount(this));
        if (manager != null) manager.restoreAppDataFile();
    }

    /** A DriveBackupManager signed in with account; without one, the sign-in error and null. */
    private DriveBackupManager driveBackupManager(GoogleSignInAccount account) {
        // Built before the null check because the error is announced through it.
        DriveBackupManager manager = new DriveBackupManager(this, true);
        if (account == null) {
            manager.announceError(null, "ERROR_SIGN_IN");
            return null;
        }
        manager.handleSignInResult(account);
        return manager;
    }
}
