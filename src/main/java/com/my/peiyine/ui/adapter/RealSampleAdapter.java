/*
 * Lists real voice samples with avatar, sample name and anchor name. The play icon toggles a
 * single playing row: the adapter tracks that row in playingPosition, asks the StatusListener to
 * start or stop the sample by URL, and redraws so the icons follow. Whether a row is still playing
 * is also checked against AudioPlayer.isReleased, so once the player has been released the icon
 * turns back on the next redraw without any call here.
 */
package com.my.peiyine.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.RealSampleInfo;
import com.my.peiyine.callback.listener.StatusListener;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.utils.strings.StringUtil;

import java.util.List;

/**
 * Real-anchor samples. The play icon asks the listener to start or stop the row's sample
 * (onResult(url, isStart)); "用TA配音" reports the row through onFailure(position).
 */
public class RealSampleAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * null shows no rows.
     */
    private List<RealSampleInfo> data;
    private StatusListener listener;
    /** Row whose sample was last started, -1 for none */
    private int playingPosition = -1;

    public RealSampleAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<RealSampleInfo> data) {
        this.data = data;
        // Positions from the old list mean nothing in the new one, so the playing row is cleared.
        // setData does not redraw by itself.
        playingPosition = -1;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_real_sample, parent, false);
        }
        final RealSampleInfo info = data.get(position);
        ImageView headView = convertView.findViewById(R.id.m_head_iv);
        if (StringUtil.isEmpty(info.icon)) {
            headView.setImageResource(R.drawable.avatar_default);
        } else {
            ImageLoader imageLoader = ImageLoader.with(activity);
            imageLoader.circleCrop();
            imageLoader.load(info.icon);
            imageLoader.into(headView);
        }
        ((TextView) convertView.findViewById(R.id.m_name_tv)).setText(info.name);
        ((TextView) convertView.findViewById(R.id.m_desc_tv)).setText("主播：" + info.anchorname);

        // A row counts as playing only while the player it started is still alive.
        boolean playing = position == playingPosition && !AudioPlayer.isReleased();
        ImageView playView = convertView.findViewById(R.id.m_play_iv);
        playView.setImageResource(playing ? R.drawable.anchor_play : R.drawable.anchor_pause);
        // A second tap on the playing row stops it. A tap on any other row, or on the same row
        // once the player is released, starts that row and moves playingPosition there.
        playView.setOnClickListener(v -> {
            // Without a listener the tap does nothing and playingPosition stays as it was.
            if (listener == null) {
                return;
            }
            if (position == playingPosition && !AudioPlayer.isReleased()) {
                playingPosition = -1;
                listener.onResult(info.sampleurl, false);
            } else {
                playingPosition = position;
                listener.onResult(info.sampleurl, true);
            }
            // Redraws every row so the previously playing row loses its icon too.
            notifyDataSetChanged();
        });
        convertView.findViewById(R.id.m_make_tv).setOnClickListener(v -> {
            if (listener != null) {
                // The playing row is cleared before handing off, so the icon shows stopped on the
                // next redraw.
                playingPosition = -1;
                listener.onFailure(position);
            }
        });
        return convertView;
    }
}
