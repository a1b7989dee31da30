/*
 * Shows a RecyclerView list of audio entries with a text filter and tracks which row is selected
 * for playback. The first non-empty list passed to setItems is also copied into items2, a snapshot
 * that the filter searches and restores from, while the shown list is cleared and refilled in
 * place. Tapping a row or its cover sends the entry's URL to the StatusListener given to setPlayer
 * and redraws every row so the icons follow selectedPosition and playingPosition. setPlayer must
 * be called before the first tap, since the click handlers call player directly.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.callback.listener.StatusListener;
import com.my.peiyine.ui.adapter.rv.ListAdapter2;
import com.my.utils.strings.StringUtil;
import com.my.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import SharedPrefs.Keeper.MessageUtils.TimeFormatter;

public class AudioListAdapter extends ListAdapter2<Mp3Info> implements Filterable {
    /**
     * Index into the shown list of the row last tapped for playback, or -1 when nothing is
     * selected, for example after a second tap on the same cover.
     */
    int selectedPosition = -1;

    /**
     * Row that was last bound while selected. It keeps its value after selectedPosition returns to
     * -1, so that row still shows the chosen icon.
     */
    int playingPosition = -1;

    StatusListener player;

    public AudioListAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the contents of the shown list in place rather than swapping the list, then redraws
     * every row.
     */
    public void refreshData(List<Mp3Info> items) {
        getItems().clear();
        getItems().addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Unfiltered snapshot; the filter never writes to it, so clearing the search can restore every
     * original entry.
     */
    private List<Mp3Info> items2 = new ArrayList<>();
    @Override
    public void setItems(List<Mp3Info> items) {
        super.setItems(items);
        // Only the first non-empty list is copied; later calls change what is shown but leave the
        // snapshot used for filtering unchanged.
        if((items2 == null || items2.isEmpty()) && items != null) {
            items2.addAll(items);
        }
    }

    private Filter filter;
    @Override
    public Filter getFilter() {
        // Built lazily once and reused, so every search goes through the same Filter instance.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // A null result makes publishResults return early and leave the list
                    // unchanged.
                    if (getItems() == null) return null;
                    FilterResults results = new FilterResults();
                    // 如果搜索框内容为空，则恢复初始化数据
                    if (constraint == null || constraint.length() == 0) {
                        // An empty query returns the snapshot itself, so publishResults copies all
                        // original entries back into the shown list.
                        results.values = items2;
                        results.count = items2.size();
                    } else {
                        String text = constraint.toString();
                        // Matching is a case-sensitive substring test on the file name. For
                        // example, "sleep" matches "sleep song" but not "Sleep song".
                        int count = items2.size();
                        ArrayList<Mp3Info> list = new ArrayList<>();
                        Mp3Info entity;
                        for (int i = 0; i < count; i++) {
                            entity = items2.get(i);
                            String fileName = entity.getFileName();
                            // 从全称中查找是否包含关键词
                            if (!fileName.contains(text)) {
                                // 按空格拆分后逐段查找
                                String[] strs = fileName.split(" ");
                                for (String str : strs) {
                                    if (str.contains(text)) {
                                        list.add(entity);
                                        break;
                                    }
                                }
                            } else list.add(entity);
                        }
                        results.values = list;
                        results.count = list.size();
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread. The shown list is cleared before the results are
                    // added, so an empty result leaves no rows.
                    if (results == null || results.values == null || getItems() == null) return;
                    getItems().clear();
                    List<Mp3Info> mlist = (List<Mp3Info>) results.values;
                    if (mlist == null) return;
                    getItems().addAll(mlist);
                    // A zero count with an empty query happens only when the snapshot is empty.
                    // refreshData then refills the list from that same snapshot.
                    if (results.count > 0) {
                        // 有过滤结果，刷新显示
                        notifyDataSetChanged();
                    } else if (constraint.length() == 0) refreshData(items2);
                    else notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    public void setPlayer(StatusListener player) {
        this.player = player;
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(R.layout.item_audio);
    }

    /**
     * Each holder looks up its child views once, while its fields are initialised, and reuses them
     * on every bind.
     */
    private final class AudioViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder {
        RoundImageView coverImage = (RoundImageView) findView(R.id.m_head_iv);
        TextView titleText = (TextView) findView(R.id.m_title_tv);
        TextView artistText = (TextView) findView(R.id.m_artist_tv);
        TextView durationText = (TextView) findView(R.id.m_duration_tv);
        ImageView choiceImage = (ImageView) findView(R.id.m_choice_iv);
        LinearLayout rootLayout;

        public AudioViewHolder(int resLayout) {
            super(resLayout);
            LinearLayout m_choice_ll = (LinearLayout) findView(R.id.m_choice_ll);
            rootLayout = (LinearLayout) findView(R.id.m_root_ll);
        }

        @Override
        public void bindView(int position) {
            // 点击封面
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 当前点击的项正在被播放中，则暂停
                    if (selectedPosition == position) {
                        // A second tap on the selected cover passes true and clears the selection,
                        // so the cover goes back to the play icon when the list is redrawn.
                        player.onResult(getItems().get(position).getUrl(), true);
                        selectedPosition = -1;
                    } else {
                        // Selecting a new row passes false. The redraw then moves the pause cover
                        // and the chosen icon to this row.
                        selectedPosition = position;
                        player.onResult(getItems().get(position).getUrl(), false);
                    }
                    // 刷新列表，显示状态
                    notifyDataSetChanged();
                }
            });

            // Positions index the list currently shown, which may be the filtered one. The
            // listeners capture the position at bind time, and each redraw binds them again.
            titleText.setText(getItems().get(position).getFileName());
            // When the artist is empty, the creation time is shown in the artist line instead.
            if (StringUtil.isEmpty(getItems().get(position).getArtist())) {
                artistText.setText(getItems().get(position).getCreateTime());
            } else {
                artistText.setText(getItems().get(position).getArtist());
            }

            durationText.setText(TimeFormatter.format(getItems().get(position).getDuration()));

            // 刷新列表后，项目原来显示的图标和封面显示也要跟着更变
            if (selectedPosition != -1) {
                // 当前项正是将播放之时，则显示
                if (position == selectedPosition) {
                    choiceImage.setImageResource(R.mipmap.icon_choose);
                    // Binding the selected row is what records it as playing. For example, after
                    // the row at position 3 is tapped, the redraw sets playingPosition to 3.
                    playingPosition = selectedPosition;
                    // 播放中的项，封面显示暂停图标
                    coverImage.setImageResource(R.mipmap.cover_pause);
                } else {
                    choiceImage.setImageResource(R.mipmap.icon_unchoose);
                    coverImage.setImageResource(R.mipmap.cover_play);
                }
            } else {
                // With nothing selected, the last playing row keeps its chosen icon, but every
                // cover shows the play icon. For example, tapping the cover at position 3 twice
                // leaves position 3 chosen with a play cover.
                if(playingPosition == position){
                    choiceImage.setImageResource(R.mipmap.icon_choose);
                }else {
                    choiceImage.setImageResource(R.mipmap.icon_unchoose);
                }
                coverImage.setImageResource(R.mipmap.cover_play);
            }

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row always selects it and passes false, even if it is already
                    // selected, so only the cover toggles.
                    selectedPosition = position;
                    player.onResult(getItems().get(position).getUrl(), false);
                    notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * Returns -1 until a row has been bound while selected.
     */
    public int getPlayingPosition() {
        return playingPosition;
    }
}
