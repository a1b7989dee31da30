/*
 * Shows a reorderable list of TTSData records as rows with a title, an anchor avatar, a time, an
 * optional status label and play, export, share and more buttons. Each tap is passed on to an
 * OnRecordActionListener. The adapter keeps the index of the playing row in playingPosition and
 * that row's play or pause state in playingMap. bindView picks the play or pause icon from these
 * two fields, and the play button changes them. moveItem reorders the list and shifts both fields
 * so the playing row keeps its state. setListener must be called before any tap, because the click
 * handlers call listener without a null check.
 */
package com.my.peiyine.ui.adapter.rv;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.bl.tts.Anchor;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.support.ToastCapable;
import com.my.peiyine.support.ToastHelper;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.utils.strings.StringUtil;
import com.my.widget.CircleImageView;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RecordListAdapter extends ListAdapter2<TTSData> implements ToastCapable,
        RecordAdapterContracts.RecordActionCallback {
    // Play/pause state of the item at playingPosition
    HashMap<Integer, Boolean> playingMap = new HashMap();
    /**
     * -1 means no row is playing, and it never matches a bound position, since positions start at
     * 0.
     */
    public int playingPosition = -1;
    OnRecordActionListener listener;

    public RecordListAdapter(Context context) {
        super(context);
        context2 = context;
    }

    @Override
    public BaseRecyclerAdapter<?>.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordViewHolder();
    }


    public void setListener(OnRecordActionListener listener) {
        this.listener = listener;
    }

    /**
     * Moves one item by swapping neighbours step by step, so moving from 1 to 3 turns A,B,C,D into
     * A,C,D,B. The playing index follows the move: the moved row takes toPosition, and a row
     * between the two ends shifts one place toward fromPosition. For example, playing at 2 becomes
     * 1 in that move, matching C's new place.
     */
    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i = i + 1) {
                List<TTSData> items = getItems();
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(getItems(), i, i - 1);
            }
        }
        int oldPlaying = playingPosition;
        if (playingPosition == fromPosition) {
            playingPosition = toPosition;
        } else if (fromPosition < toPosition && playingPosition > fromPosition && playingPosition <= toPosition) {
            playingPosition--;
        } else if (fromPosition > toPosition && playingPosition >= toPosition && playingPosition < fromPosition) {
            playingPosition++;
        }
        // Re-keys the saved state under the new index; when the index did not change, the same key
        // is removed and put back.
        Boolean playingState = playingMap.remove(oldPlaying);
        if (playingState != null) {
            playingMap.put(playingPosition, playingState);
        }
        // Only moves the row without rebinding it, so the click handlers read getAdapterPosition
        // at tap time instead of relying on the position captured in bindView.
        notifyItemMoved(fromPosition, toPosition);
    }


    private final class RecordViewHolder extends BaseViewHolder
            implements RecordAdapterContracts.RecordItemContract {
        RecordViewHolder() {
            super(R.layout.adapter_my_record);
        }

        private final TextView titleView = (TextView) findView(R.id.m_title_tv);
        CircleImageView headView = (CircleImageView) findView(R.id.m_head_iv);
        RelativeLayout rootLayout = (RelativeLayout) findView(R.id.m_root_rl);
        private final TextView statusView = (TextView) findView(R.id.m_status2_tv);
        LinearLayout moreLayout = (LinearLayout) findView(R.id.m_more_ll);
        LinearLayout playLayout = (LinearLayout) findView(R.id.m_play_ll);
        private final ImageView playIcon = (ImageView) findView(R.id.m_play_iv);
        LinearLayout exportLayout = (LinearLayout) findView(R.id.m_export_ll);
        private final TextView timeView = (TextView) findView(R.id.m_time_tv);
        LinearLayout shareLayout = (LinearLayout) findView(R.id.m_share_ll);

        @Override
        public void resetBackground() {
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(android.R.color.white));
        }

        @Override
        public void highlightBackground() {
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.third_txt));
        }


        @Override
        public void bindView(final int position) {
            final TTSData data = getItem(position);
            // The title falls back to desc and then to text whenever the earlier field is empty.
            if (StringUtil.isEmpty(data.title)) {
                if (StringUtil.isEmpty(data.desc)) {
                    titleView.setText(data.text);
                } else {
                    titleView.setText(data.desc);
                }
            } else {
                titleView.setText(data.title);
            }
            // A stored avatar URL is used first; otherwise the avatar comes from the anchor
            // matching voiceName, and the default face is shown when no anchor matches.
            if (!StringUtil.isEmpty(data.anchorImgUrl)) {
                ImageLoader builder = ImageLoader.create(context2);
                builder.placeholder(R.mipmap.default_face);
                builder.load(data.anchorImgUrl);
                builder.into(headView);
            } else {
                Anchor anchor = AnchorManager.instance().getAnchorByName(data.voiceName);
                if (anchor != null) {
                    // This path casts context2 to Activity, so the adapter needs an Activity
                    // context whenever a record without an avatar URL has a matching anchor.
                    ImageLoader builder = ImageLoader.create((Activity) context2);
                    builder.placeholder(R.mipmap.default_face);
                    builder.load(anchor.getDetail().getAnchor().getIcon());
                    builder.into(headView);

                } else {
                    headView.setImageResource(R.mipmap.default_face);
                }
            }

            // time must hold at least 16 characters, or substring throws
            // StringIndexOutOfBoundsException.
            timeView.setText(data.time.substring(0, 16));
            // The label is hidden first because a recycled holder may still show it from another
            // row; status 2 is the only value that shows it, as a non-clickable label.
            statusView.setVisibility(View.GONE);
            if (data.status == 2) {
                statusView.setText("作品过期");
                statusView.setClickable(false);
                statusView.setVisibility(View.VISIBLE);

            }
            // Binding the playing row records it as playing and shows the pause icon; every other
            // row gets the play icon.
            if (playingPosition == position) {
                playingMap.put(playingPosition, true);
                playIcon.setImageResource(R.mipmap.icon_pause_gray);
            } else {
                playIcon.setImageResource(R.mipmap.icon_play_gray);
            }
            playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = getAdapterPosition();
                    // A tap inside the throttle window shows a toast and is ignored.
                    if (CommonUtils.isThrottled(1000)) {
                        RecordListAdapter.this.toast("请不要快速重复点击！");
                        return;
                    }
                    // Same item toggles pause/resume; another item starts playing and refreshes the list
                    if (playingPosition == position) {
                        // A missing entry counts as paused, so that tap resumes playback. A true
                        // entry pauses: the icon switches to play and the listener gets
                        // onPlayChanged(data, false, false).
                        if (playingMap.get(position) != null && playingMap.get(position)) {
                            if (playingMap.get(position)) {
                                playIcon.setImageResource(R.mipmap.icon_play_gray);
                                playingMap.put(playingPosition, false);
                                listener.onPlayChanged(data, false, false);

                            } else {
                                playIcon.setImageResource(R.mipmap.icon_pause_gray);
                                playingMap.put(playingPosition, true);
                                listener.onPlayChanged(data, false, true);

                            }
                        } else {
                            playIcon.setImageResource(R.mipmap.icon_pause_gray);
                            listener.onPlayChanged(data, false, true);
                            playingMap.put(playingPosition, true);
                        }

                    } else {
                        // A different row becomes the only map entry and is reported with
                        // isPlayingChanged true. Every row is then rebound so the old row goes
                        // back to the play icon.
                        playingPosition = position;
                        playingMap.clear();
                        playingMap.put(playingPosition, true);
                        listener.onPlayChanged(data, true, true);
                        notifyDataSetChanged();

                    }

                }
            });

            exportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onExportClick(data);
                }
            });

            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // More, share and row taps pass the current adapter position, while export
                    // passes only the record.
                    listener.onMoreClick(data, getAdapterPosition());
                }
            });
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShareClick(data, getAdapterPosition());
                }
            });
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public void toast(CharSequence message) {
        // Both toast overloads go through ToastHelper, with this adapter as the ToastCapable
        // source.
        ToastHelper.showToast(this, message);
    }

    @Override
    public void toast(Object toast, long timeout) {
        ToastHelper.showToast(this, toast, timeout);
    }

    /**
     * In onPlayChanged, isPlayingChanged is true only when a different row starts playing, and
     * playTTS is true to play or resume and false to pause.
     */
    public interface OnRecordActionListener {
        void onItemClick(int position);

        void onMoreClick(TTSData data, int position);

        void onExportClick(TTSData data);

        void onPlayChanged(TTSData data, boolean isPlayingChanged, boolean playTTS);

        void onShareClick(TTSData data, int position);
    }

    /**
     * Set once in the constructor and read only by bindView to load avatars.
     */
    Context context2;
}
