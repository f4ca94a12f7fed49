/*
 * Shows sports as rows with name, icon and coloured circle, and lets the user reorder them by
 * dragging a handle. A touch down on a row's handle asks dragStartListener to start the drag for
 * that holder; each onItemMove then swaps the two entries in the list this adapter holds, reports
 * the new order to changeListener and notifies the view. When the dragged row is released,
 * onItemClear hands the list in its final order to onDragFinish. The list passed to the
 * constructor is kept by reference and changed in place by both moves and updateData.
 */
package eu.talnetia.racesresults.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import eu.talnetia.racesresults.R;
import eu.talnetia.racesresults.appearance.CategoryColors;
import eu.talnetia.racesresults.appearance.CategoryIcons;
import eu.talnetia.racesresults.helpers.recyclerview.dragdrop.adapter.ItemTouchAdapter;
import eu.talnetia.racesresults.helpers.recyclerview.dragdrop.adapter.ItemTouchViewHolder;
import eu.talnetia.racesresults.helpers.recyclerview.dragdrop.listener.DragListener;
import eu.talnetia.racesresults.helpers.recyclerview.dragdrop.listener.DragStartListener;
import eu.talnetia.racesresults.model.Sport;

import java.util.Collections;
import java.util.List;

public class SportsAdapter extends RecyclerView.Adapter<SportsAdapter.SportViewHolder>
implements ItemTouchAdapter {

    private List<Sport> sports;
    private DragStartListener dragListener;
    private DragListener changeListener;

    public SportsAdapter(List<Sport> sports, Context context, DragStartListener dragStartListener, DragListener changeListener)
    {
        this.sports = sports;
        this.dragListener = dragStartListener;
        this.changeListener = changeListener;
    }

    @Override
    public int getItemCount() {
        return sports.size();
    }

    @Override
    public void onBindViewHolder(final SportViewHolder holder, int position) {
        Sport sport = sports.get(position);

        holder.nameText.setText(sport.getSportName());
        holder.sportImage.setImageResource(CategoryIcons.getImageByCategory(sport.getSportIcon()).getImageWhite());
        holder.sportImage.setBackgroundResource(CategoryColors.getColorByCategory(sport.getSportColor()).getCircle());

        // Only a touch down on the handle starts a drag, so the rest of the row does not;
        // returning false leaves the event unconsumed for other handlers.
        holder.handleImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
                    dragListener.onStartDrag(holder);

                return false;
            }
        });
    }

    @Override
    public SportViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sport, viewGroup, false);

        return new SportViewHolder(item);
    }

    /**
     * Moving from 2 to 3 swaps entries 2 and 3; for a row moved one slot at a time this equals a
     * move, and the listener sees the order after every step.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(sports, fromPosition, toPosition);
        changeListener.onSportListChanged(sports);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {}

    /**
     * Refills the held list in place rather than replacing it, so anyone holding the same list
     * sees the new contents, then rebinds all rows.
     */
    public void updateData(List<Sport> sports)
    {
        this.sports.clear();
        this.sports.addAll(sports);
        this.notifyDataSetChanged();
    }

    /**
     * An inner class, so onItemClear can reach the adapter's list and change listener.
     */
    public class SportViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchViewHolder {

        RelativeLayout layout;

        TextView nameText;
        ImageView sportImage;
        ImageView handleImage;

        public SportViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.item_sport_layout);
            nameText = v.findViewById(R.id.item_sport_name);
            sportImage = v.findViewById(R.id.item_sport_image);
            handleImage = v.findViewById(R.id.item_sport_handle);
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {
            changeListener.onDragFinish(sports);
        }
    }

}
