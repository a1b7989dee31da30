/*
 * Previews a saved work with optional background music and, on save, mixes the two into an MP3
 * before passing the work to RemarkActivity. onCreate reads the work and the pause lengths, ties
 * the volume bars to SettingsStore and starts prepareVoice, which converts the voice on a worker
 * thread and enables the play button once voicePath is set. onResume and the music picker's result
 * call refreshMusic to turn the chosen music name into selectedTask. setPlayMode moves two
 * MediaPlayers, voice and looping music, between playing, paused and released. save checks the
 * unlock state and starts AudioLoopMixTask, and MixCallback opens RemarkActivity on success.
 */
package com.my.peiyine.ui.tts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.PcmShareConverter;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.media.ffmpeg.AudioLoopMixTask;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.ui.bgmusic.SelectMusicActivity;
import com.my.peiyine.ui.works.RemarkActivity;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import mediakit.core.util.audio.PcmWavConverter;

/**
 * Work settings and preview: plays the work (extra "key_tts_data") with the chosen background
 * music at the chosen volumes, lets the user change or drop the music, and on 保存 mixes the music
 * under the voice (the voice starts after the "start" pause, the music runs on for the "end" pause)
 * and opens RemarkActivity to name and store the work. Paid music must be unlocked first
 * (TTsSettingsActivity2$10).
 */
public class TTsSettingsActivity2 extends BaseActivity {
    /**
     * Request code for SelectMusicActivity; onActivityResult refreshes the music for it whatever
     * the result code.
     */
    private static final int REQUEST_MUSIC = 1000;

    TTSData ttsData;
    /**
     * Seconds read from the extras "start" and "end", 0 when absent; they are shown, rounded into
     * the work's before and after times, passed to RemarkActivity and used to size the mix.
     */
    float startPause;
    float endPause;
    /** Re-reads the chosen background music on resume; false while SelectMusicActivity answers. */
    boolean needRefresh = true;
    /** 0 stopped, 1 playing, 2 paused */
    int playMode = 0;
    /**
     * null means no music; otherwise either a finished download matched by name or a built-in
     * placeholder pointing at diamond.mp3.
     */
    DownloadTask selectedTask;

    private TextView mPlayTv;
    private TextView mMusicTv;
    private TextView mSaveTv;
    private MediaPlayer voicePlayer;
    private MediaPlayer musicPlayer;
    private String voicePath;
    /**
     * Milliseconds; known once a preview has prepared the voice, otherwise probed in save.
     */
    private int voiceDuration;

