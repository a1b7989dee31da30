/*
 * Wraps the BaseAdapter-style BillAdapter as a RecyclerView adapter. Each item is an empty
 * FrameLayout, and binding asks BillAdapter for the row view, passing in the container's existing
 * child for reuse. Data is set into one Bills object that BillAdapter received at construction.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.bl.bizinterface.model.Bills;

import java.util.List;

/**
 * RecyclerView list of bill history rows. Each row is drawn by BillAdapter (icon, label and amount
 * by bill type, description, trade number and time), so both bill lists look the same.
 */
public class HistoryAdapter2 extends RecyclerView.Adapter<HistoryAdapter2.HistoryViewHolder> {
    /**
     * Passed to BillAdapter in the constructor; setData updates it through setHistory.
     */
    private final Bills bills = new Bills();
    private final BillAdapter billAdapter;

    public HistoryAdapter2(Context context) {
        billAdapter = new BillAdapter(bills, context);
    }

    /** Does not notify the view, so call notifyDataSetChanged afterwards. */
    public void setData(List<Bills.HistoryBean> data) {
        bills.setHistory(data);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        // Full width and wrapped height, so the rows stretch across the list.
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HistoryViewHolder(container);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        FrameLayout container = (FrameLayout) holder.itemView;
        // The first bind of a holder finds no child and passes null, so BillAdapter creates a row.
        // Later binds pass that child back to be reused.
        View row = container.getChildCount() > 0 ? container.getChildAt(0) : null;
        View bound = billAdapter.getView(position, row, container);
        // The row is added only once; later binds rely on getView updating the existing child in
        // place.
        if (row == null) {
            container.addView(bound);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from BillAdapter, so it follows whatever setData put into bills.
        return billAdapter.getCount();
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        HistoryViewHolder(View itemView) {
            super(itemView);
        }
    }
}
