/*
 * Shared screen of the audio tools. The user picks an audio through AudioSelectActivity; its
 * RefreshEvent reaches onAudioSelected, which sets audioUrl and duration, or hands the audio to
 * onSecondAudio when pickSecond is set. The user then tunes the subclass's controls, previews and
 * exports. export checks the audio, the login and the membership, builds an output path in the
 * external tools folder and calls the subclass's runTool, which must end in onResult. onResult
 * keeps the output in outputPath, so play then plays the result; the RxBus subscription lives from
 * onCreate to onDestroy.
 */
package com.my.peiyine.ui.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.PcmShareConverter;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.dialog.BusyDialog;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.media.scan.MusicScanner;
import com.my.utils.strings.StringUtil;

import java.io.File;

import SharedPrefs.Keeper.MessageUtils.TimeUtil;
import mediakit.core.util.audio.PcmWavConverter;

/**
 * 音频工具（剪辑、拼接、变声、音量、混合、格式转换）共用的页面：选音频（AudioSelectActivity，
 * 本地音频或作品），调参数，试听，导出到外部工具目录。导出需要登录和会员。
 * 子类给出标题、要显示的参数控件和 ffmpeg 处理。
 */
public abstract class AudioToolActivity extends AudioBaseActivity implements FfmpgeCMD.FfmpegProgressListener {
    protected TextView paramText;
    protected TextView secondText;
    protected TextView resultText;
    protected SeekBar seekBar;
    /** 选中音频的时长，毫秒 */
    protected long duration;
    /** 下一次选到的音频是第二段（混合的背景音、拼接的后续音频） */
    protected boolean pickSecond;
    /**
     * Path of the last successful export. It is null when there is none or when a new audio or
     * export has started, so play falls back to audioUrl.
     */
    private String outputPath;
    /**
     * RxBus looks for subscriber methods only in the registered object's own class, not in its
     * superclasses, so the subscription lives in this holder rather than in the tool subclasses.
     */
    private final Object refreshSubscriber = new Object() {
        @Subscribe(thread = EventThread.MAIN_THREAD, tags = @Tag("refresh"))
        public void onRefresh(RefreshEvent event) {
            onAudioSelected(event);
        }
    };

    /** 页面标题 */
    protected abstract String toolTitle();

    /** 导出文件的扩展名（带点） */
    protected String outputExtension() {
        return ".mp3";
    }

    /** 对 audioUrl 做处理，写到 output，结束时回调 onResult */
    protected abstract void runTool(String output);

    /** 第二段音频选好了（需要第二段的工具覆盖） */
    protected void onSecondAudio(String path, String name) {
    }

