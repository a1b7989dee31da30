/*
 * Lists the samples of one anchor in the real-sample row layout, with its avatar and description
 * hidden. The play icon toggles a single playing row held in selectedPosition, asks the
 * StatusListener to start or stop the sample URL, and redraws. The make button clears the playing
 * row and reports the position through onFailure. A row counts as playing only while AudioPlayer
 * is not released.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.AnchorDetails;
import com.my.peiyine.callback.listener.StatusListener;
import com.my.peiyine.cloud.file.AudioPlayer;

import java.util.List;

/**
 * Samples of one anchor. The play icon asks the listener to start or stop the sample
 * (onResult(url, isPlay)); "用TA配音" reports the row through onFailure(position).
 * The selected position is the row playing, -1 for none.
 */
public class SampleListAdapter extends BaseAdapter {
    private final Context context;
    private List<AnchorDetails.AnchorsBean.SampleBean> data;
    private StatusListener statusListener;
    /**
     * Row index of the sample playing, -1 for none. The owner can also set it directly, but
     * neither setSelectedPosition nor setData redraws.
     */
    private int selectedPosition = -1;

    public SampleListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AnchorDetails.AnchorsBean.SampleBean> data) {
        this.data = data;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Hiding these views only at inflate time is enough, because recycled views come from
            // this same adapter and stay hidden.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_real_sample, parent, false);
            convertView.findViewById(R.id.m_head_iv).setVisibility(View.GONE);
            convertView.findViewById(R.id.m_desc_tv).setVisibility(View.GONE);
        }
        final AnchorDetails.AnchorsBean.SampleBean sample = data.get(position);
        ((TextView) convertView.findViewById(R.id.m_name_tv)).setText(sample.getName());

        // A row counts as playing only while the player it started is still alive.
        boolean playing = position == selectedPosition && !AudioPlayer.isReleased();
        ImageView playView = convertView.findViewById(R.id.m_play_iv);
        playView.setImageResource(playing ? R.drawable.anchor_play : R.drawable.anchor_pause);
        playView.setOnClickListener(v -> {
            if (statusListener == null) {
                return;
            }
            // Example: if row 2 is playing, tapping it again stops row 2 and sets -1; tapping row
            // 4 instead starts row 4 and sets 4.
            if (position == selectedPosition && !AudioPlayer.isReleased()) {
                selectedPosition = -1;
                statusListener.onResult(sample.getUrl(), false);
            } else {
                selectedPosition = position;
                statusListener.onResult(sample.getUrl(), true);
            }
            // Full redraw, so the previously playing row swaps its icon back.
            notifyDataSetChanged();
        });
        convertView.findViewById(R.id.m_make_tv).setOnClickListener(v -> {
            if (statusListener != null) {
                // Cleared before the callback, so a redraw triggered by the owner shows no playing
                // row.
                selectedPosition = -1;
                statusListener.onFailure(position);
            }
        });
        return convertView;
    }
}
