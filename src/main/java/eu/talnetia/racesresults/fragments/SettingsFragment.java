/*
 * Settings screen that shows six stored parameters as a pair of unit radio buttons and five
 * checkboxes, and hides the activity's tab bar and button. onCreateView reads each parameter once
 * from ResultsStore to set the initial states, and each click writes the new state back at once.
 * The click listeners are registered before the initial setChecked calls; setChecked does not fire
 * click listeners, so setting up the screen writes nothing back.
 */
package eu.talnetia.racesresults.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import eu.talnetia.racesresults.MainActivity;
import eu.talnetia.racesresults.R;
import eu.talnetia.racesresults.database.ResultsStore;

/**
 * Fragment for settings screen
 *
 */
public class SettingsFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SettingsFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View rootView = layoutInflater.inflate(R.layout.fragment_settings, viewGroup, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.navigation_drawer_settings));

        TabLayout tabLayout = getActivity().findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.GONE);
        // Cleared here, while the results screen sets it to true.
        MainActivity.sScreenHasFab = false;

        FloatingActionButton floatingActionButton = getActivity().findViewById(R.id.fab);
        floatingActionButton.hide();

        // One store instance is captured by all the click listeners below, and each write opens it
        // just before and closes it right after.
        ResultsStore dbHelper = new ResultsStore(getContext());

        dbHelper.open();
        int unit = dbHelper.getParameter("PARAMETER_UNIT");
        int addLocation = dbHelper.getParameter("PARAMETER_ADD_LOCATION");
        int setDnf = dbHelper.getParameter("PARAMETER_SET_DNF");
        int addCategoryRank = dbHelper.getParameter("PARAMETER_ADD_CATEGORY_RANK");
        int addNote = dbHelper.getParameter("PARAMETER_ADD_NOTE");
        int addUrl = dbHelper.getParameter("PARAMETER_ADD_URL");
        dbHelper.close();

        RadioButton first = rootView.findViewById(R.id.unit_first);
        RadioButton second = rootView.findViewById(R.id.unit_second);
        CheckBox addLocationCheckBox = rootView.findViewById(R.id.manage_location_checkbox);
        CheckBox categoryRankCheckBox = rootView.findViewById(R.id.manage_category_rank_checkbox);
        CheckBox noteCheckBox = rootView.findViewById(R.id.manage_note_checkbox);
        CheckBox urlCheckBox = rootView.findViewById(R.id.manage_url_checkbox);
        CheckBox setDnfCheckBox = rootView.findViewById(R.id.manage_dnf_checkbox);

        // A radio button writes only when it ends up checked: the first stores unit 0 and the
        // second stores 1.
        first.setOnClickListener(v -> {
            // Is the view now checked?
            boolean checked = first.isChecked();

            if (checked) {
                dbHelper.open();
                dbHelper.updateParameter("PARAMETER_UNIT", 0);
                dbHelper.close();
            }
        });

        second.setOnClickListener(v -> {
            // Is the view now checked?
            boolean checked = second.isChecked();

            if (checked) {
                dbHelper.open();
                dbHelper.updateParameter("PARAMETER_UNIT", 1);
                dbHelper.close();
            }
        });

        // Each checkbox stores 1 when it is checked after the click and 0 when it is not.
        addLocationCheckBox.setOnClickListener(v -> {
            // Is the view now checked?
            boolean addLocationChecked = addLocationCheckBox.isChecked();
            dbHelper.open();
            dbHelper.updateParameter(
                    "PARAMETER_ADD_LOCATION",
                    addLocationChecked ? 1 : 0);
            dbHelper.close();
        });

        categoryRankCheckBox.setOnClickListener(v -> {
            // Is the view now checked?
            boolean categoryRankChecked = categoryRankCheckBox.isChecked();
            dbHelper.open();
            dbHelper.updateParameter(
                    "PARAMETER_ADD_CATEGORY_RANK",
                    categoryRankChecked ? 1 : 0);
            dbHelper.close();
        });

        noteCheckBox.setOnClickListener(v -> {
            // Is the view now checked?
            boolean noteChecked = noteCheckBox.isChecked();
            dbHelper.open();
            dbHelper.updateParameter(
                    "PARAMETER_ADD_NOTE",
                    noteChecked ? 1 : 0);
            dbHelper.close();
        });

        urlCheckBox.setOnClickListener(v -> {
            // Is the view now checked?
            boolean urlChecked = urlCheckBox.isChecked();
            dbHelper.open();
            dbHelper.updateParameter(
                    "PARAMETER_ADD_URL",
                    urlChecked ? 1 : 0);
            dbHelper.close();
        });

        setDnfCheckBox.setOnClickListener(v -> {
            // Is the view now checked?
            boolean checked = setDnfCheckBox.isChecked();
            dbHelper.open();
            dbHelper.updateParameter(
                    "PARAMETER_SET_DNF",
                    checked ? 1 : 0);
            dbHelper.close();
        });

        // Any stored unit other than 0 checks the second button; for example, a value of 2 shows
        // the second unit selected.
        if (unit == 0) {
            first.setChecked(true);
            second.setChecked(false);
        } else {
            first.setChecked(false);
            second.setChecked(true);
        }

        // Only a stored value of exactly 1 shows a box as checked; 0 or any other value leaves it
        // unchecked.
        if (addLocation == 1) {
            addLocationCheckBox.setChecked(true);
        } else {
            addLocationCheckBox.setChecked(false);
        }

        if (setDnf == 1) {
            setDnfCheckBox.setChecked(true);
        } else {
            setDnfCheckBox.setChecked(false);
        }

        if (addCategoryRank == 1) {
            categoryRankCheckBox.setChecked(true);
        } else {
            categoryRankCheckBox.setChecked(false);
        }

        if (addNote == 1) {
            noteCheckBox.setChecked(true);
        } else {
            noteCheckBox.setChecked(false);
        }

        if (addUrl == 1) {
            urlCheckBox.setChecked(true);
        } else {
            urlCheckBox.setChecked(false);
        }

        return rootView;
    }


    /**
     * Only calls super; the controls are not re-read from the store when the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
