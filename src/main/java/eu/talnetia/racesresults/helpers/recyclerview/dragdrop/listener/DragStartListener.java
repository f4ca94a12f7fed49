/*
 * Needed because ItemTouchHelperCallback turns long-press drag off, so a row's drag must be
 * started explicitly.
 */
package eu.talnetia.racesresults.helpers.recyclerview.dragdrop.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts a drag of the given row, e.g. when its handle is pressed.
 */
public interface DragStartListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
