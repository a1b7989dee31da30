/*
 * Feeds a ListView of local audio items, one row per item, each showing name, singer, duration and
 * size with a play icon and a choose button. The owner pushes state in through the setters: the
 * list, a shared selection map, the playing row and edit mode. None of those setters redraw, so a
 * notifyDataSetChanged call must follow them, and getView reads that state on every bind. Taps go
 * back out through OnMusicItemListener. In edit mode a row tap instead flips that row's entry in
 * the selection map and redraws the list itself.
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
import com.my.peiyine.media.scan.AudioItem;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import SharedPrefs.Keeper.MessageUtils.TimeFormatter;

/**
 * Local music rows. The play icon previews a row, "使用" chooses it. In edit mode the rows show a
 * check mark instead of the button and a tap toggles the row in the selected map (keys are row
 * positions).
 */
public class MusicListAdapter2 extends BaseAdapter {

    /**
     * Callbacks for the row taps; both get the row position and its item.
     */
    public interface OnMusicItemListener {
        void playMusic(int index, AudioItem item);

        void onItemChoose(int index, AudioItem item);
    }

    private final Context context;
    private final OnMusicItemListener listener;
    private List<AudioItem> data = new ArrayList<>();
    /**
     * Held by reference: setSelectedMap stores the caller's map, so toggles made here show up in
     * the caller's map. A missing key reads as not selected.
     */
    private HashMap<Integer, Boolean> selectedMap = new HashMap<>();
    /**
     * Row drawn with the pause icon, -1 for none.
     */
    private int playingIndex = -1;
    private boolean editMode = false;

    public MusicListAdapter2(Context context, OnMusicItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<AudioItem> data) {
        // null becomes an empty list, so getCount and getView never see null.
        this.data = data == null ? new ArrayList<>() : data;
    }

    public void setSelectedMap(HashMap<Integer, Boolean> selectedMap) {
        this.selectedMap = selectedMap;
    }

    public void setPlayingIndex(int index) {
        this.playingIndex = index;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_local_music, parent, false);
        }
        final AudioItem item = data.get(position);
        TextView titleTv = convertView.findViewById(R.id.m_title_tv);
        TextView infoTv = convertView.findViewById(R.id.m_info_tv);
        TextView useTv = convertView.findViewById(R.id.m_use_tv);
        ImageView playIv = convertView.findViewById(R.id.m_play_iv);
        ImageView checkIv = convertView.findViewById(R.id.m_check_iv);
        titleTv.setText(item.name);
        // Duration, then size in MB with one decimal: 3,670,016 bytes / 1024 / 1024 = 3.5, shown
        // as "3.5M".
        String info = TimeFormatter.format(item.duration) + "  " + String.format("%.1fM", item.size / 1024.0 / 1024.0);
        if (!StringUtil.isEmpty(item.singer)) {
            info = item.singer + "  " + info;
        }
        infoTv.setText(info);
        playIv.setImageResource(position == playingIndex ? R.mipmap.icon_pause_gray : R.mipmap.icon_play_gray);
        // position and item are captured at bind time; a recycled row gets fresh listeners on its
        // next bind.
        playIv.setOnClickListener(v -> listener.playMusic(position, item));
        useTv.setOnClickListener(v -> listener.onItemChoose(position, item));
        if (editMode) {
            Boolean selected = selectedMap.get(position);
            checkIv.setVisibility(View.VISIBLE);
            checkIv.setImageResource(selected != null && selected ? R.mipmap.icon_choose : R.mipmap.icon_unchoose);
            useTv.setVisibility(View.GONE);
            convertView.setOnClickListener(v -> {
                Boolean old = selectedMap.get(position);
                // null or false becomes true and true becomes false, so the first tap on a row
                // selects it.
                selectedMap.put(position, old == null || !old);
                notifyDataSetChanged();
            });
        } else {
            checkIv.setVisibility(View.GONE);
            useTv.setVisibility(View.VISIBLE);
            // Outside edit mode a row tap previews, the same as the play icon. This also replaces
            // the toggle listener that a recycled edit-mode row would still carry.
            convertView.setOnClickListener(v -> listener.playMusic(position, item));
        }
        return convertView;
    }
}
