/*
 * Plays a TTSData recording's PCM audio as soon as the screen opens. It streams the file into an
 * AudioTrack on a background thread. The UI thread and the worker share the playing flag and the
 * playThread reference: the play button flips playing, and a worker keeps writing only while
 * playing is true and it is still the thread in playThread. The worker posts the elapsed time, and
 * the play icon when it ends on its own, back to the UI thread. Closing the screen clears playing,
 * so the worker stops after its current buffer.
 */
package com.my.peiyine.ui.play;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.utils.strings.StringUtil;

import java.io.FileInputStream;
import java.io.InputStream;

import SharedPrefs.Keeper.MessageUtils.TimeFormatter;

/**
 * Plays one saved recording (TTSData): its mix file when there is one, otherwise its raw file,
 * both 16 kHz 16-bit mono PCM. The button toggles play and stop; the time shows the position.
 */
public class MusicPlayerActivity2 extends BaseActivity {
    private static final int SAMPLE_RATE = 16000;

    private TTSData ttsData;
    private ImageView playIv;
    private TextView timeTv;
    /**
     * Volatile because the UI thread writes these fields and the worker thread reads them in its
     * loop condition.
     */
    private volatile boolean playing = false;
    private volatile Thread playThread;

    public static void start(Activity activity, TTSData data) {
        Intent intent = new Intent(activity, MusicPlayerActivity2.class);
        intent.putExtra("key_tts_data", data);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player2);
        applyImmersiveTop(findViewById(R.id.root));
        // ttsData stays null if the extra is missing; pcmPath then returns null and startPlay only
        // shows a toast.
        ttsData = (TTSData) getIntent().getSerializableExtra("key_tts_data");
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        playIv = findViewById(R.id.m_play_iv);
        timeTv = findViewById(R.id.m_time_tv);
        if (ttsData != null) {
            ((TextView) findViewById(R.id.m_title_tv)).setText(ttsData.title);
            ((TextView) findViewById(R.id.m_desc_tv)).setText(ttsData.desc);
        }
        playIv.setOnClickListener(v -> {
            if (playing) {
                stopPlay();
            } else {
                startPlay();
            }
        });
        startPlay();
    }

    /**
     * Prefers the mix file only when its name is set and it exists on disk. Otherwise it returns
     * the raw file name without checking it, and startPlay does that check.
     */
    private String pcmPath() {
        if (ttsData == null) {
            return null;
        }
        if (!StringUtil.isEmpty(ttsData.mixPcmFileName) && FileUtil.exists(ttsData.mixPcmFileName)) {
            return ttsData.mixPcmFileName;
        }
        return ttsData.rawPcmFileName;
    }

    private void startPlay() {
        final String path = pcmPath();
        if (StringUtil.isEmpty(path) || !FileUtil.exists(path)) {
            toast(getString(R.string.file_not_exist));
            return;
        }
        // playing and the pause icon are set on the UI thread before the worker starts, so a tap
        // right after opening already sees a playing state and stops it.
        playing = true;
        playIv.setImageResource(R.mipmap.icon_pause_gray);
        playThread = new Thread(() -> {
            // getMinBufferSize returns a negative error code for an unsupported format. Math.max
            // keeps the buffer at 4096 bytes or more in that case, and the same size is used as
            // the read chunk.
            int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            int bufferSize = Math.max(minSize, 4096);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            long written = 0;
            try (InputStream in = new FileInputStream(path)) {
                track.play();
                byte[] buffer = new byte[bufferSize];
                int length;
                // The playThread identity check makes an older worker quit once startPlay has
                // replaced it, even when playing was set back to true in between, as after a quick
                // stop then play. A read of zero or -1 (end of file) also ends the loop.
                while (playing && playThread == Thread.currentThread() && (length = in.read(buffer)) > 0) {
                    track.write(buffer, 0, length);
                    // Elapsed time comes from the bytes handed to the track: 64000 bytes / (16000
                    // × 2) gives 2000 ms. Because the track buffers ahead, the shown time can lead
                    // what is heard by up to one buffer.
                    written += length;
                    // 2 bytes per sample
                    final int ms = (int) (written * 1000 / (SAMPLE_RATE * 2L));
                    runOnUiThread(() -> timeTv.setText(TimeFormatter.format(ms)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // stop throws IllegalStateException on a track that never initialized;
                    // ignoring it lets release still run.
                    track.stop();
                } catch (IllegalStateException ignored) {
                }
                track.release();
                // Only the current worker resets playing and the icon, so an old worker that
                // finishes late does not undo a newer playback's state.
                if (playThread == Thread.currentThread()) {
                    playing = false;
                    runOnUiThread(() -> playIv.setImageResource(R.mipmap.icon_play_gray));
                }
            }
        });
        playThread.start();
    }

    /**
     * Only signals the worker; the worker's finally block stops and releases the track after its
     * current write returns.
     */
    private void stopPlay() {
        playing = false;
        playIv.setImageResource(R.mipmap.icon_play_gray);
    }

    @Override
    protected void onDestroy() {
        // Without this the worker would keep playing after the activity is gone.
        stopPlay();
        super.onDestroy();
    }
}
