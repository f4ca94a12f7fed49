/*
 * Shows the user's sports in a drag-reorderable list, reading rows from ResultsStore and ordering
 * them by a JSON array of sport ids kept in SharedPreferences under "sport_positions_id". The
 * floating button and a tap on a row both open SportsPopup with request code 20, and
 * onActivityResult reloads the ordered list and updates MainActivity's counts and achievements.
 * When a drag ends, the new order is written both to each sport's database position and to that
 * preference, so every later sortedSports call follows it. onCreateView must run first, since it
 * creates the preferences, store, adapter and touch helper that the other methods use.
 */
package eu.talnetia.racesresults.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.talnetia.racesresults.MainActivity;
import eu.talnetia.racesresults.R;
import eu.talnetia.racesresults.adapters.RecyclerViewEmptySupport;
import eu.talnetia.racesresults.adapters.SportsAdapter;
import eu.talnetia.racesresults.helpers.recyclerview.dragdrop.callback.ItemTouchHelperCallback;
import eu.talnetia.racesresults.helpers.recyclerview.dragdrop.listener.DragListener;
import eu.talnetia.racesresults.helpers.recyclerview.dragdrop.listener.DragStartListener;
import eu.talnetia.racesresults.database.ResultsStore;
import eu.talnetia.racesresults.model.Sport;
import eu.talnetia.racesresults.popups.SportsPopup;

import java.util.ArrayList;
import java.util.List;

public class SportsFragment extends Fragment implements DragListener, DragStartListener {

