/*
 * Lets the user pick one media file, preview it in a VideoView, mark a time range on a
 * WaveCutView, and export that range as audio. startMs and endMs hold the range; they are set by
 * drag callbacks and by the prepared listener, and read by playback and export. Picking goes
 * through PickerActivity, and its result loads the file. Export needs a chosen file, a logged-in
 * user and a VIP account. It runs two FFmpeg steps in order, cutting to an mp3 and then converting
 * that mp3 to a temporary PCM file, and then opens AgreementDialog2 with the result.
 */
package com.my.peiyine.ui.tools;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dmcbig.mediapicker.PickerActivity;
import com.my.peiyine.R;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.bl.tts.VideoManager;
import com.my.peiyine.media.scan.MusicScanner;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.PlayProgressTimer;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.BusyDialog;
import com.my.peiyine.dialog.ConfirmDialog;
import com.my.utils.strings.StringUtil;
import com.my.widget.WaveCutView;

import java.text.DecimalFormat;

import SharedPrefs.Keeper.MessageUtils.TimeUtil;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * 音频裁剪页面
 */
public class AudioExtractActivity extends AudioBaseActivity implements WaveCutView.DragListener, PlayProgressTimer.ProgressListener, View.OnClickListener {

    private VideoView videoView;
    private TextView durationText;
    private ImageView playImage;
    private TextView positionText;
    private TextView resultText;
    private WaveCutView waveCutView;
    private SeekBar seekBar;

    private VideoManager videoManager;
    private PlayProgressTimer progressTimer;

