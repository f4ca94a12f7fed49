/*
 * Both calls pass the whole sports list in its order at that moment, not only the moved rows.
 */
package eu.talnetia.racesresults.helpers.recyclerview.dragdrop.listener;

import eu.talnetia.racesresults.model.Sport;

import java.util.List;

/**
 * Told of the list order after each step of a drag and once when the drag ends.
 */
public interface DragListener {

    void onSportListChanged(List<Sport> sports);

    void onDragFinish(List<Sport> sports);
}
