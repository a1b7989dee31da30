/*
 * Lets the user choose an audio file or a saved work, runs it through FfmpgeCMD.adjustVolume with
 * the seek-bar value, previews the result and can pass it to a work-saving dialog as PCM. A choice
 * arrives as an RxBus "refresh" event, which sets audioUrl and clears isReady. Play and export
 * both go through exportAudio, which writes a temporary mp3 into title and sets isReady. Export
 * then converts that mp3 to temp.pcm in saveTempPcmAsWork and opens the dialog. The inherited
 * fields label, title, isRunning and isReady carry state between these steps, so they must be read
 * in that order.
 */
package com.my.peiyine.ui.tools;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.media.scan.MusicScanner;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.PcmShareConverter;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.BusyDialog;
import com.my.peiyine.dialog.ConfirmDialog;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.IOException;

import SharedPrefs.Keeper.MessageUtils.TimeUtil;
import mediakit.core.util.audio.PcmWavConverter;

public class AudioShortenPauseActivity extends AudioBaseActivity {
    private TextView durationText;
    private TextView titleText;
    private TextView artistText;
    private TextView volumeText;
    private SeekBar volumeSeekBar;
    ImageView anchorImage;
    /**
     * Held as a string because it is passed straight to FfmpgeCMD.adjustVolume; onProgressChanged
     * overwrites it with the bar's progress, so this default lasts only until the first change
     * event.
     */
    private String volumeValue = "200";