    /** 音频选好了，duration 已更新 */
    protected void onAudioChanged() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_tool);
        // Registered before any picker can be opened, so selections made from this screen are
        // delivered; onDestroy unregisters the same holder object.
        RxBus.get().register(refreshSubscriber);
        setTitleText(toolTitle());
        applyImmersiveTop(findViewById(R.id.head));
        paramText = findViewById(R.id.m_param_tv);
        secondText = findViewById(R.id.m_second_tv);
        resultText = findViewById(R.id.result_tv);
        seekBar = findViewById(R.id.seekbar);
        // Seek bar changes go to this activity; subclasses handle them by overriding
        // onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add_media).setOnClickListener(this);
        findViewById(R.id.change_audio).setOnClickListener(this);
        findViewById(R.id.m_add_second_tv).setOnClickListener(this);
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.export).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(refreshSubscriber);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_media:
            case R.id.change_audio:
                // Playback stops before leaving. pickSecond decides whether the coming selection
                // replaces the main audio or goes to onSecondAudio.
                stopPlayback();
                pickSecond = false;
                AudioSelectActivity.launch(this);
                break;
            case R.id.m_add_second_tv:
                stopPlayback();
                pickSecond = true;
                AudioSelectActivity.launch(this);
                break;
            case R.id.play:
                // Plays the last export when there is one, otherwise the chosen audio.
                String path = StringUtil.isNotEmpty(outputPath) ? outputPath : audioUrl;
                if (StringUtil.isEmpty(path)) {
                    showToast("请选择音频文件！");
                } else {
                    playAudio(path);
                }
                break;
            case R.id.export:
                export();
                break;
            default:
                break;
        }
    }

    private void export() {
        stopPlayback();
        if (StringUtil.isEmpty(audioUrl)) {
            showToast("请选择音频文件！");
            return;
        }
        // Checks run in order: audio chosen, then logged in, then member. Each failure stops the
        // export before any file is made.
        if (!UserSession.getInstance().isLoggedIn()) {
            CommonUtils.goLogin(this);
            return;
        }
        if (!UserManager.getInstance().isVip()) {
            // Non-members get a BusyDialog, which is not shown again when
            // CommonUtils.isFastClick(500) reports a repeated tap.
            if (!CommonUtils.isFastClick(500)) {
                new BusyDialog(this).show();
            }
            return;
        }
        new File(StoragePaths.externalToolsDirPath()).mkdirs();
        // Cleared so that a failed run leaves play on the source audio, not on an older result.
        outputPath = null;
        // The output path is kept in the inherited title field, which onResult reads back; it is
        // the tools folder, plus a timestamp, plus ".mp3" by default.
        title = StoragePaths.externalToolsDirPath() + TimeUtil.getTimestamp() + outputExtension();
        showLoadingSimple("处理中...");
        runTool(title);
    }

    @Override
    public void onProgress(int time) {
    }

    @Override
    public void onResult(int returnCode, long executionId) {
        dismissLoading();
        // A zero return code alone is not enough: the file must also exist.
        if (returnCode == 0 && FileUtil.isExistingFile(title)) {
            outputPath = title;
            resultText.setText("已保存到：" + title);
            toast("处理完成");
        } else {
            resultText.setText("处理失败，请更换音频后重试");
        }
    }

    private void onAudioSelected(RefreshEvent event) {
        String path;
        String name;
        // Events with another action or without their payload are ignored, as is a work whose
        // audio path comes out empty.
        if ("update_audio".equals(event.action) && event.getMp3Info() != null) {
            Mp3Info info = event.getMp3Info();
            path = info.getUrl();
            name = info.getTitle();
        } else if ("update_audio_work".equals(event.action) && event.getTtsData() != null) {
            TTSData data = event.getTtsData();
            path = workAudioPath(data);
            name = data.title;
        } else {
            return;
        }
        if (StringUtil.isEmpty(path)) {
            return;
        }
        if (pickSecond) {
            // A second audio leaves audioUrl, duration and the shown audio as they are.
            onSecondAudio(path, name);
            return;
        }
        audioUrl = path;
        // A new source invalidates the previous export, so play uses the new audio.
        outputPath = null;
        Long length = AudioPlayer.getDuration(path);
        // When AudioPlayer cannot read a length, the duration is 0.
        duration = length == null ? 0 : length;
        ((TextView) findViewById(R.id.tv_title)).setText(name);
        ((TextView) findViewById(R.id.tv_duration)).setText("时长：" + MusicScanner.formatDuration((int) duration));
        findViewById(R.id.media_info).setVisibility(View.VISIBLE);
        findViewById(R.id.add_media).setVisibility(View.GONE);
        resultText.setText("");
        // Subclasses react here, after duration and the header are updated.
        onAudioChanged();
    }

    /**
     * A work's audio: its mix file when present, else its raw PCM. ".mykj" files are decoded to an
     * MP3 and raw PCM (16 kHz, mono, 16 bit) is wrapped as a WAV in the temp folder.
     */
    private String workAudioPath(TTSData data) {
        // The mix file is used only when its name is set and the file exists; otherwise the raw
        // file is used, which may itself be empty.
        String file = StringUtil.isNotEmpty(data.mixPcmFileName) && FileUtil.isExistingFile(data.mixPcmFileName)
                ? data.mixPcmFileName : data.rawPcmFileName;
        if (StringUtil.isEmpty(file)) {
            return null;
        }
        new File(StoragePaths.rootTmpDirPath()).mkdirs();
        // The suffix checks have no dot, so any name ending in these letters matches; anything
        // that ends in neither "mykj" nor "mp3" is treated as raw PCM.
        if (file.endsWith("mykj")) {
            // Temp names use a timestamp, so each selection writes a new file, and the conversion
            // finishes before the path is returned.
            String mp3 = StoragePaths.rootTmpDirPath() + TimeUtil.getTimestamp() + ".mp3";
            PcmShareConverter.convertToMp3(file, mp3);
            return mp3;
        }
        if (file.endsWith("mp3")) {
            return file;
        }
        String wav = StoragePaths.rootTmpDirPath() + TimeUtil.getTimestamp() + ".wav";
        PcmWavConverter.convertPcmToWav(file, wav, 16000, 1, 16);
        return wav;
    }
}
