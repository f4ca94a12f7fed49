/*
 * Connects an ItemTouchHelper to an ItemTouchAdapter. Each step of a vertical drag becomes
 * onItemMove with the adapter positions of the dragged row and the row it passed. The dragged
 * holder is told when the drag starts and when it ends. Every holder in the attached list must
 * implement ItemTouchViewHolder, or the casts throw ClassCastException.
 */
package eu.talnetia.racesresults.helpers.recyclerview.dragdrop.callback;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import eu.talnetia.racesresults.helpers.recyclerview.dragdrop.adapter.ItemTouchAdapter;
import eu.talnetia.racesresults.helpers.recyclerview.dragdrop.adapter.ItemTouchViewHolder;

/**
 * Moves rows up and down by drag only. Drags are started by the adapter from a row's handle, so
 * long press does not start one, and rows cannot be swiped away.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;

    public ItemTouchHelperCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags UP | DOWN with swipe flags 0 allow vertical drags only.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was applied, so the drag continues from
        // the target's position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The holder is null when the state goes back to idle; clearView handles the release.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG)
            ((ItemTouchViewHolder) viewHolder).onItemSelected();

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The helper's own reset of the dragged view runs before the row restores itself in
        // onItemClear.
        super.clearView(recyclerView, viewHolder);
        ((ItemTouchViewHolder) viewHolder).onItemClear();
    }
}
