/*
 * Plays a list of TTSData records one at a time in a single MediaPlayer that is prepared
 * asynchronously, moving on when a record completes. play releases the current player, fills the
 * title and text views, picks a source with sourceOf, converts headerless audio into a temporary
 * file and starts preparing. The prepared flag blocks seeking, toggling and the progress poll
 * until the new player is ready. A 500 ms loop on the main handler copies position and duration
 * into the seek bar and time label for the life of the screen.
 */
package com.my.peiyine.ui.play;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.PcmShareConverter;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.util.ArrayList;

import mediakit.core.util.audio.PcmWavConverter;

import SharedPrefs.Keeper.MessageUtils.TimeFormatter;

/**
 * Plays the records list (extra "data", ArrayList of TTSData) from position "pos": each record's
 * works MP3 when it is on the device, else its mix or raw file, else its cloud URL (share URL
 * first). When one record ends the next one plays; previous/next, pause and seeking are offered.
 */
public class PlayActivity2 extends BaseActivity {
    private ArrayList<TTSData> dataList;
    private int position;
    private MediaPlayer player;
    /**
     * True only from onPrepared until the next release; position, duration, seekTo and pause are
     * used only while it is set.
     */
    private boolean prepared;

    private TextView titleTv;
    private TextView textTv;
    private TextView timeTv;
    private ImageView playIv;
    private SeekBar seekBar;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());

    /**
     * Reschedules itself every 500 ms even while nothing plays, until onDestroy removes it; a
     * negative duration is shown as a bar maximum of 0.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared) {
                int current = player.getCurrentPosition();
                int total = player.getDuration();
                seekBar.setMax(Math.max(total, 0));
                seekBar.setProgress(current);
                timeTv.setText(TimeFormatter.format(current) + "/" + TimeFormatter.format(total));
            }
            progressHandler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play2);
        applyImmersiveTop(findViewById(R.id.root));
        // A missing extra becomes an empty list, which puts any start position out of range and
        // leads to the not-exist toast below.
        dataList = (ArrayList<TTSData>) getIntent().getSerializableExtra("data");
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        position = getIntent().getIntExtra("pos", 0);
        titleTv = findViewById(R.id.m_title_tv);
        textTv = findViewById(R.id.m_text_tv);
        timeTv = findViewById(R.id.m_time_tv);
        playIv = findViewById(R.id.m_play_iv);
        seekBar = findViewById(R.id.m_seek_bar);
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.m_prev_iv).setOnClickListener(v -> {
            if (position > 0) {
                play(position - 1);
            }
        });
        findViewById(R.id.m_next_iv).setOnClickListener(v -> {
            // Previous and next stop at the ends of the list instead of wrapping around.
            if (position < dataList.size() - 1) {
                play(position + 1);
            }
        });
        playIv.setOnClickListener(v -> togglePlay());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek; the progress task's own setProgress calls arrive with
                // fromUser false and so never seek.
                if (fromUser && player != null && prepared) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        progressHandler.post(progressTask);
        if (position >= 0 && position < dataList.size()) {
            play(position);
        } else {
            toast(getString(R.string.file_not_exist));
        }
    }

    /** The first playable source of a record, or null. */
    private static String sourceOf(TTSData data) {
        // A URL is returned without checking it can be reached, so a bad one only shows later
        // through the player's error listener.
        if (!StringUtil.isEmpty(data.mp3worksName) && FileUtil.exists(data.getMp3worksPath())) {
            return data.getMp3worksPath();
        }
        if (!StringUtil.isEmpty(data.mixPcmFileName) && FileUtil.exists(data.mixPcmFileName)) {
            return data.mixPcmFileName;
        }
        if (!StringUtil.isEmpty(data.rawPcmFileName) && FileUtil.exists(data.rawPcmFileName)) {
            return data.rawPcmFileName;
        }
        if (!StringUtil.isEmpty(data.shareUrl)) {
            return data.shareUrl;
        }
        return StringUtil.isEmpty(data.ossMp3Url) ? null : data.ossMp3Url;
    }

    private void play(int index) {
        release();
        position = index;
        TTSData data = dataList.get(index);
        // The title falls back to desc, then to text when both title and desc are empty.
        titleTv.setText(StringUtil.isEmpty(data.title) ? (StringUtil.isEmpty(data.desc) ? data.text : data.desc) : data.title);
        // The "|&|" separator stored in the text becomes a line break; the pipes are escaped
        // because replaceAll takes a regular expression.
        textTv.setText(data.text == null ? "" : data.text.replaceAll("\\|&\\|", "\n"));
        timeTv.setText("00:00/00:00");
        seekBar.setProgress(0);
        String source = sourceOf(data);
        if (source == null) {
            toast(getString(R.string.file_not_exist));
            return;
        }
        // MediaPlayer reads no headerless PCM: a .mykj or .pcm work is decoded into the tmp folder.
        if (source.endsWith("mykj")) {
            // The conversion runs on the main thread before the player is built, and every play
            // reuses the same file name, so the old file is deleted and overwritten.
            String mp3 = StoragePaths.rootTmpDirPath() + "play_voice.mp3";
            new File(mp3).delete();
            PcmShareConverter.convertToMp3(source, mp3);
            source = mp3;
        } else if (source.endsWith("pcm")) {
            String wav = StoragePaths.rootTmpDirPath() + "play_voice.wav";
            FileUtil.ensureDir(StoragePaths.rootTmpDirPath());
            // The raw PCM is wrapped as 16 kHz, mono, 16-bit.
            PcmWavConverter.convertPcmToWav(source, wav, 16000, 1, 16);
            source = wav;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(source);
            // Playback starts only here because prepareAsync returns before the source is ready.
            player.setOnPreparedListener(mp -> {
                prepared = true;
                mp.start();
                playIv.setImageResource(R.mipmap.icon_pause_gray);
            });
            // Auto-advance calls play, which releases this finished player first; after the last
            // record playback stops with the play icon shown.
            player.setOnCompletionListener(mp -> {
                playIv.setImageResource(R.mipmap.icon_play_gray);
                if (position < dataList.size() - 1) {
                    play(position + 1);
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                toast("播放失败");
                playIv.setImageResource(R.mipmap.icon_play_gray);
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener and move on to the next record.
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            toast("播放失败");
        }
    }

    private void togglePlay() {
        // With no ready player, a tap starts the current record again from the beginning instead
        // of toggling.
        if (player == null || !prepared) {
            if (position >= 0 && position < dataList.size()) {
                play(position);
            }
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            playIv.setImageResource(R.mipmap.icon_play_gray);
        } else {
            player.start();
            playIv.setImageResource(R.mipmap.icon_pause_gray);
        }
    }

    private void release() {
        prepared = false;
        if (player != null) {
            try {
                // stop throws IllegalStateException in some states, such as before preparation
                // ends; it is ignored so that release still runs.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The poll is removed before release so it cannot run against a released player.
        progressHandler.removeCallbacks(progressTask);
        release();
        super.onDestroy();
    }
}
