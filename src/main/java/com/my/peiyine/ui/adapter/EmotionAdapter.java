/*
 * Lists audio sample items and lets the user start or stop playback by tapping them. A tap on the
 * selected item stops it; a tap elsewhere records it as selected and pending, then either reports
 * the choice to the listener through onProgress or plays the item's URL through AudioPlayer,
 * depending on playSwitch. playAt's prepare and completion callbacks report to the listener
 * through onUpdate and redraw the list. bindView reads the shared position fields to draw the
 * pending item with a play icon and, when the player is already released, clears the selection.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;
import com.my.peiyine.bl.bizinterface.model.AnchorDetail;
import com.my.peiyine.callback.listener.IntPairCallback;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.ui.adapter.rv.ListAdapter2;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class EmotionAdapter extends ListAdapter2<AnchorDetail.SampleBean> {

    /**
     * -1 means nothing is selected; selectedPosition and playingPosition are always set and
     * cleared together.
     */
    int selectedPosition = -1;
    int playingPosition = -1;
    boolean playSwitch = true;
    /**
     * Copied into playingPosition on each new selection; bindView compares the two to see whether
     * the selected item is the one playing.
     */
    int playIndex = 0;
    /**
     * The item drawn highlighted with the play icon. Neither stopPlay nor playback completion
     * resets it, so the last tapped item stays highlighted until another tap.
     */
    int pendingPosition = -1;
    IntPairCallback listener;
    int layoutId = R.layout.adapter_emotion2;

    public EmotionAdapter(Context context) {
        super(context);
    }

    /**
     * The selection is cleared first, so with playSwitch off the listener receives -1 as its
     * second argument; with it on, the shared player is released. No redraw happens here.
     */
    public void stopPlay(int position) {
        selectedPosition = -1;
        playingPosition = -1;

        if (!isPlaySwitch2()) {
            if (listener != null) {
                listener.onProgress(position, playingPosition);
            }
        } else {
            AudioPlayer.release();
        }
    }

    public void setPendingPosition(int position) {
        this.pendingPosition = position;
    }

    public void setSelection(int selectedPosition, int playingPosition) {
        this.selectedPosition = selectedPosition;
        this.playingPosition = playingPosition;
    }

    /**
     * Falls back to 0 when no item has been tapped.
     */
    public int getPendingPosition() {
        return pendingPosition == -1 ? 0 : pendingPosition;
    }

    /**
     * On prepare, playback starts and the listener gets p and the current playingPosition; on
     * completion, the selection is cleared first, so the listener gets -1. Tapping item 3 with
     * playIndex 0 gives onUpdate(3, 0), then onUpdate(3, -1) when the clip ends.
     */
    public void playAt(final int p) {
        AudioPlayer.playWithoutErrorListener(getItems().get(p).getUrl(), new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (listener != null) {
                    DebugLogger.log("onPlayClick");
                    listener.onUpdate(p, playingPosition);
                }
                notifyDataSetChanged();
            }
        }, new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                selectedPosition = -1;
                playingPosition = -1;

                if (listener != null) {
                    DebugLogger.log("onPlayClick");
                    listener.onUpdate(p, playingPosition);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public EmotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EmotionViewHolder();
    }

    public boolean isPlaySwitch2() {
        return playSwitch;
    }

    /**
     * Each holder inflates layoutId through the base holder's constructor and looks up its three
     * views once.
     */
    private final class EmotionViewHolder
            extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder {

        private final ImageView iconView;
        private final TextView nameView;
        private final LinearLayout rootLayout;

        public EmotionViewHolder() {
            super(layoutId);
            nameView = (TextView) findView(R.id.m_emotion_tv);
            iconView = (ImageView) findView(R.id.iv_emotion_icon);
            rootLayout = (LinearLayout) findView(R.id.m_root_ll);
        }

        /**
         * Tapping item 2 while nothing is selected sets selected and pending to 2; tapping item 2
         * again calls stopPlay(2).
         */
        private void onItemClick(final int position, View view) {
            if (selectedPosition != -1 && selectedPosition == position) {
                stopPlay(position);
            } else {
                selectedPosition = position;
                playingPosition = playIndex;
                pendingPosition = position;
                DebugLogger.logValue("isPlaySwitch()=" + isPlaySwitch2());
                if (!isPlaySwitch2()) {
                    if (listener != null) {
                        listener.onProgress(position, playingPosition);
                    }
                    EmotionAdapter.this.notifyDataSetChanged();
                } else {
                    playAt(position);
                }
            }
        }

        @Override
        public void bindView(final int position) {
            AnchorDetail.SampleBean item = EmotionAdapter.this.getItem(position);
            // Names shorter than two characters are shown whole.
            nameView.setText(item.getName().substring(0, Math.min(2, item.getName().length())));

            // Drop the selection when playback of this item has already ended.
            if (selectedPosition == position && playingPosition == playIndex) {
                boolean mediaPlayerIsReleased = AudioPlayer.isReleased();
                if (mediaPlayerIsReleased) {
                    selectedPosition = -1;
                    playingPosition = -1;
                } else {
                    // While the player is still live, the playing item is forced back to pending
                    // so its highlight survives a rebind.
                    pendingPosition = position;
                }
            }

            // Only the adapter_emotion2 layout gets the background change; with any other layout,
            // only the icon switches between the play icon and the item's image.
            if (pendingPosition == position) {
                if (layoutId == R.layout.adapter_emotion2) {
                    rootLayout.setBackgroundResource(R.drawable.shape_cededed_r3);
                }
                iconView.setImageResource(R.mipmap.ic_emotion_play);
            } else {
                if (layoutId == R.layout.adapter_emotion2) {
                    rootLayout.setBackgroundResource(android.R.color.transparent);
                }
                ImageLoader.load(iconView, item);
            }

            // The click listener is reset on every bind, so it always carries the position of the
            // latest bind.
            rootLayout.setOnClickListener(v -> onItemClick(position, v));
        }
    }

}