    /**
     * Selected range in milliseconds. endMs stays 0 until the video is prepared or the user drags,
     * and onProgress pauses playback once the position passes it.
     */
    private int startMs = 0;
    private int endMs = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_extract);
        setTitleText("视频转语音");
        applyImmersiveTop(findViewById(R.id.head));
        findViewById(R.id.export).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        videoView = findViewById(R.id.videoView);
        durationText = findViewById(R.id.tv_duration);
        // The picker opens as soon as the page is created; its result comes back through
        // onActivityResult with request code 66.
        openPicker();
        waveCutView = findViewById(R.id.m_cut_view);
        waveCutView.setDragListener(this);
        progressTimer = new PlayProgressTimer(this);
        resultText = findViewById(R.id.result_tv);
        // endMs is still 0 here, so the label reads "已选0.0秒" until onPrepared replaces it.
        String dur = new DecimalFormat("##0.0").format(endMs / 1000.);
        resultText.setText("已选" + dur + "秒");

        seekBar = findViewById(R.id.seekbar);
        positionText = findViewById(R.id.tv_position);
        videoManager = new VideoManager(videoView);
        // Completion stops the progress timer and resets the icon. playImage is read only when
        // this fires, and it is assigned further down in onCreate.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                progressTimer.stop();
                playImage.setImageResource(R.drawable.pause_white);
            }
        });

        playImage = findViewById(R.id.play_img);
        playImage.setOnClickListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Each newly prepared file resets endMs to its full length, so the whole clip
                // counts as selected. For example, 65432 ms shows "已选65.4秒". startMs is not reset
                // here.
                waveCutView.setTotalDur(videoView.getDuration());
                endMs = videoView.getDuration();
                durationText.setText(MusicScanner.Formatter.formatDuration(videoView.getDuration()));
                String dur = new DecimalFormat("##0.0").format(videoView.getDuration() / 1000.);
                resultText.setText("已选" + dur + "秒");
            }
        });
        findViewById(R.id.add_media).setOnClickListener(this);
    }

    /**
     * Single-item picker; request code 66 is the one matched in onActivityResult.
     */
    private void openPicker() {
        Intent intent = new Intent();
        intent.setClass(this, PickerActivity.class);
        intent.putExtra("select_mode", 102);
        intent.putExtra("max_select_count", 1);
        startActivityForResult(intent, 66);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here ends the onProgress callbacks that touch the views.
        progressTimer.stop();
    }

    @Override
    public void onProgress(long pos) {
        positionText.setText(MusicScanner.Formatter.formatDuration(videoView.getCurrentPosition()));
        // Play percentage for the seek bar, e.g. 30000 ms of 120000 ms gives 25.
        int playProgress = (int) (videoView.getCurrentPosition() * 100.0D / videoView.getDuration());
        seekBar.setProgress(playProgress);
        // A strict comparison, so playback continues at exactly endMs and pauses on the first tick
        // past it.
        if (endMs < videoView.getCurrentPosition()) {
            videoView.pause();
            progressTimer.stop();
            playImage.setImageResource(R.drawable.pause_white);
        }
    }

    @Override
    public void onDrag(int startPos, int endPos) {
        // Shows the selected length to one decimal, e.g. startPos 1500 and endPos 4200 give "2.7".
        String dur = new DecimalFormat("##0.0").format((double) (endPos - startPos) / 1000.);
        resultText.setText("已选" + dur + "秒");
        startMs = startPos;
        endMs = endPos;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For the picker result, an empty selection closes the page and missing data only shows a
        // toast. For any other request code, a resultCode of 0 returns the page to its add-media
        // state and clears audioUrl.
        if (requestCode == 66) {
            if (null != data) {
                mediaList = data.getParcelableArrayListExtra("select_result");
                if (mediaList.size() > 0) {
                    audioUrl = mediaList.get(0).path;
                    // Setting the path starts preparation, which later calls onPrepared and
                    // updates endMs and the labels.
                    videoView.setVideoPath(audioUrl);
                    videoManager.play(audioUrl);
                    findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.add_media).setVisibility(View.GONE);
                } else {
                    finish();
                }
            } else {
                ToastUtil.show(this, "未获取到数据");
            }
        } else {
            if (resultCode == 0) {
                findViewById(R.id.add_media).setVisibility(View.VISIBLE);
                findViewById(R.id.play_layout).setVisibility(View.GONE);
                audioUrl = "";
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.export:
                // The checks run in order: selected file, then login, then VIP. Only when all pass
                // does processing start.
                if (StringUtil.isEmpty(audioUrl)) {
                    showToast("请选择音频文件！");
                    return;
                }
                if (UserSession.getInstance().isLoggedIn()) {
                    if (UserManager.getInstance().isVip()) {
                        // The output mp3 goes in the temp directory, named by the current time.
                        // The inherited title field carries this path to extractAudio as its
                        // input.
                        title = StoragePaths.rootTmpDirPath() + TimeUtil.getCurrentTime() + ".mp3";
                        showLoadingSimple("处理中...");
                        // Cuts startMs..endMs from the source. On return code 0 the loading dialog
                        // stays up and extractAudio continues the work; on any other code the
                        // loading dialog is dismissed here.
                        FfmpgeCMD.cutAudio(audioUrl, title, startMs, endMs, new FfmpgeCMD.FfmpegProgressListener() {
                            @Override
                            public void onProgress(int i) {
                            }

                            @Override
                            public void onResult(int returnCode, long executionId) {
                                DebugLogger.log("returnCode = " + returnCode + ";executeOutput = " + executionId);
                                if (returnCode == 0) {
                                    extractAudio();
                                } else {
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        // Non-VIP users get a BusyDialog, which is skipped when isFastClick(500)
                        // reports true.
                        if (!CommonUtils.isFastClick(500)) {
                            BusyDialog busyDialog = new BusyDialog(this);
                            busyDialog.show();
                        }
                    }
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            CommonUtils.goLogin(AudioExtractActivity.this);
                        }

                        @Override
                        public void onCancel() {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }
                break;
            case R.id.play_img:
                // Toggles playback. Starting always seeks to startMs, so playback restarts at the
                // selection start rather than at the paused position.
                if (videoView.isPlaying()) {
                    playImage.setImageResource(R.drawable.pause_white);
                    videoView.pause();
                    progressTimer.stop();
                } else {
                    playImage.setImageResource(R.drawable.play_white);
                    videoView.seekTo(startMs);
                    videoView.start();
                    // The timer drives onProgress, which updates the position text and seek bar
                    // and stops at endMs.
                    progressTimer.start(0);
                }
                break;
            case R.id.add_media:
                openPicker();
                break;
            default:
                break;
        }
    }

    // 提取音频
    private void extractAudio() {
        DebugLogger.log("mOutputAudio = " + title + ";executeOutput = " + StoragePaths.rootTmpDirPath() + "temp.pcm");
        // Converts the cut mp3 into a fixed temp.pcm path, so each export overwrites the previous
        // PCM file.
        FfmpgeCMD.execute(title, StoragePaths.rootTmpDirPath() + "temp.pcm", new FfmpgeCMD.FfmpegProgressListener() {
            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onResult(int returnCode, long executionId) {
                DebugLogger.log("returnCode = " + returnCode + ";executeOutput = " + executionId);
                if (returnCode == 0) {
                    // Built only when conversion succeeds. The same PCM path serves as both the
                    // raw file and the mix file, and the time string doubles as the title and the
                    // base of the mp3 name.
                    TTSData data = new TTSData();
                    data.mp3Purchased = true;
                    data.isVip = true;
                    data.rawPcmFileName = StoragePaths.rootTmpDirPath() + "temp.pcm";
                    data.mixPcmFileName = StoragePaths.rootTmpDirPath() + "temp.pcm";
                    data.title = TimeUtil.getCurrentTime();
                    data.desc = getString(R.string.app_name) + "-专业配音服务软件";
                    data.mp3worksName = data.title + ".mp3";
                    data.text = "音频提取";
                    AgreementDialog2.show(AudioExtractActivity.this, data);
                }
                // Runs whether or not conversion succeeded, ending the loading dialog shown on
                // export.
                dismissLoading();
            }
        });
    }

    /**
     * Opens the page for a result with request code 1000.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, AudioExtractActivity.class);
        activity.startActivityForResult(intent, 1000);
    }
}
