/*
 * Every row holder in a list using ItemTouchHelperCallback must implement this, because the
 * callback casts to it.
 */
package eu.talnetia.racesresults.helpers.recyclerview.dragdrop.adapter;

/**
 * A row told when its drag starts and when it is released.
 */
public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
