/*
 * Binds Mp3Info items to item_audio rows and tracks two positions: the chosen row and the playing
 * row. Tapping a row, or the cover of a row that is not playing, calls choose. choose sets both
 * positions, reports the url with false and redraws. Tapping the cover of the playing row clears
 * only playingPosition and reports the url with true. setData resets both positions.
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
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.callback.listener.StatusListener;
import com.my.utils.strings.StringUtil;
import com.my.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import SharedPrefs.Keeper.MessageUtils.TimeFormatter;

/**
 * ListView form of AudioListAdapter (same item_audio rows). Tapping a row chooses it and starts
 * it (listener gets the url and false); tapping the cover of the playing row pauses it (url and
 * true). getSelectedPosition is the chosen row, -1 before any choice.
 */
public class AudioAdapter extends BaseAdapter {
    private final Context context;
    private List<Mp3Info> data = new ArrayList<>();
    private StatusListener listener;
    /**
     * -1 means none; it stays on the last chosen row even after that row's playback is paused.
     */
    private int selectedPosition = -1;
    private int playingPosition = -1;

    public AudioAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Mp3Info> data) {
        // Null becomes an empty list, so getCount and getView never see null; no notify is sent.
        this.data = data == null ? new ArrayList<>() : data;
        // A new list makes the old positions meaningless
        selectedPosition = -1;
        playingPosition = -1;
    }

    public void setStatusListener(StatusListener listener) {
        this.listener = listener;
    }

    public void setPlayListener(StatusListener listener) {
        // Same as setStatusListener. Only one listener is kept, so whichever setter ran last wins.
        setStatusListener(listener);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Mp3Info getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_audio, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Mp3Info info = data.get(position);
        // Uses the title when the file name is empty, and the creation time when the artist is
        // empty.
        holder.titleTv.setText(StringUtil.isEmpty(info.getFileName()) ? info.getTitle() : info.getFileName());
        holder.artistTv.setText(StringUtil.isEmpty(info.getArtist()) ? info.getCreateTime() : info.getArtist());
        holder.durationTv.setText(TimeFormatter.format(info.getDuration()));
        // Both icons are set on every bind so a recycled row drops the previous row's state; e.g.
        // after pausing row 2 its cover shows cover_play while its choice icon stays icon_choose.
        holder.choiceIv.setImageResource(position == selectedPosition ? R.mipmap.icon_choose : R.mipmap.icon_unchoose);
        holder.coverIv.setImageResource(position == playingPosition ? R.mipmap.cover_pause : R.mipmap.cover_play);
        // Attached on each bind so it captures this row's position and item. notifyDataSetChanged
        // rebinds every visible row with the new positions.
        holder.coverIv.setOnClickListener(v -> {
            if (position == playingPosition) {
                playingPosition = -1;
                if (listener != null) {
                    listener.onResult(info.getUrl(), true);
                }
                notifyDataSetChanged();
            } else {
                choose(position, info);
            }
        });
        convertView.setOnClickListener(v -> choose(position, info));
        return convertView;
    }

    /**
     * Sets both positions whatever they were, so choosing the already chosen but paused row starts
     * it again.
     */
    private void choose(int position, Mp3Info info) {
        selectedPosition = position;
        playingPosition = position;
        if (listener != null) {
            listener.onResult(info.getUrl(), false);
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the row's views once per inflated row.
     */
    private static final class ViewHolder {
        final RoundImageView coverIv;
        final TextView titleTv;
        final TextView artistTv;
        final TextView durationTv;
        final ImageView choiceIv;

        ViewHolder(View view) {
            coverIv = view.findViewById(R.id.m_head_iv);
            titleTv = view.findViewById(R.id.m_title_tv);
            artistTv = view.findViewById(R.id.m_artist_tv);
            durationTv = view.findViewById(R.id.m_duration_tv);
            choiceIv = view.findViewById(R.id.m_choice_iv);
        }
    }
}
