/*
 * Shows totals for the user's results: number of sports and races, total length, total time, best
 * rank, racers and best percentage. Two filters, selectedSport and selectedYear, are passed to
 * each ResultsStore query in recountStats. They are chosen from two spinners held as action views
 * in the options menu: tapping a menu item fills its spinner and sets spinnerMode, so
 * onItemSelected knows which filter the choice belongs to. Collapsing a spinner restores its
 * filter's starting value and recounts. When a spinner would be empty, a dialog offers to open
 * another screen or reload this one.
 */
package eu.talnetia.racesresults.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import eu.talnetia.racesresults.MainActivity;
import eu.talnetia.racesresults.R;
import eu.talnetia.racesresults.database.ResultsStore;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class StatsFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Bound in onCreateView and written only by recountStats.
     */
    private TextView sportsNumberView, racesNumberView, lengthTitleView, lengthNumberView, timeNumberView, rankNumberView, racersNumberView, percentageNumberView;
    private LinearLayout percentageBody;

    private ResultsStore database;
    private Spinner sportSpinner, yearSpinner;
    private String selectedSport, selectedYear;
    /**
     * 0 until a menu spinner is opened, then 1 for the sport spinner or 2 for the year spinner;
     * onItemSelected changes no filter while it is 0.
     */
    private int spinnerMode;

    /**
     * With no sports, shows a dialog that cannot be dismissed by tapping outside it: yes asks
     * MainActivity to open the sports screen, no replaces this fragment with a new StatsFragment
     * on the back stack. Otherwise the spinner lists the sport names and the first name becomes
     * the current sport filter.
     */
    private void populateSportSpinner(){
        database.open();
        List<String> list = database.spinSports();
        database.close();
        if(list.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.no_sport);
            builder.setMessage(R.string.no_sport_alert);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((MainActivity) getActivity()).openSportsAndMark();
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    StatsFragment statsFragment = new StatsFragment();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, statsFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
            builder.show();
        }
        else {
            selectedSport = list.get(0);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.item_spinner, list) {

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // Passing null instead of convertView inflates each dropdown row anew, so a
                    // recycled row's background is never carried over.
                    View view = super.getDropDownView(position, null, parent);
                    if (position == -1)
                        view.setBackgroundColor(getResources().getColor(R.color.grey300));
                    else
                        view.setBackgroundResource(R.drawable.selector_spinner_bg);
                    return view;
                }
            };
            adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
            sportSpinner.setAdapter(adapter);
        }
    }

    /**
     * Same flow as populateSportSpinner, for the years returned by spinYears; with no years the
     * dialog offers to open the results screen.
     */
    private void populateYearSpinner() {
        database.open();
        List<String> list = database.spinYears();
        database.close();
        if(list.isEmpty()){
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.no_result);
            builder.setMessage(R.string.no_result_alert);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((MainActivity) getActivity()).openResultsAndMark();
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    StatsFragment statsFragment = new StatsFragment();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, statsFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
            builder.show();
        }
        else {
            selectedYear = list.get(0);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.item_spinner, list) {

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, null, parent);
                    if (position == -1)
                        view.setBackgroundColor(getResources().getColor(R.color.grey300));
                    else
                        view.setBackgroundResource(R.drawable.selector_spinner_bg);
                    return view;
                }
            };
            adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
            yearSpinner.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu, which creates both spinners.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_stats, menu);

        final MenuItem spinnerSportItem = menu.findItem(R.id.spinner_sport);
        final MenuItem spinnerDateItem = menu.findItem(R.id.spinner_date);
        // The spinners exist only once the menu is built, so populateSportSpinner and
        // populateYearSpinner depend on this method having run.
        sportSpinner = (Spinner) MenuItemCompat.getActionView(spinnerSportItem);
        sportSpinner.setOnItemSelectedListener(this);
        yearSpinner = (Spinner) MenuItemCompat.getActionView(spinnerDateItem);
        yearSpinner.setOnItemSelectedListener(this);

        // Opening one spinner collapses the other, so only one filter is edited at a time.
        // Example: with the year spinner open, opening the sport spinner collapses it, its
        // listener resets selectedYear to "" and the stats are recounted before a sport is picked.
        MenuItemCompat.setOnActionExpandListener(spinnerSportItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                spinnerDateItem.collapseActionView();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                selectedSport = "%";
                recountStats();
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(spinnerDateItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                spinnerSportItem.collapseActionView();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                selectedYear = "";
                recountStats();
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_stats, container, false);

        // Set title bar & hide tabs
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.navigation_drawer_stats));
        getActivity().findViewById(R.id.tab_layout).setVisibility(View.GONE);
        // Static flag shared through MainActivity, set false here since this screen hides the
        // floating button.
        MainActivity.sScreenHasFab = false;

        // Floating action button
        FloatingActionButton fab = getActivity().findViewById(R.id.fab);
        fab.hide();

        // Initialize database
        database = new ResultsStore(getContext());

        // Initialize variables
        selectedYear = "";
        // Starting filter values; the collapse listeners and onNothingSelected reset to these same
        // values.
        selectedSport = "%";
        // No spinner is open yet, so selection events change no filter.
        spinnerMode = 0;

        // Initialize find view by ID for output
        sportsNumberView = view.findViewById(R.id.stats_sports_number);
        racesNumberView = view.findViewById(R.id.stats_races_number);
        lengthTitleView = view.findViewById(R.id.stats_length_title);
        lengthNumberView = view.findViewById(R.id.stats_length_number);
        timeNumberView = view.findViewById(R.id.stats_time_number);
        rankNumberView = view.findViewById(R.id.stats_rank_number);
        racersNumberView = view.findViewById(R.id.stats_racers_number);
        percentageNumberView = view.findViewById(R.id.stats_percentage_number);
        percentageBody = view.findViewById(R.id.stats_percentage_body);

        // Must run after all the findViewById calls above, since recountStats writes to those
        // views.
        recountStats();

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
        database.open();
        // The spinner shows sport names, so checkSport maps the chosen name to the value stored as
        // the sport filter.
        if(spinnerMode == 1) {
            String sportName = parent.getItemAtPosition(position).toString();
            selectedSport = database.checkSport(sportName);
        }
        else if(spinnerMode == 2){
            selectedYear = parent.getItemAtPosition(position).toString();
        }
        database.close();
        // Recounts after every selection, in either mode.
        recountStats();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Clears both filters together, whichever spinner fired.
        selectedSport = "%";
        selectedYear = "";
        recountStats();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.spinner_sport:
                // The spinner is filled before spinnerMode changes; returning false does not mark
                // the tap as handled.
                populateSportSpinner();
                spinnerMode = 1;
                return false;
            case R.id.spinner_date:
                populateYearSpinner();
                spinnerMode = 2;
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Runs all queries in one open/close of the store with the current filters, then writes the
     * results to the views.
     */
    public void recountStats() {

        database.open();
        // A unit value of 0 shows the kilometre title and the result_length_km total; any other
        // value shows the miles title and the result_length_m total.
        int unit = database.getParameter("PARAMETER_UNIT");
        int sportsNum = database.countSports("result_id", selectedYear, selectedSport);
        int racesNum = database.countRaces("result_id", selectedYear, selectedSport);
        double lengthNumKm = database.countDoubleFromRaces("result_length_km", selectedYear, selectedSport);
        double lengthNumM = database.countDoubleFromRaces("result_length_m", selectedYear, selectedSport);
        double timeNum = database.countDoubleFromRaces("result_time", selectedYear, selectedSport);
        int rankNum = database.getBestRank(selectedYear, selectedSport);
        int racersNum = database.countFromRaces("result_amount", selectedYear, selectedSport);
        double percentageNum = database.getBestPercentage(selectedYear, selectedSport);
        database.close();

        sportsNumberView.setText(String.valueOf(sportsNum));
        racesNumberView.setText(String.valueOf(racesNum));
        // "##.##" prints at most two decimals and drops trailing zeros: 10.256 shows as "10.26",
        // 3.0 as "3".
        NumberFormat nf = new DecimalFormat("##.##");
        if (unit == 0){
            lengthTitleView.setText(R.string.stats_length_km);
            lengthNumberView.setText(nf.format(lengthNumKm));
        }
        else{
            lengthTitleView.setText(R.string.stats_length_mi);
            lengthNumberView.setText(nf.format(lengthNumM));
        }
        timeNumberView.setText(nf.format(timeNum));
        rankNumberView.setText(String.valueOf(rankNum));
        racersNumberView.setText(String.valueOf(racersNum));
        percentageNumberView.setText(nf.format(percentageNum));
        // Colours the best percentage in bands: non-zero below 50, 50 to below 70, and 70 to below
        // 100. Zero and 100 or more get a transparent background. Example: 65 gets the second
        // band's colour.
        if(percentageNum < 50.00f && percentageNum != 0.00f)
            percentageBody.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.PercentageColor0049));
        else if(percentageNum < 70.00f && percentageNum != 0.00f)
            percentageBody.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.PercentageColor5069));
        else if(percentageNum < 100.00f && percentageNum != 0.00f)
            percentageBody.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.PercentageColor70100));
        else
            percentageBody.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.TransparentBackground));
    }
}
