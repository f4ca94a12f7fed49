/*
 * Receives the adapter positions that ItemTouchHelperCallback reports for each move step and each
 * dismissal.
 */
package eu.talnetia.racesresults.helpers.recyclerview.dragdrop.adapter;

/**
 * An adapter whose rows ItemTouchHelperCallback moves.
 */
public interface ItemTouchAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
