/*
 * Binds a list of TTS anchors to rows that show an avatar, name, character text, an optional
 * match-rate label, a collect icon and a play toggle. setData supplies the anchors, a parallel
 * match-rate list and the playing row, and it must run before the list asks for views. getView
 * stores each row's position in the tags of the play layout and the collect icon. Their click
 * handlers use that position to start or stop preview audio through AudioPlayer, or to store the
 * anchor through AnchorCollectionDao. Both paths end in notifyDataSetChanged, so icons are redrawn
 * from playingPosition and the collection table rather than being changed directly.
 */
package com.my.peiyine.ui.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.MyApplication;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.R;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.business.db.AnchorCollectionDao;
import com.my.peiyine.bl.bizinterface.model.AnchorCollectionBean;
import com.my.peiyine.bl.bizinterface.model.AnchorDetail;
import com.my.peiyine.bl.rxbus.PlayerService;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.Anchor;
import com.my.utils.strings.StringUtil;

import java.util.List;

public class AnchorAdapter3 extends BaseAdapter {
    /**
     * Rows to show. It is null until setData runs, and then getCount reports zero, so getView is
     * never reached.
     */
    private List<Anchor> anchors;
    /**
     * Read by the same index as anchors, so while showMatchRate is true it must be at least as
     * long as anchors.
     */
    private List<String> matchRates;
    /**
     * Row whose preview is playing, or -1 for none.
     */
    public int playingPosition = -1;

