/*
 * RecyclerView adapter for video samples. Each row holds a player container and a PrepareView that
 * outside code drives. The holder stores itself as the row view's tag, so that code can get from a
 * row view back to its holder. Click listeners for child views are registered by view id and wired
 * into each holder when it is created, and every click passes back the RecyclerView captured on
 * attach.
 */
package com.my.peiyine.ui.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;
import com.my.peiyine.bl.bizinterface.model.VideoSamples;

import java.util.ArrayList;
import java.util.List;

import xyz.doikki.videocontroller.component.PrepareView;

/**
 * Video samples list. Each row holds a player container with its prepare view (the control view
 * the fragment hands to the controller) and the "用同款声音" button; the holder is the row's tag.
 */
public class SampleAdapter extends RecyclerView.Adapter<SampleAdapter.ViewHolder> {
    private final Activity activity;
    private List<VideoSamples.ItemsBean> items = new ArrayList<>();
    /**
     * Keyed by child view id and read in the ViewHolder constructor. Listeners must therefore be
     * registered before rows are created; holders built earlier never see listeners added later.
     */
    private final SparseArray<BaseRecyclerAdapter.OnChildClickListener> childListeners = new SparseArray<>();
    /**
     * Set on attach; null until then.
     */
    private RecyclerView recyclerView;

    public SampleAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<VideoSamples.ItemsBean> items) {
        // Stored by reference; getItems returns this same list.
        this.items = items;
        notifyDataSetChanged();
    }

    public List<VideoSamples.ItemsBean> getItems() {
        return items;
    }

    public void setOnChildClickListener(int id, BaseRecyclerAdapter.OnChildClickListener listener) {
        childListeners.put(id, listener);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_video_sample, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the title is bound; the player views are left to the code that looks up the holder.
        holder.titleTv.setText(items.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public PrepareView controlView;
        public FrameLayout playerContainer;
        TextView titleTv;

        ViewHolder(View itemView) {
            super(itemView);
            controlView = itemView.findViewById(R.id.prepare_view);
            playerContainer = itemView.findViewById(R.id.player_container);
            titleTv = itemView.findViewById(R.id.m_title_tv);
            itemView.setTag(this);
            // Ids absent from the row layout are skipped, so ids can be registered for children a
            // row may not have.
            for (int i = 0; i < childListeners.size(); i++) {
                final int id = childListeners.keyAt(i);
                View child = itemView.findViewById(id);
                if (child != null) {
                    child.setOnClickListener(v -> {
                        // Resolved at tap time, so a row that moved still reports its current
                        // position. NO_POSITION means the row is being removed or not laid out,
                        // and the tap is dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            childListeners.get(id).onChildClick(recyclerView, v, position);
                        }
                    });
                }
            }
        }
    }
}