    @Override
    public void onClick(View v) {
        // The base class sees every click first; this switch handles only this screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.play:
                // Play always reprocesses, even when isReady is true, so each preview uses the
                // current seek-bar value.
                if (!UserSession.getInstance().isLoggedIn()) {
                    CommonUtils.goLogin(this);
                    return;
                }
                exportAudio(true);
                break;

            case R.id.export:
                // Playback is stopped before export so the preview does not keep running behind
                // the loading dialog.
                stopPlayback();
                if (UserSession.getInstance().isLoggedIn()) {

                    if (UserManager.getInstance().isVip()) {
                        // isReady means title already holds a processed mp3 from an earlier run,
                        // so the ffmpeg step is skipped; only onRefresh clears it.
                        if (isReady) {
                            showLoadingSimple("处理中...");
                            saveTempPcmAsWork();
                        } else {
                            exportAudio(false);
                        }

                    } else {
                        // Non-VIP users get a BusyDialog instead, skipped when
                        // CommonUtils.isFastClick(500) reports a repeated tap.
                        if (!CommonUtils.isFastClick(500)) {
                            new BusyDialog(AudioShortenPauseActivity.this).show();
                        }
                    }

                } else {
                    final ConfirmDialog dialog = new ConfirmDialog(AudioShortenPauseActivity.this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            CommonUtils.goLogin(AudioShortenPauseActivity.this);
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.change_audio:
            case R.id.add_media:
                // Stops any preview before opening the picker; the picked audio comes back through
                // onRefresh.
                if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                AudioSelectActivity.launch(this);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Builds the processed mp3 from audioUrl, then either plays it or continues to
     * saveTempPcmAsWork, depending on play.
     */
    private void exportAudio(final boolean play) {
        if (StringUtil.isEmpty(this.audioUrl)) {
            showToast("请选择音频文件！");
            return;
        }
        // label is the ffmpeg input and isRunning marks whether it is a temporary file; both are
        // reset on every call so an earlier wav is not deleted twice.
        label = audioUrl;
        isRunning = false;
        // raw pcm input is wrapped as a temporary wav before processing
        if (FileUtil.getFileExtension(label).contains("pcm")) {
            label = StoragePaths.rootTmpDirPath() + TimeUtil.getTimestamp() + ".wav";
            // The PCM is assumed to be 16000 Hz, mono, 16-bit; for example ".../a.pcm" becomes
            // "<tmp>/<timestamp>.wav", and isRunning then asks for that wav to be deleted after
            // success.
            PcmWavConverter.convertPcmToWav(audioUrl, label, 16000, 1, 16);
            isRunning = true;
        }

        // Output goes to a timestamped mp3 under the temp directory, so repeated runs do not
        // collide.
        title = StoragePaths.rootTmpDirPath() + TimeUtil.getTimestamp() + ".mp3";
        showLoadingSimple("处理中...");

        FfmpgeCMD.adjustVolume(label, title, volumeValue, new StatusCallback() {
            @Override
            public void onSuccess(String value) {
                String fileDest = title;
                // The output is moved to the name from FileUtil.buildName and title is updated to
                // match, so playAudio and convertToPcm read the moved file.
                FileUtil.moveFile(fileDest, FileUtil.buildName(fileDest));
                title = FileUtil.buildName(title);
                if (play) {
                    playAudio(AudioShortenPauseActivity.this.title);
                } else {
                    saveTempPcmAsWork();
                }
                // Set after dispatching, so a later export with isReady true reuses this title.
                isReady = true;
                dismissLoading();

                // The temporary wav is removed only on success; a failure leaves it in the temp
                // directory.
                if (isRunning) {
                    FileUtil.deleteFile(label);
                }
            }

            @Override
            public void onFailed(String message) {
                // Only hides loading; title and isReady keep their earlier values.
                dismissLoading();
            }

            @Override
            public void onFailed(String errorCode, String message) {
                // Here this is the StatusCallback instance, not the activity.
                ReportUtils.notifyFailed(this, errorCode, message);
            }

        });

    }

    /**
     * Converts title into a fixed temp.pcm, overwritten on each run, and on result 0 fills a
     * TTSData for the work dialog; any other result only hides loading.
     */
    private void saveTempPcmAsWork() {
        FfmpgeCMD.convertToPcm(title, StoragePaths.rootTmpDirPath() + "temp.pcm", new FfmpgeCMD.FfmpegCallback() {

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(int result, long duration) {
                if (result == 0) {
                    TTSData data = new TTSData();
                    data.mp3Purchased = true;
                    data.isVip = true;
                    // Raw and mix names point to the same file because this screen has no separate
                    // mix track.
                    data.rawPcmFileName = StoragePaths.rootTmpDirPath() + "temp.pcm";
                    data.mixPcmFileName = StoragePaths.rootTmpDirPath() + "temp.pcm";
                    // The work name comes from the shown title, so a title "song" gives
                    // mp3worksName "song.mp3".
                    data.title = titleText.getText().toString();
                    data.desc = getString(R.string.app_name) + "-专业配音服务软件";
                    data.mp3worksName = data.title + ".mp3";
                    data.text = "缩短停顿";
                    AgreementDialog2.showWorkDialog(AudioShortenPauseActivity.this, data);
                }
                dismissLoading();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_shorten_pause);
        // Registration enables onRefresh; onDestroy unregisters so the bus does not keep a
        // finished activity.
        RxBus.get().register(this);
        setTitleText("缩短停顿");
        applyImmersiveTop(findViewById(R.id.head));
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.export).setOnClickListener(this);
        // Media info stays hidden until onRefresh shows it and hides add_media.
        findViewById(R.id.media_info).setVisibility(View.GONE);
        findViewById(R.id.change_audio).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        titleText = (TextView) this.findViewById(R.id.tv_title);
        artistText = (TextView) this.findViewById(R.id.tv_artist);
        durationText = (TextView) this.findViewById(R.id.tv_duration);
        volumeText = ((TextView) this.findViewById(R.id.volume_tv));
        anchorImage = ((ImageView) this.findViewById(R.id.anchor_img));
        volumeSeekBar = ((SeekBar) findViewById(R.id.seekbar));

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
                // Progress 30 gives volumeValue "30"; a playing preview is stopped because it was
                // made at the old value.
                volumeValue = progress + "";
                volumeText.setText(volumeValue);
                // The player is created lazily because this listener can fire before any playback
                // has set it.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
        });
        // Set once the listener is in place, so the value used matches the bar.
        volumeSeekBar.setProgress(30);
        findViewById(R.id.add_media).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate.
        RxBus.get().unregister(this);
    }

    /**
     * Handles only "update_audio" and "update_audio_work"; other actions are ignored, and action
     * must be non-null.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = @Tag("refresh"))
    public void onRefresh(RefreshEvent event) {
        final String action = event.action;
        if (action.equals("update_audio")) {
            // A new source invalidates the processed file, so the next export runs ffmpeg again.
            isReady = false;
            Mp3Info event2 = event.getMp3Info();
            audioUrl = event2.getUrl();
            titleText.setText(event2.getTitle());
            artistText.setText("主播：" + event2.getArtist());
            durationText.setText("时长：" + MusicScanner.formatDuration((int) event2.getDuration()));
            anchorImage.setImageResource(R.mipmap.icon_defult_music);
            findViewById(R.id.media_info).setVisibility(View.VISIBLE);
            findViewById(R.id.add_media).setVisibility(View.GONE);


        } else if (action.equals("update_audio_work")) {
            TTSData data = event.getTtsData();
            isReady = false;
            // The mix file is preferred when it is named and present; if the inner check fails,
            // audioUrl keeps its previous value.
            if (StringUtil.isNotEmpty(data.mixPcmFileName) && FileUtil.isExistingFile(data.mixPcmFileName)) {
                File mixPcmFile = new File(data.mixPcmFileName);
                //校验文件的合法性
                if (mixPcmFile.exists()) {
                    audioUrl = data.mixPcmFileName;
                }
            } else {
                audioUrl = data.rawPcmFileName;
            }

            final String fileName = audioUrl;
            if (StringUtil.isEmpty(fileName)) {
                return;
            }

            // A "mykj" file is converted to temp.mp3, which becomes the source; an mp3 is copied
            // to temp.mp3 but audioUrl keeps the original path.
            if (fileName.endsWith("mykj")) {
                PcmShareConverter.convertToMp3(fileName, StoragePaths.rootTmpDirPath() + "temp.mp3");
                audioUrl = StoragePaths.rootTmpDirPath() + "temp.mp3";
            } else if (fileName.endsWith("mp3")) {
                try {
                    FileUtil.copyFile(new File(fileName), new File(StoragePaths.rootTmpDirPath() + "temp.mp3"));
                } catch (IOException e) {
                    // A failed copy is only logged; processing still reads the original file.
                    e.printStackTrace();
                }
            } else {
                // Any other extension is treated as raw 16 kHz mono 16-bit PCM and wrapped by
                // convertPcmToWav into a timestamped path that becomes audioUrl.
                String targetFileName = StoragePaths.rootTmpDirPath() + TimeUtil.getTimestamp() + ".mp3";
                PcmWavConverter.convertPcmToWav(fileName, targetFileName, 16000, 1, 16);
                audioUrl = targetFileName;
            }

            // The anchor image is looked up by voiceName, with a fixed drawable when no anchor
            // matches.
            if (AnchorManager.instance().getAnchorByName(data.voiceName) != null) {
                ImageLoader.load(AudioShortenPauseActivity.this, anchorImage, AnchorManager.instance().getAnchorByName(data.voiceName));
            } else {
                anchorImage.setImageResource(R.drawable.woman_1);
            }

            titleText.setText(data.title);
            artistText.setText("主播：" + data.voiceName);
            // The duration is shown as getDuration returns it, unlike the other branch, which
            // formats milliseconds with MusicScanner.
            durationText.setText("时长：" + data.getDuration());

            findViewById(R.id.media_info).setVisibility(View.VISIBLE);
            findViewById(R.id.add_media).setVisibility(View.GONE);
        }
    }
}
