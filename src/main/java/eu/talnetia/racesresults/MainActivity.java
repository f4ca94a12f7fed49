package eu.talnetia.racesresults;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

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
    public static boolean sIsDebug;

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
        toolbar.setOnClickListener(new FabToggleClickListener((FloatingActionButton) findViewById(R.id.fab)));

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        if (savedInstanceState == null) {
            openResultsAndMark();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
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
            fragment = new RaceResultsFragment();
        }
        mSynchroFragment = fragment instanceof SynchroFragment ? (SynchroFragment) fragment : null;
        navigationView.setCheckedItem(itemId);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public void openSportsAndMark() {
        open(R.id.nav_sports);
    }

    public void openResultsAndMark() {
        open(R.id.nav_results);
    }

    public void recountRaces() {
    }

    public void unlockRaceAchievements() {
    }

    public void incrementRaceAchievements() {
    }

    public void updateRaceLeaderboards() {
    }

    public void recountSports() {
    }

    public void unlockSportAchievements() {
    }

    public void incrementSportAchievements() {
    }

    public void updateSportLeaderboards() {
    }

    /** fragment_synchro's buttons (android:onClick). */
    public void onLoginClicked(View view) {
        if (driveBackupManager(GoogleSignIn.signIn(this)) != null) {
            getSharedPreferences("RaRe_preferences", MODE_MULTI_PROCESS).edit().putBoolean("logged_in", true).apply();
            if (mSynchroFragment != null) mSynchroFragment.viewSignOut(this);
        }
    }

    public void onLogoutClicked(View view) {
        GoogleSignIn.signOut(this);
        getSharedPreferences("RaRe_preferences", MODE_MULTI_PROCESS).edit().putBoolean("logged_in", false).apply();
        if (mSynchroFragment != null) mSynchroFragment.viewSignIn(this);
    }

    public void onBackupClicked(View view) {
        DriveBackupManager manager = driveBackupManager(GoogleSignIn.getLastSignedInAccount(this));
        if (manager != null) manager.saveOrUpdateAppDataFile(false);
    }

    public void onRestoreClicked(View view) {
        DriveBackupManager manager = driveBackupManager(GoogleSignIn.getLastSignedInAccount(this));
        if (manager != null) manager.restoreAppDataFile();
    }

    /** A DriveBackupManager signed in with account; without one, the sign-in error and null. */
    private DriveBackupManager driveBackupManager(GoogleSignInAccount account) {
        DriveBackupManager manager = new DriveBackupManager(this, true);
        if (account == null) {
            manager.announceError(null, "ERROR_SIGN_IN");
            return null;
        }
        manager.handleSignInResult(account);
        return manager;
    }
}
