/*
 * Shows the backup screen. onCreateView reads backup flags, developer and board parameters, the
 * existing-result count and the last backup times from ResultsStore, and the logged-in flag from
 * shared preferences, then sets every widget from those values. Checkbox and unlock-button
 * listeners write parameters back, opening and closing the store around each access. viewSignIn
 * and viewSignOut swap the login and logout buttons and enable or disable the drive actions. The
 * reload methods refresh the last-backup labels. Every method that touches views depends on
 * onCreateView having assigned the view fields first.
 */
package eu.talnetia.racesresults.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import eu.talnetia.racesresults.MainActivity;
import eu.talnetia.racesresults.R;
import eu.talnetia.racesresults.database.ResultsStore;

public class SynchroFragment extends Fragment {

    private Button loginButton;
    private Button logoutButton;
    private Button backupButton;
    private Button restoreButton;
    private LinearLayout localBackupLayout;
    private View backupLine;
    /**
     * Store handle shared by all methods; it is opened and closed around each use rather than held
     * open, so any new read or write must pair open() with close().
     */
    private ResultsStore storage;
    private CheckBox localBackupCheckBox;
    private CheckBox driveBackupCheckBox;
    private View hackLine;
    private LinearLayout hackSection;
    /**
     * Login state from shared preferences; onCreateView uses it to choose between viewSignOut and
     * viewSignIn.
     */
    boolean loggedIn;
    private SharedPreferences preferences;
    /**
     * Raw PARAMETER_DEVELOPER value. Only 36 unlocks the local backup section and the clear-folder
     * menu item. It stays 0 until onCreateView loads it.
     */
    int developerMode;
    TextView lastLocalBackupLabel;
    TextView lastDriveBackupLabel;
    private View rootView;
    /**
     * Result of checkExistingResult. Zero disables both auto-backup checkboxes and makes their
     * listeners store 0.
     */
    int existingResultCount;

