/*
 * Shows the songs of one BgMusicItems category in item_bg_music rows. Each bind looks up the row's
 * DownloadTask to label its button, and caches that button in OnlineMusicFragment by item id so
 * updateProgress can rewrite it without a rebind. The play icon toggles a preview through
 * AudioPlayer, and playingPosition tracks it; the second callback given to AudioPlayer calls the
 * listener's resetAdapter.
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
import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.bl.bizinterface.model.BgMusicItem;
import com.my.peiyine.bl.bizinterface.model.BgMusicItems;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.ui.fragment.OnlineMusicFragment;
import com.my.utils.strings.StringUtil;

/**
 * Rows of one online music category. The play icon previews a row (the downloaded file when there
 * is one, otherwise the url) and tells the listener with isDownload false; tapping the row itself
 * is the list's item click (download or use). The button shows the download state of the row.
 */
public class MusicListAdapter extends BaseAdapter {

    public interface MusicItemListener {
        void playMusic(BgMusicItem item, boolean isDownload);

        void resetAdapter();
    }

    /**
     * getCount treats a null items as an empty list.
     */
    private final BgMusicItems items;
    private final Context context;
    private final MusicItemListener listener;
    /** 0: background music picker */
    private final int mode;
    /**
     * -1 when nothing is previewing.
     */
    private int playingPosition = -1;

    public MusicListAdapter(BgMusicItems items, Context context, MusicItemListener listener, int mode) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.mode = mode;
    }

    /**
     * Does not redraw; callers notify afterwards.
     */
    public void setPlayingPosition(int position) {
        this.playingPosition = position;
    }

    /** Stops the preview */
    public void stop() {
        // Releases the player before clearing the position; redrawing is left to the caller, as
        // preview does.
        AudioPlayer.release();
        playingPosition = -1;
    }

    /** Shows the progress of task on the button cached for its row */
    public void updateProgress(DownloadTask task) {
        // Finds the button cached under task.id; if none is found, nothing changes.
        TextView button = OnlineMusicFragment.getCachedView(task.id);
        if (button != null) {
            button.setText(stateText(task));
        }
    }

    private String stateText(DownloadTask task) {
        // No task means the song has not been queued for download.
        if (task == null) {
            return "下载";
        }
        switch (task.status) {
            case Finished:
                return "使用";
            case Waiting:
            case Downloading:
                if (task.totalLength > 0) {
                    // Multiplying by 100 before dividing keeps small fractions from becoming 0;
                    // e.g. 1,500 of 6,000 gives 150,000 / 6,000 = 25, shown as "25%".
                    return (int) (100 * task.downloadedLength / task.totalLength) + "%";
                }
                // An unknown total length shows waiting instead of dividing by zero.
                return "等待";
            default:
                // Any status other than those three offers to continue.
                return "继续";
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.item.size();
    }

    @Override
    public BgMusicItem getItem(int position) {
        return items.item.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bg_music, parent, false);
        }
        final BgMusicItem item = getItem(position);
        TextView titleTv = convertView.findViewById(R.id.m_title_tv);
        TextView button = convertView.findViewById(R.id.download_btn);
        ImageView playIv = convertView.findViewById(R.id.m_play_iv);
        // A non-empty size adds two spaces and an M suffix; e.g. name "Rain" and size "3.2" give
        // "Rain  3.2M".
        String size = StringUtil.isEmpty(item.getSize()) ? "" : "  " + item.getSize() + "M";
        titleTv.setText(item.getName() + size);
        // The free entry is built in, so it is always ready to use
        DownloadTask task = DownloadManage.getInstance().findTask(item);
        if (task == null && mode == 0 && StringUtil.isEmpty(item.getUrl())) {
            button.setText("使用");
        } else {
            button.setText(stateText(task));
        }
        // Re-cached on every bind so the entry for this id points at the button now showing it.
        OnlineMusicFragment.cacheView(item.getId(), button);
        // Set on every bind so a recycled row loses the pause icon of the row it showed before.
        playIv.setImageResource(position == playingPosition ? R.mipmap.icon_pause_gray : R.mipmap.icon_play_gray);
        playIv.setOnClickListener(v -> preview(position, item));
        return convertView;
    }

    private void preview(int position, BgMusicItem item) {
        // Tapping the row that is previewing stops it instead of restarting it.
        if (position == playingPosition) {
            stop();
            notifyDataSetChanged();
            return;
        }
        DownloadTask task = DownloadManage.getInstance().findTask(item);
        String source = item.getUrl();
        // Uses the local file only when its task is finished and the file still exists; otherwise
        // it streams the url.
        if (task != null && task.status == DownloadTask.Status.Finished && FileUtil.exists(task.localPath)) {
            source = task.localPath;
        }
        // With nothing to play there is no position change, no callback and no redraw.
        if (StringUtil.isEmpty(source)) {
            return;
        }
        // Set before the callbacks and the redraw, so both see this row as playing.
        playingPosition = position;
        // The first callback starts the player it receives; the second only asks the listener to
        // resetAdapter.
        AudioPlayer.playWithoutErrorListener(source, mp -> mp.start(), mp -> {
            if (listener != null) {
                listener.resetAdapter();
            }
        });
        if (listener != null) {
            // false marks this as a preview, not a download request.
            listener.playMusic(item, false);
        }
        notifyDataSetChanged();
    }
}