    private View rootView;
    private RecyclerViewEmptySupport recyclerView;
    private SportsAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private ResultsStore sportsDatabase;
    /**
     * Refilled in place by getData on every call, so each caller gets this same list object and
     * sortedSports removes entries from it while ordering.
     */
    private List<Sport> sports = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes from the sports popup: 21 added, 22 updated, 23 deleted
        if (requestCode == 20) {
                // Added: the reloaded list is shown, achievements are unlocked and incremented,
                // and control then falls through to the leaderboard update below.
                if (resultCode == 21) {
                    adapter.updateData(sortedSports());
                    Snackbar.make(rootView, R.string.added_sport, Snackbar.LENGTH_LONG).show();
                    ((MainActivity) getActivity()).recountSports();
                    ((MainActivity) getActivity()).unlockSportAchievements();
                    ((MainActivity) getActivity()).incrementSportAchievements();
                } else if (resultCode == 22) {
                    // Updated: same as added, but without incrementing achievements.
                    adapter.updateData(sortedSports());
                    Snackbar.make(rootView, R.string.updated_sport, Snackbar.LENGTH_LONG).show();
                    ((MainActivity) getActivity()).recountSports();
                    ((MainActivity) getActivity()).unlockSportAchievements();
                } else {
                    // Deleted (23) and any other result code, such as a cancelled popup, end in
                    // the return below, so only 21 and 22 reach updateSportLeaderboards; unknown
                    // codes change nothing.
                    if (resultCode == 23) {
                        adapter.updateData(sortedSports());
                        Snackbar snackbar = Snackbar.make(rootView, R.string.deleted_sport, Snackbar.LENGTH_LONG);
                        snackbar.setAction("Action", null);
                        snackbar.show();
                        ((MainActivity) getActivity()).recountSports();
                    }
                    return;
                }
            ((MainActivity) getActivity()).updateSportLeaderboards();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in a field because every Snackbar in onActivityResult is anchored to it.
        rootView = inflater.inflate(R.layout.fragment_sports, container, false);

        // Set title bar & hide tabs
        ((AppCompatActivity) getActivity())
                .getSupportActionBar().setTitle(getString(R.string.navigation_drawer_types));
        getActivity().findViewById(R.id.tab_layout).setVisibility(View.GONE);
        MainActivity.sScreenHasFab = true;

        // Floating action button
        final FloatingActionButton fab = getActivity().findViewById(R.id.fab);
        fab.show();
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SportsPopup.class);
                intent.putExtra("dialogType", "Add");
                // Request code 20 is the only one onActivityResult handles.
                startActivityForResult(intent, 20);
            }
        });

        // Find recycler view and empty view
        recyclerView =  rootView.findViewById(R.id.recycler_view_sports);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        View emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView.setEmptyView(emptyView);

        // Check if first sorted
        preferences = getContext().getSharedPreferences("RaRe_preferences", Context.MODE_PRIVATE);
        boolean firstSorted = preferences.getBoolean("firstSorted", false);
        preferencesEditor = preferences.edit();
        // On the first run the saved order is seeded with ids 1 to 4 and the flag is set in the
        // same synchronous commit, so the seed is written once and later drags are not
        // overwritten.
        if(!firstSorted)
            preferencesEditor.putString("sport_positions_id", "[1,2,3,4]").putBoolean("firstSorted", true).commit();

        // Must exist before setMainRecyclerView, because sortedSports reads sports through it.
        sportsDatabase = new ResultsStore(getContext());
        // Set main recycler view
        setMainRecyclerView();

        return rootView;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // itemTouchHelper is only assigned in setMainRecyclerView, so drags can start only after
        // the list is built.
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * List changes during a drag are ignored; only the finished order from onDragFinish is saved.
     */
    @Override
    public void onSportListChanged(List<Sport> categories) {}

    @Override
    public void onDragFinish(List<Sport> categories) {
        saveCategoriesPositions(categories);
    }

    /**
     * Walks the list in its shown order, giving each sport a 1-based database position and
     * collecting its id into a JSON array that sortedSports reads back. Example: ids 3, 1, 2 give
     * positions 3→1, 1→2, 2→3 and the string "[3,1,2]". Every sport id must parse as a long, or
     * Long.parseLong throws before the store is closed.
     */
    public void saveCategoriesPositions(List<Sport> list){
        List<Long> order = new ArrayList<>();
        Gson gson = new Gson();
        sportsDatabase.open();
        int i = 0;
        for (Sport sport : list){
            long id = Long.parseLong(sport.getSportId());
            order.add(id);
            // Incrementing before the update makes positions start at 1, not 0.
            i++;
            sportsDatabase.updateSportPosition(id, i);
        }
        sportsDatabase.close();
        String json = gson.toJson(order);
        preferencesEditor.putString("sport_positions_id", json).commit();
        preferencesEditor.commit();
    }

    // Orders sports by the saved id list; sports not in the list go last
    private List<Sport> sortedSports() {
        // getData returns the shared field list, which this method empties as it matches sports.
        List<Sport> sortedSports = getData();
        List<Sport> newSportsList = new ArrayList<>();
        String savedOrder = preferences.getString("sport_positions_id", "");
        if(!savedOrder.isEmpty()){
            Gson gson = new Gson();
            // Gson reads the stored JSON array back into ids, in the order last saved.
            List<Long> order = gson.fromJson(savedOrder, new TypeToken<List<Long>>(){}.getType());
            if (order != null && order.size() > 0) {
                // For each saved id, the first sport with that id moves to the new list; saved ids
                // with no sport are skipped. Example: saved [2,1] and sports 1, 2, 3 give 2, 1,
                // then 3 from the leftovers.
                for (long orderId : order) {
                    for (Sport sport : sortedSports) {
                        if (Long.parseLong(sport.getSportId()) == orderId) {
                            newSportsList.add(sport);
                            // Removing from the list being iterated is only allowed because the
                            // break right after it ends that loop before its iterator advances
                            // again.
                            sortedSports.remove(sport);
                            break;
                        }
                    }
                }
            }
            // Sports missing from the saved order, such as ones added since the last drag, go last
            // in database order.
            if(sortedSports.size() > 0)
                newSportsList.addAll(sortedSports);
            return newSportsList;
        }
        else return sortedSports;
    }

    /**
     * Turns raw touches on the RecyclerView into click and long-click callbacks carrying the child
     * view and its position.
     */
    public static class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private OnItemClickListener listener;

        public RecyclerItemTouchListener(final Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            this.listener = listener;
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true marks a finished single tap, which onInterceptTouchEvent uses
                    // as its signal to fire onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press is reported for the child under the press point only; presses
                    // on empty space are dropped.
                    View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (view != null && listener != null) {
                        listener.onLongClick(view, recyclerView.getChildPosition(view));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // Because of the && order, the gesture detector is fed only touches that land on a
            // child while a listener is set.
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onClick(childView, view.getChildPosition(childView));
            }
            // Returning false never claims the gesture, so scrolling and the ItemTouchHelper drag
            // still receive every event.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    }

    /**
     * Implemented in setMainRecyclerView, where onClick opens the edit popup and onLongClick does
     * nothing.
     */
    public interface OnItemClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    public void setMainRecyclerView() {
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter starts from the saved order and the fragment passes itself twice; the
        // touch-helper callback wraps the same adapter, and the helper is attached before the
        // adapter is set.
        adapter = new SportsAdapter(sortedSports(), getContext(), this, this);
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getContext(), recyclerView, new OnItemClickListener() {

            @Override
            public void onClick(View view, final int position) {
                // Re-reads and re-sorts from the database on each tap, so the position picks the
                // right sport only while the shown list matches the saved order. Example: saved
                // [2,1] shows sport 2 first, so a tap at position 0 edits sport 2.
                Sport sport = sortedSports().get(position);
                Intent intent = new Intent(getActivity(), SportsPopup.class);
                intent.putExtra("dialogType", "Edit");
                intent.putExtra("sportId", sport.getSportId());
                intent.putExtra("sportUserId", sport.getSportUserId());
                intent.putExtra("sportPosition", sport.getSportPosition());
                intent.putExtra("sportName", sport.getSportName());
                intent.putExtra("sportImage", sport.getSportIcon());
                intent.putExtra("sportColor", sport.getSportColor());
                intent.putExtra("sportSmallerUnits", sport.getSportSmallerUnits());
                // Every field of the sport is sent so the popup can prefill its edit form; results
                // return to onActivityResult under code 20.
                startActivityForResult(intent, 20);
            }

            @Override
            public void onLongClick(View view, int position) {}
        }));
    }

    /**
     * Opens the store, fetches all sports as a Cursor and closes the store, then copies each row
     * into a new Sport in cursor order. A null cursor leaves the list empty.
     */
    public List<Sport> getData() {
        sports.clear();
        sportsDatabase.open();
        Cursor cursor = sportsDatabase.fetchSports();
        sportsDatabase.close();
        if (cursor != null) {
            // Loop through all Sports
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Column indexes are looked up by name for each row.
                int columnSportId = cursor.getColumnIndex("sport_id");
                int columnSportUserId = cursor.getColumnIndex("sport_user_id");
                int columnSportPosition = cursor.getColumnIndex("sport_position");
                int columnSportName = cursor.getColumnIndex("sport_name");
                int columnSportIcon = cursor.getColumnIndex("sport_icon");
                int columnSportColor = cursor.getColumnIndex("sport_color");
                int columnSportSmallerUnits = cursor.getColumnIndex("sport_smaller_units");
                final String sportId = cursor.getString(columnSportId);
                final String sportUserId = cursor.getString(columnSportUserId);
                final int sportPosition = cursor.getInt(columnSportPosition);
                final String sportName = cursor.getString(columnSportName);
                final String sportIcon = cursor.getString(columnSportIcon);
                final String sportColor = cursor.getString(columnSportColor);
                final String sportSmallerUnits = cursor.getString(columnSportSmallerUnits);
                Sport sport = new Sport();
                sport.setSportId(sportId);
                sport.setSportUserId(sportUserId);
                sport.setSportPosition(sportPosition);
                sport.setSportName(sportName);
                sport.setSportIcon(sportIcon);
                sport.setSportColor(sportColor);
                sport.setSportSmallerUnits(sportSmallerUnits);
                sports.add(sport);
            }
            cursor.close();
        }
        // Returns the field itself, not a copy.
        return sports;
    }
}