    public static void start(Activity activity, TTSData data) {
        Intent intent = new Intent(activity, TTsSettingsActivity2.class);
        intent.putExtra("key_tts_data", data);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts_settings2);
        ttsData = (TTSData) getIntent().getSerializableExtra("key_tts_data");
        startPause = getIntent().getFloatExtra("start", 0);
        endPause = getIntent().getFloatExtra("end", 0);
        // Returning here leaves mPlayTv null, which is why setPlayMode checks it before setting
        // the label; onResume skips refreshMusic while ttsData is null.
        if (ttsData == null) {
            toast("作品不存在");
            finish();
            return;
        }
        applyImmersiveTop(findViewById(R.id.title_layout));
        ((TextView) findViewById(R.id.m_title_tv)).setText("作品设置");
        ((TextView) findViewById(R.id.m_text_tv)).setText(StringUtil.isEmpty(ttsData.text) ? "" : ttsData.text.replace("|&|", "\n"));
        ((TextView) findViewById(R.id.m_pause_tv)).setText(String.format(Locale.US, "开头停顿%.1f秒  结尾停顿%.1f秒", startPause, endPause));
        mPlayTv = findViewById(R.id.m_play_tv);
        mMusicTv = findViewById(R.id.m_music_tv);
        mSaveTv = findViewById(R.id.m_save_tv);
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        mPlayTv.setOnClickListener(v -> setPlayMode(playMode == 1 ? 2 : 1));
        findViewById(R.id.m_music_change_tv).setOnClickListener(v -> {
            // onActivityResult already refreshes the music, so the following onResume is told to
            // skip it; the preview is paused before the picker opens.
            needRefresh = false;
            setPlayMode(2);
            startActivityForResult(new Intent(this, SelectMusicActivity.class), REQUEST_MUSIC);
        });
        findViewById(R.id.m_music_off_tv).setOnClickListener(v -> {
            // With the name cleared, refreshMusic finds no music, leaves selectedTask null and
            // turns the music flag off again.
            SettingsStore.getInstance().setBackgroundMusicName("");
            SettingsStore.getInstance().setIsBackgroundMusic(false);
            refreshMusic();
        });
        mSaveTv.setOnClickListener(v -> save());
        VolumeListener volumeListener = new VolumeListener();
        SeekBar textSb = findViewById(R.id.m_text_volume_sb);
        // Volumes are stored as 0..1 fractions and shown on a 0..100 bar, e.g. 0.8 shows as 80.
        textSb.setProgress((int) (SettingsStore.getInstance().getTextVolume() * 100));
        textSb.setOnSeekBarChangeListener(volumeListener);
        SeekBar musicSb = findViewById(R.id.m_music_volume_sb);
        musicSb.setProgress((int) (SettingsStore.getInstance().getBackgroundMusicVolume() * 100));
        musicSb.setOnSeekBarChangeListener(volumeListener);
        prepareVoice();
    }

    /**
     * The work's audio is turned into something MediaPlayer plays (a .mykj or raw .pcm work is
     * decoded into the tmp folder) on a worker thread.
     */
    private void prepareVoice() {
        // MixCallback stores the voice-plus-music mix in mixPcmFileName, so that file is used only
        // when no music is chosen; with music chosen the raw voice is used, so music is not mixed
        // in twice.
        final String src = StringUtil.isNotEmpty(ttsData.mixPcmFileName) && FileUtil.exists(ttsData.mixPcmFileName)
                && StringUtil.isEmpty(SettingsStore.getInstance().getBackgroundMusicName())
                ? ttsData.mixPcmFileName : ttsData.rawPcmFileName;
        if (src == null || !FileUtil.exists(src)) {
            toast("作品音频不存在");
            return;
        }
        // The button stays disabled until voicePath is set, and setPlayMode(1) and save also
        // return early while it is null.
        mPlayTv.setEnabled(false);
        new Thread(() -> {
            String path = src;
            FileUtil.ensureDir(StoragePaths.rootTmpDirPath());
            if (src.endsWith("mykj")) {
                // The file names here are fixed, so each opening of the screen overwrites the
                // previous conversion; a source that is neither .mykj nor .pcm is played as it is.
                path = StoragePaths.rootTmpDirPath() + "settings_voice.mp3";
                new File(path).delete();
                PcmShareConverter.convertToMp3(src, path);
            } else if (src.endsWith("pcm")) {
                path = StoragePaths.rootTmpDirPath() + "settings_voice.wav";
                PcmWavConverter.convertPcmToWav(src, path, 16000, 1, 16);
            }
            final String result = path;
            runOnUiThread(() -> {
                // The result is dropped once the screen is finishing, so the views of a closed
                // activity are not touched.
                if (isFinishing()) {
                    return;
                }
                voicePath = result;
                mPlayTv.setEnabled(true);
            });
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needRefresh is set back to true after each resume, so only the one resume after the
        // picker is skipped.
        if (needRefresh && ttsData != null) {
            refreshMusic();
        }
        needRefresh = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MUSIC) {
            refreshMusic();
        }
    }

    /**
     * Finds the chosen background music (SettingsStore name) among the downloads, as the dubbing
     * screen does; the built-in free music is used when the name matches no download.
     */
    void refreshMusic() {
        setPlayMode(0);
        selectedTask = null;
        String name = SettingsStore.getInstance().getBackgroundMusicName();
        // Matching ignores case and looks only at finished downloads; a name equal to the
        // R.string.empty text counts as no music.
        if (StringUtil.isNotEmpty(name) && !name.equals(getString(R.string.empty))) {
            ArrayList<DownloadTask> tasks = DownloadManage.getInstance().getFinishedTasks();
            for (DownloadTask task : tasks) {
                if (name.equalsIgnoreCase(task.name)) {
                    selectedTask = task;
                    break;
                }
            }
            if (selectedTask == null) {
                // An unmatched name falls back to the built-in free track with score 0, which
                // isLocked never blocks; if diamond.mp3 is not in the music folder, musicPath
                // returns null and the preview and save go on without music.
                selectedTask = new DownloadTask();
                selectedTask.name = "免费音乐";
                selectedTask.score = 0;
                selectedTask.taskFrom = DownloadTask.TaskFrom.Raw;
                selectedTask.rawId = R.raw.diamond;
                selectedTask.localPath = StoragePaths.musicDirPath() + "diamond.mp3";
            }
        }
        SettingsStore.getInstance().setIsBackgroundMusic(selectedTask != null);
        mMusicTv.setText(selectedTask == null ? "无背景音乐" : selectedTask.name);
    }

    /** The playable file of a music task: the converted "<path>.mp3" copy when there is one. */
    private String musicPath(DownloadTask task) {
        // For example localPath "m/a.ogg" gives "m/a.ogg.mp3" when that file exists, else
        // "m/a.ogg" when it exists, else null.
        if (task == null || task.localPath == null) {
            return null;
        }
        if (FileUtil.exists(task.localPath + ".mp3")) {
            return task.localPath + ".mp3";
        }
        return FileUtil.exists(task.localPath) ? task.localPath : null;
    }

    /** Paid music that the user has not unlocked yet. */
    private boolean isLocked(DownloadTask task) {
        if (task == null || task.score <= 0) {
            return false;
        }
        // Paid music is playable only as a Store task whose id UserSession holds; a task with
        // score 5 from any other source stays locked.
        return !(task.taskFrom == DownloadTask.TaskFrom.Store && UserSession.getInstance().hasTaskId(task.id));
    }

    /** Unlock prompt of paid music: 0 pays with coins, 1 picks other music. */
    private void showUnlockPrompt(DownloadTask task) {
        // 取消 closes the dialog without calling the callback.
        final TTsSettingsActivity2$10 callback = new TTsSettingsActivity2$10(this, task);
        new AlertDialog.Builder(this)
                .setTitle("「" + task.name + "」是付费音乐")
                .setItems(new String[]{"支付" + task.score + "金币解锁", "更换其他音乐"}, (dialog, which) -> callback.onSelected(which))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 1 plays the preview (the music loops under the voice), 2 pauses it, 0 stops and releases it.
     */
    public void setPlayMode(int mode) {
        // Mode 1 resumes existing players and builds them only when none exist; locked music shows
        // the unlock prompt instead and leaves playMode as it was.
        if (mode == 1) {
            if (voicePath == null) {
                return;
            }
            if (isLocked(selectedTask)) {
                showUnlockPrompt(selectedTask);
                return;
            }
            try {
                if (voicePlayer == null) {
                    voicePlayer = new MediaPlayer();
                    voicePlayer.setDataSource(voicePath);
                    // prepare is synchronous, so the duration can be read right after it; save
                    // reuses this value.
                    voicePlayer.prepare();
                    voiceDuration = voicePlayer.getDuration();
                    // When the voice ends, the whole preview is stopped and released, music
                    // included.
                    voicePlayer.setOnCompletionListener(mp -> setPlayMode(0));
                    String music = musicPath(selectedTask);
                    if (music != null) {
                        musicPlayer = new MediaPlayer();
                        musicPlayer.setDataSource(music);
                        // The music loops so it keeps playing under a voice longer than the track.
                        musicPlayer.setLooping(true);
                        musicPlayer.prepare();
                    }
                    applyVolumes();
                }
                voicePlayer.start();
                if (musicPlayer != null) {
                    musicPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                toast("试听失败");
                // A failure carries on into the mode 0 branch below, which releases whatever was
                // built.
                mode = 0;
            }
        } else if (mode == 2) {
            if (voicePlayer != null && voicePlayer.isPlaying()) {
                voicePlayer.pause();
            }
            if (musicPlayer != null && musicPlayer.isPlaying()) {
                musicPlayer.pause();
            }
        }
        // A separate if rather than an else, so a failed start in mode 1 also releases the
        // players.
        if (mode == 0) {
            if (voicePlayer != null) {
                voicePlayer.release();
                voicePlayer = null;
            }
            if (musicPlayer != null) {
                musicPlayer.release();
                musicPlayer = null;
            }
        }
        playMode = mode;
        if (mPlayTv != null) {
            mPlayTv.setText(mode == 1 ? "暂停" : "试听");
        }
    }

    private void applyVolumes() {
        float text = SettingsStore.getInstance().getTextVolume();
        float music = SettingsStore.getInstance().getBackgroundMusicVolume();
        if (voicePlayer != null) {
            // The 0..1 fractions from SettingsStore are applied to both channels.
            voicePlayer.setVolume(text, text);
        }
        if (musicPlayer != null) {
            musicPlayer.setVolume(music, music);
        }
    }

    private void save() {
        if (voicePath == null) {
            toast("作品音频不存在");
            return;
        }
        // The unlock check comes before anything is changed, so locked music is neither mixed nor
        // recorded on the work.
        if (isLocked(selectedTask)) {
            showUnlockPrompt(selectedTask);
            return;
        }
        setPlayMode(0);
        ttsData.textVolumeRatio = String.valueOf(SettingsStore.getInstance().getTextVolume());
        ttsData.musicVolumeRatio = String.valueOf(SettingsStore.getInstance().getBackgroundMusicVolume());
        // Pauses are rounded to whole seconds, e.g. 1.5 becomes 2 and 0.4 becomes 0.
        ttsData.beforeTextTime = Math.round(startPause);
        ttsData.afterTextTime = Math.round(endPause);
        String music = musicPath(selectedTask);
        // Without playable music the work goes straight to RemarkActivity with an empty music name
        // and no mixing.
        if (music == null) {
            ttsData.bgMusicName = "";
            openRemark();
            return;
        }
        // voiceDuration is 0 when no preview ran; a throwaway player reads it, and if probing
        // fails it stays 0.
        if (voiceDuration <= 0) {
            MediaPlayer probe = new MediaPlayer();
            try {
                probe.setDataSource(voicePath);
                probe.prepare();
                voiceDuration = probe.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                probe.release();
            }
        }
        // Named after the work's filetime, or the current time when that is empty, plus "mix.mp3";
        // the old file is deleted so that MixCallback's existence check cannot accept a stale mix.
        final String output = StoragePaths.voiceDataDirPath() + (StringUtil.isEmpty(ttsData.filetime) ? System.currentTimeMillis() + "" : ttsData.filetime) + "mix.mp3";
        new File(output).delete();
        // The music lasts for the start pause, the voice and the end pause.
        int clipSeconds = (int) Math.ceil(voiceDuration / 1000f + startPause + endPause);
        showLoadingSimple("合成中...");
        // Volumes are doubled for the mixer, e.g. 0.5 becomes "1.0". The voice is delayed by
        // startPause in milliseconds, and the clip length comes from above: a 12,300 ms voice with
        // pauses of 1.0 and 2.0 gives ceil(15.3) = 16 s. The output path is passed in quotes,
        // while MixCallback checks the unquoted path.
        new AudioLoopMixTask(music, voicePath,
                String.valueOf(SettingsStore.getInstance().getTextVolume() * 2),
                String.valueOf(SettingsStore.getInstance().getBackgroundMusicVolume() * 2),
                Math.round(startPause * 1000), clipSeconds, "\"" + output + "\"", new MixCallback(output));
    }

    private void openRemark() {
        Intent intent = new Intent(this, RemarkActivity.class);
        intent.putExtra("data", ttsData);
        // A loopTime below 1 is sent as 1.
        intent.putExtra("mLoopTime", ttsData.loopTime > 0 ? ttsData.loopTime : 1);
        intent.putExtra("mDelayDur", startPause);
        intent.putExtra("mDelayTime", endPause);
        startActivity(intent);
        // This screen closes once RemarkActivity opens, so going back does not return here.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only an active preview is paused; on return, refreshMusic in onResume stops it fully,
        // except after the picker.
        if (playMode == 1) {
            setPlayMode(2);
        }
    }

    @Override
    protected void onDestroy() {
        setPlayMode(0);
        super.onDestroy();
    }

    private class MixCallback implements FfmpgeCMD.FfmpegCallback {
        private final String output;

        MixCallback(String output) {
            this.output = output;
        }

        @Override
        public void onProgress(int time) {
        }

        @Override
        public void onResult(int returnCode, long executionId) {
            // The callback switches to the UI thread before touching the views or starting an
            // activity; success needs both return code 0 and the output file on disk.
            runOnUiThread(() -> {
                dismissLoading();
                if (returnCode == 0 && FileUtil.exists(output)) {
                    ttsData.mixPcmFileName = output;
                    // The name of the mixed music is recorded on the work together with the new
                    // mix path.
                    ttsData.bgMusicName = selectedTask.name;
                    openRemark();
                } else {
                    toast("背景音乐合成失败");
                }
            });
        }
    }

    private class VolumeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes not made by the user are ignored, so only drags are written to
            // SettingsStore.
            if (!fromUser) {
                return;
            }
            // Any bar other than the voice bar is treated as the music bar; progress 0..100
            // becomes a 0..1 fraction, and the volumes of the playing preview change at once.
            if (seekBar.getId() == R.id.m_text_volume_sb) {
                SettingsStore.getInstance().setTextVolume(progress / 100f);
            } else {
                SettingsStore.getInstance().setBackgroundMusicVolume(progress / 100f);
            }
            applyVolumes();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
