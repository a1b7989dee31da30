/*
 * Lets the user pick one video, preview it with play and pause and a progress bar, and see its
 * MD5. On confirm, a logged-in VIP user gets a copy written by copyWithNewMd5 on a background
 * thread, after which the new file's MD5 and a result dialog are shown. onCreate launches the
 * picker, onActivityResult loads the chosen file into audioUrl and starts playback, and onClick
 * checks login and VIP status before calling processVideo. PlayProgressTimer drives onProgress,
 * which pauses playback once the position passes `duration`. The processing flag is shared between
 * the UI thread and the worker.
 */
package com.my.peiyine.ui.tools;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.my.peiyine.R;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.tts.VideoManager;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.PlayProgressTimer;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.BusyDialog;
import com.my.peiyine.dialog.ConfirmDialog;
import com.my.utils.strings.StringUtil;
import com.my.widget.WaveCutView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.TimeFormatter;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

/**
 * 视频修改MD5
 */
public class ModifyMD5Activity extends AudioBaseActivity implements WaveCutView.DragListener, PlayProgressTimer.ProgressListener, View.OnClickListener {

    /**
     * Also used as the preferences key that onCreate reads.
     */
    private static final String TAG = ModifyMD5Activity.class.getSimpleName();
    private ImageView playImg;
    private VideoView videoView;
    private SeekBar seekBar;
    private PlayProgressTimer playProgressTimer;
    private TextView tvPosition, tvDuration, tvOldMd5, tvNewMd5;
    private VideoManager videoManager;
    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    /**
     * Both are in milliseconds, as VideoView reports them. `duration` is the end point at which
     * onProgress pauses, and seekPosition is where each new play starts.
     */
    private int duration, seekPosition = 0;
    /**
     * Volatile because the worker thread clears it while onClick reads and sets it on the UI
     * thread; it blocks a second confirm while a copy is running.
     */
    private volatile boolean processing = false;

