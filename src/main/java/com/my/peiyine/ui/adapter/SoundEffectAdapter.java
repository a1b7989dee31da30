/*
 * Recycler rows for sound effects built on ListAdapter2. Each row shows the name, the duration in
 * seconds and a download state label looked up in DownloadManage. preview plays the finished local
 * file when one exists and the URL otherwise, and keeps playingPosition as the single playing row.
 * It redraws only the rows whose icon changes. The owner calls release when leaving, so the shared
 * AudioPlayer stops and no row stays marked.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;
import com.my.peiyine.bl.bizinterface.model.SoundEffectBean;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.ui.adapter.rv.ListAdapter2;
import com.my.utils.strings.StringUtil;

/**
 * Sound effect rows: the play icon previews the sound (its downloaded file when there is one,
 * otherwise its url); a tap on the row is the item click (download and use). release() stops the
 * preview.
 */
public class SoundEffectAdapter extends ListAdapter2<SoundEffectBean> {
    /**
     * Row whose preview is playing, -1 for none; only preview, its completion callback and release
     * change it.
     */
    private int playingPosition = -1;

    public SoundEffectAdapter(Context context) {
        super(context);
    }

    /**
     * Does not redraw; when preview uses it, preview follows it with notifyItemChanged.
     */
    public void release() {
        AudioPlayer.release();
        playingPosition = -1;
    }

    @Override
    public BaseRecyclerAdapter<?>.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SoundHolder();
    }

    private void preview(int position) {
        // Tapping the playing row stops it instead of restarting it.
        if (position == playingPosition) {
            release();
            notifyItemChanged(position);
            return;
        }
        SoundEffectBean bean = getItem(position);
        DownloadTask task = DownloadManage.getInstance().findTask(bean);
        String source = bean.getUrlPath();
        // The local file is used only if the download finished and the file is still on disk;
        // otherwise playback falls back to the URL.
        if (task != null && task.status == DownloadTask.Status.Finished && FileUtil.exists(task.localPath)) {
            source = task.localPath;
        }
        // With no source nothing plays, and the playing row is left unchanged.
        if (StringUtil.isEmpty(source)) {
            return;
        }
        int old = playingPosition;
        playingPosition = position;
        // The bounds check is needed because the list may have shrunk since old was set.
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
        AudioPlayer.playWithoutErrorListener(source, mp -> mp.start(), mp -> {
            // Second callback: it clears whichever row is marked playing at that moment and
            // redraws it if that row is still in range.
            int done = playingPosition;
            playingPosition = -1;
            if (done >= 0 && done < getItemCount()) {
                notifyItemChanged(done);
            }
        });
    }

    private final class SoundHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder {
        private final ImageView playIv = findView(R.id.m_play_iv);
        private final TextView titleTv = findView(R.id.m_title_tv);
        private final TextView durationTv = findView(R.id.m_duration_tv);
        private final TextView stateTv = findView(R.id.m_state_tv);

        SoundHolder() {
            super(R.layout.item_sound_effect);
        }

        @Override
        public void bindView(int position) {
            SoundEffectBean bean = getItem(position);
            titleTv.setText(bean.getSoundname());
            durationTv.setText(StringUtil.isEmpty(bean.getDuration()) ? "" : bean.getDuration() + "秒");
            DownloadTask task = DownloadManage.getInstance().findTask(bean);
            // No task and a finished task both read "使用".
            if (task == null || task.status == DownloadTask.Status.Finished) {
                stateTv.setText("使用");
            } else if (task.totalLength > 0 && (task.status == DownloadTask.Status.Downloading
                    || task.status == DownloadTask.Status.Waiting)) {
                // Example: 512 of 2048 bytes downloaded gives 100 * 512 / 2048 = 25, shown as
                // "25%". Requiring totalLength > 0 keeps the division from running on an unknown
                // size.
                stateTv.setText((int) (100 * task.downloadedLength / task.totalLength) + "%");
            } else {
                // Any other status, or a total length of 0 or less, shows "继续".
                stateTv.setText("继续");
            }
            playIv.setImageResource(position == playingPosition ? R.mipmap.icon_pause_gray : R.mipmap.icon_play_gray);
            playIv.setOnClickListener(v -> preview(position));
        }
    }
}