    /**
     * Each click stores 1 only when the box is now checked and results exist, and 0 otherwise, so
     * the flag never turns on while there are zero results.
     */
    void setupLocalBackupListener() {

        localBackupCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (localBackupCheckBox.isChecked() && existingResultCount != 0) {
                    storage.open();
                    storage.updateParameter("PARAMETER_LOCAL_BACKUP", 1);
                } else {
                    storage.open();
                    storage.updateParameter("PARAMETER_LOCAL_BACKUP", 0);
                }
                storage.close();
            }
        });
    }

    /**
     * Same rule as the local listener, applied to PARAMETER_DRIVE_BACKUP. This box is also enabled
     * only in the signed-in view.
     */
    void setupDriveBackupListener() {

        driveBackupCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (driveBackupCheckBox.isChecked() && existingResultCount != 0) {
                    storage.open();
                    storage.updateParameter("PARAMETER_DRIVE_BACKUP", 1);
                } else {
                    storage.open();
                    storage.updateParameter("PARAMETER_DRIVE_BACKUP", 0);
                }
                storage.close();
            }
        });
    }

    /**
     * Hides the local backup row and its divider. unlockDeveloperSettings reverses this.
     */
    public void lockDeveloperSettings() {
        localBackupLayout.setVisibility(View.GONE);
        backupLine.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_export, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem itemClear = menu.findItem(R.id.clear_uri);
        MenuItem itemFolder = menu.findItem(R.id.open_folder);

        // The clear-folder item shows only on API level 30 (R) or later with developer value 36.
        // The open_folder item is hidden in every case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && developerMode == 36) {
            itemClear.setVisible(true);
        } else {
            itemClear.setVisible(false);
        }
        itemFolder.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_synchro, container, false);

        // Set title bar
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(getString(R.string.navigation_drawer_backup));

        // The activity's tab bar and floating button are hidden on this screen, and sScreenHasFab
        // is cleared to match.
        TabLayout tabLayout = getActivity().findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.GONE);

        MainActivity.sScreenHasFab = false;
        FloatingActionButton fab = getActivity().findViewById(R.id.fab);
        fab.hide();

        // All stored values are read in one open/close session before any view is configured.
        storage = new ResultsStore(getContext());
        storage.open();
        int localBackupParameter = storage.getParameter("PARAMETER_LOCAL_BACKUP");
        int driveBackupParameter = storage.getParameter("PARAMETER_DRIVE_BACKUP");
        developerMode = storage.getParameter("PARAMETER_DEVELOPER");
        int boardsUnlocked = storage.getParameter("PARAMETER_BOARDS");
        existingResultCount = storage.checkExistingResult();
        String localBackupStatus = storage.getStringParameter("PARAMETER_LOCAL_BACKUP_TIME");
        String driveBackupStatus = storage.getStringParameter("PARAMETER_DRIVE_BACKUP_TIME");
        storage.close();

        // A missing logged_in key counts as signed out.
        preferences = getActivity().getSharedPreferences("RaRe_preferences", Context.MODE_MULTI_PROCESS);
        loggedIn = preferences.getBoolean("logged_in", false);

        loginButton = rootView.findViewById(R.id.button_manage_login);
        logoutButton = rootView.findViewById(R.id.button_manage_logout);
        backupButton = rootView.findViewById(R.id.button_manage_backup);
        restoreButton = rootView.findViewById(R.id.button_manage_restore);
        localBackupLayout = rootView.findViewById(R.id.manage_backup_locally_layout);
        backupLine = rootView.findViewById(R.id.manage_backup_line);
        localBackupCheckBox = rootView.findViewById(R.id.backup_auto_local);
        driveBackupCheckBox = rootView.findViewById(R.id.backup_auto_drive);
        Button hackButton = rootView.findViewById(R.id.manage_hack_button);
        hackLine = rootView.findViewById(R.id.hack_line);
        hackSection = rootView.findViewById(R.id.hack_section);
        lastLocalBackupLabel = rootView.findViewById(R.id.last_local_backup_label);
        lastDriveBackupLabel = rootView.findViewById(R.id.last_drive_backup_label);

        if (localBackupParameter == 1) {
            localBackupCheckBox.setChecked(true);
        } else {
            localBackupCheckBox.setChecked(false);
        }
        if (driveBackupParameter == 1) {
            driveBackupCheckBox.setChecked(true);
        } else {
            driveBackupCheckBox.setChecked(false);
        }
        if (developerMode == 36) {
            unlockDeveloperSettings();
        } else {
            lockDeveloperSettings();
        }
        // This runs before the empty-results block below, so that block can still disable the
        // drive checkbox that viewSignOut enables.
        if (loggedIn) {
            viewSignOut(getContext());
        } else {
            viewSignIn(getContext());
        }
        // Once PARAMETER_BOARDS holds 11, which the unlock button stores, the unlock section and
        // its divider stay hidden.
        if (boardsUnlocked == 11) {
            hackLine.setVisibility(View.GONE);
            hackSection.setVisibility(View.GONE);
        } else {
            hackLine.setVisibility(View.VISIBLE);
            hackSection.setVisibility(View.VISIBLE);
        }

        // An empty stored time hides the label. Otherwise the label shows the last-backup string
        // followed by the time, all in parentheses.
        if (!localBackupStatus.isEmpty()) {
            lastLocalBackupLabel.setVisibility(View.VISIBLE);
            lastLocalBackupLabel.setText("(" + getString(R.string.last_backup_label) + " " + localBackupStatus + ")");
        } else lastLocalBackupLabel.setVisibility(View.GONE);
        if (!driveBackupStatus.isEmpty()) {
            lastDriveBackupLabel.setVisibility(View.VISIBLE);
            lastDriveBackupLabel.setText("(" + getString(R.string.last_backup_label) + " " + driveBackupStatus + ")");
        } else lastDriveBackupLabel.setVisibility(View.GONE);

        // If checkHack succeeds, this stores 11 in PARAMETER_BOARDS so the section stays hidden on
        // later visits. A failed check only shows a message and changes nothing.
        hackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                storage.open();
                if (storage.checkHack()) {
                    storage.updateParameter("PARAMETER_BOARDS", 11);
                    hackLine.setVisibility(View.GONE);
                    hackSection.setVisibility(View.GONE);
                    Snackbar.make(rootView, R.string.unlocked_leaderboards, Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(rootView, R.string.unlocked_not_leaderboards, Snackbar.LENGTH_LONG).show();
                }
                storage.close();
            }
        });

        // Listeners are attached before the block below. setChecked does not fire click listeners,
        // so the unchecking there leaves the stored flags as they were.
        setupLocalBackupListener();
        setupDriveBackupListener();

        // With no results, both boxes are forced off and disabled, which overrides the stored
        // flags and the sign-in state.
        if (existingResultCount == 0) {
            localBackupCheckBox.setChecked(false);
            localBackupCheckBox.setEnabled(false);
            driveBackupCheckBox.setChecked(false);
            driveBackupCheckBox.setEnabled(false);
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Resets the stored backup folder URI to an empty string and confirms with a toast. This
        // branch returns false; other items go to the superclass.
        if (id == R.id.clear_uri) {
            storage.open();
            storage.updateStringParameter("PARAMETER_URI_BACKUP", "");
            storage.close();
            Toast.makeText(getActivity().getBaseContext(),
                    R.string.restored_folder,
                    Toast.LENGTH_SHORT).show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return false;
    }

    /**
     * Rereads the drive backup time and sets only the label text. Visibility is left as is, so a
     * label hidden in onCreateView for an empty time stays hidden.
     */
    @SuppressLint("SetTextI18n")
    public void reloadDriveBackupTime() {
        storage.open();
        String driveBackupStatus = storage.getStringParameter("PARAMETER_DRIVE_BACKUP_TIME");
        storage.close();
        lastDriveBackupLabel.setText("(" + getString(R.string.last_backup_label) + " " + driveBackupStatus + ")");
    }

    /**
     * Local counterpart of reloadDriveBackupTime, with the same visibility behaviour.
     */
    @SuppressLint("SetTextI18n")
    public void reloadLocalBackupTime() {
        storage.open();
        String localBackupStatus = storage.getStringParameter("PARAMETER_LOCAL_BACKUP_TIME");
        storage.close();
        lastLocalBackupLabel.setText("(" + getString(R.string.last_backup_label) + " " + localBackupStatus + ")");
    }
    /**
     * Shows the local backup row and divider that lockDeveloperSettings hides.
     */
    public void unlockDeveloperSettings() {
        localBackupLayout.setVisibility(View.VISIBLE);
        backupLine.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only when the given context is the same object as this fragment's context; otherwise it
     * does nothing. It shows the login button, disables backup, restore and the drive checkbox,
     * and gives both buttons the disabled background.
     */
    public void viewSignIn(Context context) {
        if (context == getContext()) {
            loginButton.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.GONE);
            backupButton.setEnabled(false);
            restoreButton.setEnabled(false);
            backupButton.setBackgroundResource(R.drawable.button_bg_disabled);
            restoreButton.setBackgroundResource(R.drawable.button_bg_disabled);
            driveBackupCheckBox.setEnabled(false);
        }
        }

    /**
     * Mirror of viewSignIn with the same context check. It shows logout, enables backup, restore
     * and the drive checkbox, and restores the selector background.
     */
    public void viewSignOut(Context context) {
        if (context == getContext()) {
            loginButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
            backupButton.setEnabled(true);
            restoreButton.setEnabled(true);
            backupButton.setBackgroundResource(R.drawable.selector_button);
            restoreButton.setBackgroundResource(R.drawable.selector_button);
            driveBackupCheckBox.setEnabled(true);
        }
    }
}
