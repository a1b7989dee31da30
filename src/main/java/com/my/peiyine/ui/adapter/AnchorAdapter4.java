/*
 * Lists anchors as rows with a name, a description, a head image and a preview label, and plays an
 * anchor's audio preview when its image or label is tapped. selectedPosition holds the row whose
 * preview is playing, or -1 for none. A tap starts AudioPlayer: its prepared callback starts
 * playback and marks the row, and its completion callback clears the mark. setSelectedPosition
 * redraws both the old and the new row, so only the marked row shows the playing label, and it
 * releases the player when the mark is cleared.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;
import com.my.peiyine.bl.tts.Anchor;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.ui.adapter.rv.ListAdapter2;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class AnchorAdapter4 extends ListAdapter2<Anchor> {

    /**
     * Row whose preview is playing, or -1 for none; it is package-private and is read by the view
     * holder's bindView and by its click handler.
     */
    int selectedPosition = -1;

    public AnchorAdapter4(Context context) {
        super(context);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Keeps the previous row so that both rows get rebound; for example, moving from 2 to 5
        // redraws rows 5 and 2, and a repeat call with the same value redraws nothing.
        int oldPos = this.selectedPosition;
        if (oldPos != selectedPosition) {
            this.selectedPosition = selectedPosition;
            this.notifyItemChanged(selectedPosition);
        }
        if (oldPos != selectedPosition) {
            this.notifyItemChanged(oldPos);
        }

        // Nothing selected any more: stop the preview playback
        if (selectedPosition == -1) {
            AudioPlayer.release();
        }

    }

    @Override
    public BaseRecyclerAdapter<?>.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new AnchorViewHolder();
    }

    final class AnchorViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder {
        private final TextView nameText;
        private final TextView descText;
        private final TextView clickToListenText;
        private final ImageView headImage;

        public AnchorViewHolder() {
            super(R.layout.item_welcome);
            nameText = (TextView) findView(R.id.anchor_name_tv);
            descText = (TextView) findView(R.id.anchor_desc_tv);
            clickToListenText = (TextView) findView(R.id.click_to_listen_tv);
            headImage = (ImageView) findView(R.id.anchor_head_iv);

        }

        @Override
        public void bindView(int position) {

            final Anchor anchor = getItem(position);

            nameText.setText(anchor.getDetail().getAnchor().getName());

            descText.setText((anchor.getDetail().getAnchor().getCharacter()));

            // The icon value is stored as a tag on the ImageView, so a recycled view that already
            // shows this icon skips reloading, while a different icon triggers ImageLoader.load
            // and updates the tag.
            if (!anchor.getDetail().getAnchor().getIcon().equals(headImage.getTag(R.id.anchor_head_iv))) {
                ImageLoader.load(getContext(), headImage, anchor);
                headImage.setTag(R.id.anchor_head_iv, anchor.getDetail().getAnchor().getIcon());
            }

            // The label text depends on selectedPosition, which is why setSelectedPosition
            // notifies the old row as well as the new one.
            if (selectedPosition == position) {
                clickToListenText.setText("暂停试听");
            } else {
                clickToListenText.setText("点击试听");
            }


            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLogger.log(selectedPosition != position);
                    // A tap on any row other than the playing one starts its preview, but the row
                    // is only marked in onPrepared, so the label changes once the audio is ready;
                    // a tap on the playing row clears the mark, which releases the player.
                    if (selectedPosition != position) {

                        AudioPlayer.playWithoutErrorListener(
                                anchor.getDetail().getAnchor().getUrl(),
                                new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mp.start();
                                        setSelectedPosition(position);
                                    }
                                },
                                new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        setSelectedPosition(-1);
                                    }
                                }
                        );
                    } else {
                        setSelectedPosition(-1);
                    }
                }
            };
            // Image and label share one listener, so either of them toggles the preview on and
            // off.
            headImage.setOnClickListener(onClickListener);
            clickToListenText.setOnClickListener(onClickListener);
        }
    }
}