    protected String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_md5);
        videoView = (VideoView) findViewById(R.id.videoView);
        applyImmersive(findViewById(R.id.head), true);
        ((TextView) findViewById(R.id.title)).setText(R.string.title_modify_md5);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        // The picker result comes back through onActivityResult only after onCreate returns, so
        // the views assigned below are ready by then.
        pickVideo();

        // The timer gets this activity as its ProgressListener, so its ticks land in onProgress.
        playProgressTimer = new PlayProgressTimer(this);
        ((Integer) PrefsHelper.get(this, TAG, 0)).intValue();
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        tvDuration = (TextView) findViewById(R.id.tv_duration);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        tvOldMd5 = (TextView) findViewById(R.id.tv_old_md5);
        tvNewMd5 = (TextView) findViewById(R.id.tv_new_md5);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.add_video).setOnClickListener(this);
        findViewById(R.id.llc_tutorial).setOnClickListener(this);

        videoManager = new VideoManager(videoView);
        videoView.setOnCompletionListener(this::onVideoCompletion);
        videoView.setOnInfoListener(this::onVideoInfo);
        playImg = findViewById(R.id.play_img);
        playImg.setOnClickListener(this);
        videoView.setOnPreparedListener(this::onPrepared);
        // This replaces the onBackClick listener set earlier, so back taps go through onClick's
        // back case; both paths call onBackPressed.
        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * Clears the background once the first frame renders. Returning true marks every info event as
     * handled.
     */
    private boolean onVideoInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                videoView.setBackgroundColor(Color.TRANSPARENT);
                break;
            }
        }
        return true;
    }

    /**
     * Stops progress ticks and resets the icon, so the next tap in onClick takes the start branch.
     */
    private void onVideoCompletion(MediaPlayer mediaPlayer) {
        playProgressTimer.stop();
        playImg.setImageResource(R.drawable.pause_white);
    }

    /**
     * Copying and hashing run on a new thread to keep a large file off the UI thread. The results
     * go back through runOnUiThread, and processing is cleared at the end so confirm works again.
     */
    private void processVideo() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The output name is fixed, so each run writes to the same temp file.
                outputPath = StoragePaths.rootTmpDirPath() +  "md5_modification.mp4";
                ModifyMD5Activity.this.showLoadingSimple("\u5904\u7406\u4e2d...");
                com.dmcbig.mediapicker.utils.FileUtils.copyWithNewMd5(ModifyMD5Activity.this.audioUrl, outputPath);
                // Describes the output for AgreementDialog2: mixPcmFileName holds the output path,
                // and title is the source file name plus a fixed suffix. mp3worksName adds ".mp4"
                // to that title.
                TTSData data = new TTSData();
                data.mp3Purchased = true;
                data.isVip = true;
                data.rawPcmFileName = "MD5\u4fee\u6539";
                data.mixPcmFileName = outputPath;
                data.title = FileUtil.getFileName(audioUrl) + "MD5\u4fee\u6539";
                data.desc = getString(R.string.app_name) + "-\u4e13\u4e1a\u914d\u97f3\u670d\u52a1\u8f6f\u4ef6";
                data.mp3worksName = data.title + ".mp4";
                data.lrcFileName = "mp4";
                data.text = "MD5\u4fee\u6539";
                // Hashes the output after the copy call has returned.
                String newMd5 = FileUtil.getMd5(new File(outputPath));
                // The text view and the dialog must be touched on the UI thread.
                runOnUiThread(() -> showResult(data, newMd5));
                dismissLoading();
                processing = false;
            }

            private void showResult(TTSData data, String newMd5) {

                tvNewMd5.setText("\u65b0\u6587\u4ef6MD5:" + newMd5);
                AgreementDialog2.show(ModifyMD5Activity.this, data, "tools_video");
            }
        });
        t.start();
    }

    ArrayList<Media> selectedMedia;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 66 is the request code pickVideo uses. If no Intent comes back, only a toast is shown.
        // Only the first selected item is used, matching max_select_count of 1.
        if (requestCode == 66) {
            if (data != null) {
                selectedMedia = data.getParcelableArrayListExtra("select_result");
                if (selectedMedia.size() > 0) {
                    audioUrl = selectedMedia.get(0).path;
                    videoView.setVideoPath(audioUrl);
                    videoManager.play(audioUrl);
                    // The source hash is computed here on the UI thread, before the player layout
                    // is shown.
                    tvOldMd5.setText("\u89c6\u9891\u65e7MD5:"+ FileUtil.getMd5(new File(audioUrl)));
                    // Swaps the add-video button for the player controls.
                    findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.add_video).setVisibility(View.GONE);
                }
            } else {
                ToastUtil.show(ModifyMD5Activity.this, "\u89c6\u9891\u6587\u4ef6\u51fa\u9519\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u6587\u4ef6\uff01");
            }
        }
    }

    private void pickVideo() {
        Intent intent = new Intent();
        intent.setClass(this, PickerActivity.class);
        intent.putExtra("select_mode", 102);
        intent.putExtra("max_select_count", 1);
        startActivityForResult(intent, 66);
    }

    /**
     * Resets the end point to the full length each time a video is prepared, so an earlier drag
     * range no longer applies.
     */
    public void onPrepared(MediaPlayer mp) {
        duration = videoView.getDuration();
        tvDuration.setText(TimeFormatter.format(videoView.getDuration()));
    }

    /**
     * Start becomes the play position and end the cut-off. For example, start 2000 and end 5000
     * plays from 2 s and pauses once the position passes 5000 ms.
     */
    @Override
    public void onDrag(int start, int end) {
        DecimalFormat df = new DecimalFormat("##0.0");
        String durationTime = df.format((end - start) / 1000.0);
        seekPosition = start;
        duration = end;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                this.onBackPressed();
                break;
            // processing is checked and set here, and each early exit clears it again. Only the
            // VIP path leaves it set until the worker finishes.
            case R.id.confirm:
                if (processing) return;
                processing = true;
                if (StringUtil.isEmpty(audioUrl)) {
                    toast("\u8bf7\u9009\u62e9\u89c6\u9891\u6587\u4ef6\uff01");
                    processing = false;
                    return;
                }
                if (UserSession.getInstance().isLoggedIn()) {
                    if (UserManager.getInstance().isVip()) {
                        processVideo();
                    } else {
                        processing = false;
                        if (!CommonUtils.isFastClick(500)) {
                            new BusyDialog(ModifyMD5Activity.this).show();
                        }
                    }
                } else {
                    processing = false;
                    // Cancel dismisses the dialog. Confirm opens login without dismissing it.
                    final ConfirmDialog dialog = new ConfirmDialog(ModifyMD5Activity.this, "\u6e29\u99a8\u63d0\u793a", "\u60a8\u5c1a\u672a\u767b\u5f55\uff0c\u8bf7\u5148\u767b\u5f55!", "\u767b\u5f55", "\u53d6\u6d88");
                    dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            CommonUtils.goLogin(ModifyMD5Activity.this);
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.add_video:
                pickVideo();
                break;
            // Play always seeks to seekPosition first, so resuming after a pause starts from that
            // point, not from where playback was paused. The timer is restarted from 0.
            case R.id.play_img:
                if (videoView.isPlaying()) {
                    playImg.setImageResource(R.drawable.pause_white);
                    videoView.pause();
                } else {
                    playImg.setImageResource(R.drawable.play_white);
                    videoView.seekTo(seekPosition);
                    videoView.start();
                    playProgressTimer.start(0);
                }
                break;
            case R.id.llc_tutorial:
                this.startActivity(new Intent(this, MD5Activity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer after destroy so no more ticks reach onProgress.
        playProgressTimer.stop();
    }

    /**
     * The bar shows a percentage: position 1500 of 6000 ms gives 25. Once the position passes
     * `duration`, playback and the timer stop as on completion.
     */
    @Override
    public void onProgress(long mills) {
        tvPosition.setText(TimeFormatter.format(videoView.getCurrentPosition()));
        seekBar.setProgress((int) (videoView.getCurrentPosition() * 100.0 / videoView.getDuration()));
        if (duration < videoView.getCurrentPosition()) {
            videoView.pause();
            playProgressTimer.stop();
            playImg.setImageResource(R.drawable.pause_white);
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }
}
