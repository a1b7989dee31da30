/*
 * Provides ItemTouchHelper with a callback that reorders rows by long-press drag. It forwards each
 * move to a RecordActionCallback and reports drag start and drop to a SimpleCallback. The
 * ViewHolder itself gets visual feedback when it implements RecordItemContract. Both the row
 * contract and the listener are optional, so dragging still works without them.
 */
package com.my.peiyine.ui.adapter.rv;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.callback.listener.SimpleCallback;

/**
 * Drag-to-sort of the record list: a long press lifts a row (highlighted, callback onStart), moving
 * it swaps it through the adapter, and dropping it resets the row and calls onCancel, where the
 * new order is saved. Swiping is off.
 */
public class RecordAdapterContracts extends ItemTouchHelper.Callback {

    /** Moves an item inside the adapter's list. */
    public interface RecordActionCallback {
        void moveItem(int fromPosition, int toPosition);
    }

    /** A row that shows whether it is being dragged. */
    public interface RecordItemContract {
        void resetBackground();

        void highlightBackground();
    }

    private final RecordActionCallback adapter;
    private final SimpleCallback callback;

    public RecordAdapterContracts(RecordActionCallback adapter, SimpleCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only vertical drags are allowed and the swipe flags are 0, so rows can be reordered but
        // never swiped away.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Each drag step moves the item one hop, from the dragged row's position to the row it
        // passes over. Returning true tells ItemTouchHelper the move was applied, so it keeps
        // tracking the row at its new position.
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // When the drag ends this is called with a null holder, so only the start of a drag
        // highlights the row and fires onStart. The end is handled in clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            if (viewHolder instanceof RecordItemContract) {
                ((RecordItemContract) viewHolder).highlightBackground();
            }
            if (callback != null) {
                callback.onStart();
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Rows that do not implement the contract can still be dragged; they just get no visual
        // feedback.
        if (viewHolder instanceof RecordItemContract) {
            ((RecordItemContract) viewHolder).resetBackground();
        }
        if (callback != null) {
            // Runs once per drop, after all moves, so the listener sees the final order.
            callback.onCancel();
        }
    }
}
