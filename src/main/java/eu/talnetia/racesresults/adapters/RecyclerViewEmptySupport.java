/*
 * A RecyclerView that trades visibility with a separate empty view: an adapter observer hides the
 * list and shows the empty view when the adapter has zero items, and does the reverse otherwise.
 */
package eu.talnetia.racesresults.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewEmptySupport extends RecyclerView {

    private View emptyView;

    /**
     * Only onChanged is overridden, and the library's default range callbacks (insert, remove,
     * move) do nothing, so the check reruns only on full data-set change notifications or
     * setAdapter.
     */
    private AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter<?> adapter =  getAdapter();
            if(adapter != null && emptyView != null) {

                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                }
            }
        }
    };


    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter no longer reports to this view.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(adapterDataObserver);
        }
        super.setAdapter(adapter);
        if(adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }

        // Runs the check at once so visibility matches the new adapter; while emptyView is still
        // null nothing changes, so setEmptyView must be called before setAdapter for the first
        // state to be right.
        adapterDataObserver.onChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

}
