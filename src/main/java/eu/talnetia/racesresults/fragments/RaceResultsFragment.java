/*
 * Shows the stored race results as a list narrowed by three filters (the selected year tab, the
 * search text and a sport), and reloads the list from ResultsStore whenever one of them changes.
 * onCreateView resets the filters, hooks the activity's tab bar and builds one tab per year;
 * selecting a tab sets yearFilter and calls setMainRecyclerView. setMainRecyclerView calls
 * getData, which queries the store with the three filters and rebuilds the adapter. The options
 * menu adds a search view, which hides the tabs while it has focus, and a sport spinner, whose
 * expand and collapse switch sportMode. The button opens ResultsPopup with request code 10, and
 * onActivityResult reloads the list and rebuilds the tabs when the store's years differ.
 */
package eu.talnetia.racesresults.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import eu.talnetia.racesresults.MainActivity;
import eu.talnetia.racesresults.R;
import eu.talnetia.racesresults.adapters.RecyclerViewEmptySupport;
import eu.talnetia.racesresults.adapters.ResultsAdapter;
import eu.talnetia.racesresults.database.ResultsStore;
import eu.talnetia.racesresults.model.RaceResult;
import eu.talnetia.racesresults.popups.ResultsPopup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Fragment for main screen
 *
 */
public class RaceResultsFragment extends Fragment
        implements AdapterView.OnItemSelectedListener {

    /**
     * Replaced on every setMainRecyclerView call; onActivityResult calls notifyDataSetChanged on
     * it, so the list must have been loaded at least once before a popup returns.
     */
    private ResultsAdapter adapter;
    /**
     * Created in onCreateView; each use in this class opens it just before and closes it right
     * after.
     */
    private ResultsStore dbHelper;
    private TabLayout tabLayout;
    private Spinner sportSpinner;
    private RecyclerViewEmptySupport recyclerView;
    private View rootView;
    /**
     * The one list that getData clears and refills on every call, so every caller and every
     * adapter built here receives this same list object.
     */
    private List<RaceResult> results = new ArrayList<>();
    /**
     * Passed to fetchResults; restored from the saved state on recreation, unlike the other two
     * filters.
     */
    private String searchText;
    /**
     * Text of the selected year tab; set to empty while the search field has focus and in
     * onNothingSelected.
     */
    private String yearFilter;
    /**
     * "%" whenever no sport is chosen (on creation, on spinner collapse and in onNothingSelected);
     * otherwise the value from checkSport or the first sport name.
     */
    private String sportFilter;
    /**
     * Tab that was selected when the search field gained focus; onClose selects it again.
     */
    int lastTabPosition;
    // 0 = all sports, 1 = filter by the sport chosen in the spinner
    private int sportMode;
    /**
     * Stays null if the menu has no search item; the default branch of onOptionsItemSelected
     * dereferences it.
     */
    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;

    /**
     * Years exactly as the store returned them when the tabs were last built, before the current
     * year is added, so refreshYearsIfChanged can compare like with like.
     */
    List<String> years;
    /**
     * Years read again after a popup returns, compared against years.
     */
    List<String> freshYears;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this, onCreateOptionsMenu is never called and the search view and sport spinner
        // do not exist.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Kept in a field because the Snackbars in onActivityResult anchor to it.
        rootView = layoutInflater.inflate(R.layout.fragment_races_results, viewGroup, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.navigation_drawer_main));

        // The tab bar and the button belong to the activity and are shared with other screens;
        // this screen shows both, while the settings screen hides them.
        tabLayout = getActivity().findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.VISIBLE);

        // The filters are reset on every new view; only searchText can be restored from the bundle
        // further down.
        searchText = "";
        yearFilter = "";
        sportFilter = "%";
        sportMode = 0;
        MainActivity.sScreenHasFab = true;

        FloatingActionButton floatingActionButton = getActivity().findViewById(R.id.fab);
        floatingActionButton.setContentDescription(getString(R.string.add_result));
        floatingActionButton.show();
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the popup in add mode with the current sport filter, which is "%" when no
                // sport is chosen; request code 10 is the one onActivityResult handles.
                Intent intent = new Intent(getActivity(), ResultsPopup.class);
                intent.putExtra("dialogType", "Add");
                intent.putExtra("resultSport", sportFilter);
                startActivityForResult(intent, 10);
            }
        });

        // Must be registered before loadYearTabs. Adding the first tab selects it and fires
        // onTabSelected, which is what loads the list. The activity's tab bar outlives this view,
        // so the listener of an earlier view of this screen is dropped first.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        yearFilter = tab.getText().toString();
                        setMainRecyclerView();
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });

        recyclerView = rootView.findViewById(R.id.recycler_view_results);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The empty view from this layout is handed to the list so it has something to show when
        // getData finds no rows.
        recyclerView.setEmptyView(rootView.findViewById(R.id.empty_view));

        dbHelper = new ResultsStore(getContext());

        // Restores the search text saved by onSaveInstanceState, keeping "" when the key is
        // absent.
        if (bundle != null) {
            searchText = bundle.getString("searchText", searchText);
        }

        // Building the tabs triggers the first list load through the tab listener, so the store
        // and the list must be set up before this call.
        loadYearTabs();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The search item is handled by its own listeners, so nothing happens here for it; the
        // sport item fills the spinner and sets sportMode to 1 so that onItemSelected applies the
        // chosen sport. Both handled cases return false.
        switch (menuItem.getItemId()) {
            case R.id.action_search:
                break;
            case R.id.spinner_sport:
                loadSports();
                sportMode = 1;
                break;
            default:
                // Any other item reattaches the query listener before the default handling;
                // searchView must not be null here.
                searchView.setOnQueryTextListener(queryTextListener);
                return super.onOptionsItemSelected(menuItem);
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_races, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem actionSpinnerSport = menu.findItem(R.id.spinner_sport);
        // The spinner is the action view of the sport item, and this fragment receives its
        // selection callbacks.
        sportSpinner = (Spinner) MenuItemCompat.getActionView(actionSpinnerSport);
        sportSpinner.setOnItemSelectedListener(this);

        SearchManager searchManager = (SearchManager)
                getActivity()
                        .getSystemService(Context.SEARCH_SERVICE);

        // When the search item is missing, searchView stays null and all of the search setup below
        // is skipped.
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }

        if (searchView != null) {
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(
                            getActivity().getComponentName()));

            queryTextListener = new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {

                    // Every change of text, including clearing it, re-queries the store;
                    // submitting only logs the query.
                    searchText = newText;
                    Log.i("onQueryTextChange", searchText);
                    setMainRecyclerView();

                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {

                    Log.i("onQueryTextSubmit", query);
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Focusing the search field does not change the selected tab, so select()
                    // usually only fires onTabReselected, which does nothing; that is why the year
                    // filter and the reload are done here directly. Returning false keeps the
                    // SearchView's default close behaviour.
                    tabLayout.getTabAt(lastTabPosition).select();
                    yearFilter = tabLayout.getTabAt(lastTabPosition).getText().toString();
                    tabLayout.setVisibility(View.VISIBLE);
                    setMainRecyclerView();
                    return false;
                }
            });

            searchView.setOnQueryTextFocusChangeListener(
                    (view, hasFocus) -> onSearchFocusChanged(view, hasFocus));
        }

        // Returning true from both callbacks lets the sport action expand and collapse; a collapse
        // drops the sport filter back to all sports and reloads.
        MenuItemCompat.setOnActionExpandListener(actionSpinnerSport, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                setMainRecyclerView();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                sportFilter = "%";
                sportMode = 0;
                setMainRecyclerView();
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the popup launched from the button uses request code 10; inside it, 11 means added,
        // 12 updated, 13 deleted and 14 asks for the sports screen.
        if (requestCode == 10) {
            if (resultCode == 11) {
                // The first getData call refills the shared results list and clear() empties it
                // again, then the second call refills it; notifyDataSetChanged then tells the
                // current adapter to redraw.
                getData().clear();
                getData();
                adapter.notifyDataSetChanged();

                // After an add, MainActivity recounts races and runs all four achievement and
                // leaderboard calls; after an update it skips the increment, and after a delete it
                // only recounts.
                Snackbar.make(
                        rootView,
                        R.string.added_result,
                        Snackbar.LENGTH_LONG
                ).show();

                ((MainActivity) getActivity()).recountRaces();
                ((MainActivity) getActivity()).unlockRaceAchievements();
                ((MainActivity) getActivity()).incrementRaceAchievements();
                ((MainActivity) getActivity()).updateRaceLeaderboards();
            } else if (resultCode == 12) {
                getData().clear();
                getData();
                adapter.notifyDataSetChanged();
                Snackbar.make(
                        rootView,
                        R.string.updated_result,
                        Snackbar.LENGTH_LONG
                ).show();

                ((MainActivity) getActivity()).recountRaces();
                ((MainActivity) getActivity()).unlockRaceAchievements();
                ((MainActivity) getActivity()).updateRaceLeaderboards();

            } else if (resultCode == 13) {
                getData().clear();
                getData();
                adapter.notifyDataSetChanged();
                Snackbar snackbar = Snackbar.make(
                        rootView,
                        R.string.deleted_result,
                        Snackbar.LENGTH_LONG
                );
                snackbar.setAction("Action", null);
                snackbar.show();

                ((MainActivity) getActivity()).recountRaces();
            } else if (resultCode == 14) {
                ((MainActivity) getActivity()).openSportsAndMark();
            }

            // if years populated on Fragment changed refresh View
            refreshYearsIfChanged();
        }
    }

    /**
     * In mode 1 the chosen name is passed to checkSport and the returned value becomes the sport
     * filter; in mode 0 the filter is kept, but the store is still opened and the list still
     * reloaded.
     */
    @Override
    public void onItemSelected(
            AdapterView<?> parent, View view, int position, long id) {

        dbHelper.open();

        if (sportMode == 1) {
            String sportName = parent.getItemAtPosition(position).toString();
            sportFilter = dbHelper.checkSport(sportName);
        }

        dbHelper.close();

        setMainRecyclerView();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Drops both the sport and the year filter, then reloads.
        sportFilter = "%";
        yearFilter = "";
        setMainRecyclerView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the search text survives recreation, because onCreateView resets the other filters.
        outState.putString("searchText", searchText);
    }

    /**
     * Gaining focus remembers the selected tab, hides the tab bar and clears the year filter
     * before reloading; losing focus does nothing, and onClose restores the tabs.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            yearFilter = "";
            lastTabPosition = tabLayout.getSelectedTabPosition();
            tabLayout.setVisibility(View.GONE);
            setMainRecyclerView();
        }
    }

    /**
     * Fills the sport spinner from the store. With no sports, it shows a dialog that cannot be
     * dismissed by cancelling: "yes" opens the sports screen, and "no" replaces this screen with a
     * new instance of it and puts the change on the back stack.
     */
    private void loadSports() {
        dbHelper.open();

        List<String> sportsList = dbHelper.spinSports();
        dbHelper.close();

        if (sportsList.isEmpty()) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.no_sport);
            builder.setMessage(R.string.no_sport_alert);
            builder.setCancelable(false);

            builder.setPositiveButton(
                    android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity) getActivity())
                                    .openSportsAndMark();
                        }
                    });

            builder.setNegativeButton(
                    android.R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            RaceResultsFragment fragment = new RaceResultsFragment();
                            FragmentTransaction fragmentTransaction =
                                    getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.fragment_container, fragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    });
            builder.show();
        } else {
            // The first sport name becomes the filter straight away, without going through
            // checkSport as onItemSelected does.
            sportFilter = sportsList.get(0);

            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(
                            getContext(),
                            R.layout.item_spinner,
                            sportsList) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            // Passing null instead of convertView builds a new row view for every
                            // dropdown position.
                            View view = super.getDropDownView(position, null, parent);
                            if (position == -1) {
                                view.setBackgroundColor(getResources().getColor(R.color.grey300));
                            } else {
                                view.setBackgroundResource(R.drawable.selector_spinner_bg);
                            }
                            return view;
                        }
                    };

            adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
            sportSpinner.setAdapter(adapter);
        }
    }

    /**
     * Rebuilds the year tabs. An empty store gives a single tab for the current year and leaves
     * yearFilter for the tab listener to set; otherwise the current year is added if missing, the
     * years are sorted newest first and one tab is added per year.
     */
    private void loadYearTabs() {
        dbHelper.open();
        years = dbHelper.spinYears();
        dbHelper.close();

        String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

        // A copy, so adding the current year does not change years, which refreshYearsIfChanged
        // compares with the store's list.
        List<String> yearsList = new ArrayList(years);

        if (yearsList.isEmpty()) {
            tabLayout.removeAllTabs();
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(currentYear);
            tabLayout.addTab(tab);
        } else {
            if (!yearsList.contains(currentYear)) {
                yearsList.add(currentYear);
            }

            // Sorted as strings in reverse, which matches numeric order only while all years have
            // the same number of digits.
            Collections.sort(yearsList, Collections.reverseOrder());
            yearFilter = yearsList.get(0);
            // Removing every tab and adding the first new one selects it, which fires
            // onTabSelected and reloads the list with that year.
            tabLayout.removeAllTabs();

            for (int i = 0, l = yearsList.size(); i < l; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(yearsList.get(i));
                tabLayout.addTab(tab);
            }
        }
    }

    /**
     * Rebuilds the tabs when the fresh list is non-empty and differs from the stored one, so a
     * year that is new gains its tab. List.equals also counts a change of order.
     */
    private void refreshYearsIfChanged() {
        dbHelper.open();
        freshYears = dbHelper.spinYears();
        dbHelper.close();

        // When the store returns no years, the tabs are left as they are, even if years held
        // entries before.
        if (freshYears != null && !freshYears.isEmpty()) {
            if (years != null) {
                if (!freshYears.equals(years)) {
                    loadYearTabs();
                }
            }
        }
    }

    /**
     * Opens the store, asks fetchResults for a cursor over the three filters and closes the store,
     * then turns each cursor row into a RaceResult with every column read as a string. A null
     * cursor leaves the shared list empty, and the cursor is closed after the last row.
     */
    public List<RaceResult> getData() {
        results.clear();

        int resultId;
        int resultDate;
        int resultNote;
        int resultLocation;
        int resultSport;
        int resultLengthKm;
        int resultLengthM;
        int resultTime;
        int resultTimeHours;
        int resultTimeMinutes;
        int resultTimeSeconds;
        int resultPosition;
        int resultAmount;
        int resultPercentage;
        int resultUnfinished;
        int resultNoteMore;
        int resultURL;
        int resultCategoryPosition;
        int resultCategoryAmount;

        dbHelper.open();
        Cursor cursor = dbHelper.fetchResults(searchText, yearFilter, sportFilter);
        int unit = dbHelper.getParameter("PARAMETER_UNIT");
        int addCategoryRank = dbHelper.getParameter("PARAMETER_ADD_CATEGORY_RANK");
        int addNote = dbHelper.getParameter("PARAMETER_ADD_NOTE");
        int addUrl = dbHelper.getParameter("PARAMETER_ADD_URL");
        dbHelper.close();

        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Column indexes are looked up by name for each row; every name listed here must
                // be a column of the query result.
                resultId = cursor.getColumnIndex("result_id");
                resultDate = cursor.getColumnIndex("result_date");
                resultNote = cursor.getColumnIndex("result_note");
                resultLocation = cursor.getColumnIndex("result_location");
                resultSport = cursor.getColumnIndex("result_sport");
                resultLengthKm = cursor.getColumnIndex("result_length_km");
                resultLengthM = cursor.getColumnIndex("result_length_m");
                resultTime = cursor.getColumnIndex("result_time");
                resultTimeHours = cursor.getColumnIndex("result_time_hours");
                resultTimeMinutes = cursor.getColumnIndex("result_time_minutes");
                resultTimeSeconds = cursor.getColumnIndex("result_time_seconds");
                resultPosition = cursor.getColumnIndex("result_position");
                resultAmount = cursor.getColumnIndex("result_amount");
                resultPercentage = cursor.getColumnIndex("result_percentage");
                resultNoteMore = cursor.getColumnIndex("result_note_more");
                resultURL = cursor.getColumnIndex("result_url");
                resultUnfinished = cursor.getColumnIndex("result_unfinished");
                resultCategoryPosition = cursor.getColumnIndex("result_category_position");
                resultCategoryAmount = cursor.getColumnIndex("result_category_amount");

                String resultDBId = cursor.getString(resultId);
                String resultDBDate = cursor.getString(resultDate);
                String resultDBNote = cursor.getString(resultNote);
                String resultDBLocation = cursor.getString(resultLocation);
                String resultDBSport = cursor.getString(resultSport);
                String resultDBLengthKm = cursor.getString(resultLengthKm);
                String resultDBLengthM = cursor.getString(resultLengthM);
                String resultDBTime = cursor.getString(resultTime);
                String resultDBTimeHours = cursor.getString(resultTimeHours);
                String resultDBTimeMinutes = cursor.getString(resultTimeMinutes);
                String resultDBTimeSeconds = cursor.getString(resultTimeSeconds);
                String resultDBPosition = cursor.getString(resultPosition);
                String resultDBAmount = cursor.getString(resultAmount);
                String resultDBPercentage = cursor.getString(resultPercentage);
                String resultDBNoteMore = cursor.getString(resultNoteMore);
                String resultDBURL = cursor.getString(resultURL);
                String resultDBCategoryPosition = cursor.getString(resultCategoryPosition);
                String resultDBCategoryAmount = cursor.getString(resultCategoryAmount);
                String resultDBUnfinished = cursor.getString(resultUnfinished);

                // Create Result
                RaceResult result = new RaceResult();
                result.setResultId(resultDBId);
                result.setResultDate(resultDBDate);
                result.setResultNote(resultDBNote);
                result.setResultLocation(resultDBLocation);
                result.setResultSport(resultDBSport);
                result.setResultLengthKm(resultDBLengthKm);
                result.setResultLengthM(resultDBLengthM);
                result.setResultTime(resultDBTime);
                result.setResultTimeHours(resultDBTimeHours);
                result.setResultTimeMinutes(resultDBTimeMinutes);
                result.setResultTimeSeconds(resultDBTimeSeconds);
                result.setResultPosition(resultDBPosition);
                result.setResultAmount(resultDBAmount);
                result.setResultPercentage(resultDBPercentage);
                result.setResultNoteMore(resultDBNoteMore);
                result.setResultUrl(resultDBURL);
                result.setResultUnfinished(resultDBUnfinished);
                result.setResultCategoryPosition(resultDBCategoryPosition);
                result.setResultCategoryAmount(resultDBCategoryAmount);

                // add Result to results list
                results.add(result);
            }
            cursor.close();
        }
        return results;
    }

    /**
     * Every filter change comes through here: it replaces the layout manager and builds a new
     * ResultsAdapter over freshly loaded data, passing this fragment to it.
     */
    public void setMainRecyclerView() {
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ResultsAdapter(getData(), getActivity(), this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