    Context context;
    public AnchorAdapter3(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return anchors!=null?anchors.size():0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Takes effect only on the next redraw, because the setter does not call notifyDataSetChanged.
     */
    boolean showMatchRate = false;
    public void setShowMatchRate(boolean show) {
        this.showMatchRate = show;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        com.my.peiyine.ui.adapter.AnchorAdapter3.ViewHolder viewHolder;
        // Child views are looked up only when a fresh row is inflated; recycled rows reuse the
        // holder kept in their tag.
        if (convertView == null ) {
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(
                    R.layout.adapter_anchor3, null);
            viewHolder = new com.my.peiyine.ui.adapter.AnchorAdapter3.ViewHolder();
            LinearLayout anchorLayout = convertView.findViewById(R.id.m_anchor_ll);
            viewHolder.avatarView = convertView.findViewById(R.id.m_icon_iv);
            viewHolder.nameText = convertView.findViewById(R.id.m_name_tv);
            viewHolder.descText = convertView.findViewById(R.id.m_desc_tv);
            viewHolder.matchText = convertView.findViewById(R.id.fitting_num_tv);
            viewHolder.collectIcon = convertView.findViewById(R.id.m_collect_iv);
            viewHolder.playIcon = convertView.findViewById(R.id.m_play_iv);
            viewHolder.playLayout = convertView.findViewById(R.id.play_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (com.my.peiyine.ui.adapter.AnchorAdapter3.ViewHolder) convertView.getTag();
        }

        // Both branches hide the progress wheel and differ only in the icon. With playingPosition
        // 2, row 2 gets icon_result_start and rows 0, 1 and 3 get icon_result_pause.
        if(playingPosition == position){
            viewHolder.playIcon.setVisibility(View.VISIBLE);
            viewHolder.playLayout.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            viewHolder.playIcon.setImageResource(R.mipmap.icon_result_start);
        } else{
            viewHolder.playIcon.setVisibility(View.VISIBLE);
            viewHolder.playLayout.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            viewHolder.playIcon.setImageResource(R.mipmap.icon_result_pause);
        }
        if(null!=anchors.get(position)) {
            AnchorDetail anchorDetail = anchors.get(position).getDetail();
            // Name and character are set only when non-empty, so a recycled row keeps the previous
            // anchor's text if the new anchor lacks them.
            if (StringUtil.isNotEmpty(anchorDetail.getAnchor().getName())) {
                viewHolder.nameText.setText(anchorDetail.getAnchor().getName());
            }
            if (StringUtil.isNotEmpty(anchorDetail.getAnchor().getCharacter())) {
                viewHolder.descText.setText(anchorDetail.getAnchor().getCharacter());
            }

            // Collection state is looked up by id and name on every bind. This is how an insert
            // made in onCollectClick appears after notifyDataSetChanged.
            boolean collected = AnchorCollectionDao.getInstance().isCollected(anchorDetail.getAnchor().getId(), anchorDetail.getAnchor().getName());
            if (collected) {
                viewHolder.collectIcon.setImageResource(R.mipmap.icon_result_collect);
            } else {
                viewHolder.collectIcon.setImageResource(R.mipmap.icon_result_uncollect);
            }
        }
        // For a rate string "87" the label reads 匹配度:87%. An empty rate hides the label even while
        // rates are shown.
        if (showMatchRate && StringUtil.isNotEmpty(matchRates.get(position))) {
            viewHolder.matchText.setVisibility(View.VISIBLE);
            viewHolder.matchText.setText("匹配度:" + matchRates.get(position) + "%");
        } else {
            viewHolder.matchText.setVisibility(View.GONE);
        }
        if(null!=anchors.get(position)) {
            ImageLoader.load(context, viewHolder.avatarView, anchors.get(position));
        } else {
            viewHolder.avatarView.setImageResource(R.drawable.avatar_default);
        }
        // Tags carry the item position for the click handlers
        viewHolder.playLayout.setTag(position);
        // Listeners are attached again on every bind, so a recycled view acts on its current
        // position.
        viewHolder.playLayout.setOnClickListener(v -> onPlayClick(position, viewHolder, v));
        viewHolder.collectIcon.setTag(position);
        viewHolder.collectIcon.setOnClickListener(v -> onCollectClick(v));
        return convertView;
    }

    private boolean playing;

    PlayStateListener playStateListener;
    public interface PlayStateListener {
        void onStateChanged();
    }

    public void setPlayStateListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }

    private void onPlayClick(final int position, final com.my.peiyine.ui.adapter.AnchorAdapter3.ViewHolder holder, View view) {
        // Before the toggle runs, other playback is stopped: stop_play is posted on the refresh
        // tag and PlayerService is stopped.
        RxBus.get()
                .post("refresh", new RefreshEvent<>("stop_play"));
        Intent intent = new Intent(context, PlayerService.class);
        context.stopService(intent);

        playingPosition = position;
        Anchor anchor = anchors.get(position);
        // Works as a toggle on the shared player. If anything is playing, from any row, this click
        // only releases it and clears playingPosition; it does not start the tapped anchor.
        if (AudioPlayer.isPlaying()) {
            playingPosition = -1;
            notifyDataSetChanged();
            AudioPlayer.release();
        } else {
            String url = StringUtil.isEmpty("") ? anchor.getDetail().getAnchor().getUrl() : "";
            // The redraw happens before preparation, so the tapped row already shows the start
            // icon while the audio loads.
            notifyDataSetChanged();
            AudioPlayer.playWithoutErrorListener(url, new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Called without a null check, so setPlayStateListener must run before any
                    // play click.
                    playStateListener.onStateChanged();
                    player.start();

                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.playIcon.setImageResource(R.mipmap.icon_result_start);

                }
            }, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When playback runs to its end, the player is released and the playing row is
                    // cleared, which returns every row to the pause icon.
                    AudioPlayer.release();
                    playing = false;
                    playingPosition = -1;
                    notifyDataSetChanged();
                }
            });
        }
    }

    private void onCollectClick(View view) {
        // Collecting requests MANAGE_EXTERNAL_STORAGE through XXPermissions with the app's
        // interceptor. Nothing is stored unless every requested permission is granted.
        XXPermissions.with(context)
                .permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                .interceptor(new ExternalStoragePermissionInterceptor())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            MyApplication.getInstance().initUmeng();
                            // The position comes from the tag set in getView, so it matches the
                            // row this view was last bound to.
                            int position = Integer.parseInt(view.getTag().toString());
                            AnchorDetail anchorDetail = anchors.get(position).getDetail();
                            AnchorCollectionBean anchor = new AnchorCollectionBean();
                            anchor.setAnchorId(anchorDetail.getAnchor().getId());
                            anchor.setName(anchorDetail.getAnchor().getName());
                            anchor.setType(anchorDetail.getAnchor().getType());
                            AnchorCollectionDao.getInstance().insert(anchor);
                            if (null!=itemChangeListener) {
                                itemChangeListener.onDataChanged();
                            }
                            // The redraw lets getView query isCollected again and switch this row
                            // to the collected icon.
                            notifyDataSetChanged();
                        }
                    }

                });
    }


    /**
     * Holds a row's child views in the row's tag, so findViewById runs once per inflated view.
     */
    private static class ViewHolder {
        ImageView avatarView;
        TextView nameText;
        TextView descText;
        TextView matchText;
        ImageView collectIcon;
        ImageView playIcon;
        RelativeLayout playLayout;

    }

    /**
     * Optional callback told after an anchor is stored; the null check allows it to stay unset.
     */
    ItemChangeListener itemChangeListener;

    public void setItemChangeListener(ItemChangeListener listener) {
        itemChangeListener = listener;
    }

    public interface ItemChangeListener {
        void onDataChanged();
    }

    /**
     * Keeps references to the caller's lists and does not redraw, so notifyDataSetChanged must
     * follow.
     */
    public void setData(List<Anchor> anchors, List<String> matchRates, int playingPosition) {
        this.anchors = anchors;
        this.matchRates = matchRates;
        this.playingPosition = playingPosition;
    }
}
