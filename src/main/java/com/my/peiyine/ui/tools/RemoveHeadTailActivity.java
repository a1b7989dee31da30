/*
 * Lets a user cut a fixed or custom number of milliseconds from the start and end of an audio
 * clip, preview the result and export it as a saved work. The source is either a TTSData, from the
 * launch intent or an RxBus "refresh" event, or an Mp3Info chosen through the audio picker; both
 * paths set audioUrl and totalDuration. prepareAudio checks the trim values and writes the trimmed
 * clip to the path held in title, either through FfmpgeCMD.trimAudio or, in default mode, by
 * copying the work's mixOldFileName. The isReady flag means that output matches the current
 * settings; every input change clears it, so play and export rebuild the clip, and export then
 * converts it to PCM and opens the save dialog.
 */
package com.my.peiyine.ui.tools;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.PcmShareConverter;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.media.scan.MusicScanner;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.ConfirmDialog;
import com.my.peiyine.dialog.MessageDialog2;
import com.my.peiyine.ui.usercenter.ChargeActivity;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.IOException;

import SharedPrefs.Keeper.MessageUtils.TimeUtil;
import mediakit.core.util.audio.PcmWavConverter;

//去头去尾
public class RemoveHeadTailActivity extends AudioBaseActivity {

    /**
     * Show the loaded clip's title, anchor name and duration; onRefresh or loadTtsData fills them.
     */
    private TextView titleView;
    private TextView artistView;
    private TextView durationView;
    private TextView playButton;
    /**
     * Its selected state mirrors useDefaultTrim: selected means a fixed 2000 ms head and 0 ms
     * tail, with both inputs disabled.
     */
    private ImageView switchImage;

    EditText headEditText;
    EditText endEditText;
    /**
     * Text of the two inputs, kept in sync by the TextWatchers; in custom mode prepareAudio reads
     * the fields again before parsing.
     */
    String headText,tailText;
    /**
     * When true, prepareAudio ignores the inputs, uses a 2000 ms head and 0 ms tail, and may reuse
     * the work's existing mix file instead of running FFmpeg.
     */
    boolean useDefaultTrim=true;
    /**
     * The TTS work being edited; null when the activity starts without a "data" extra or after a
     * file is picked, which leaves TTS-specific fields out of the saved result.
     */
    TTSData ttsData;

    /**
     * Source length in milliseconds, checked against the trim values; it stays 0 until a clip is
     * loaded, so any nonzero trim is rejected before then.
     */
    long totalDuration=0;

    private int   headTrimMs = 0;
    private int   tailTrimMs = 0;
    /**
     * Set to totalDuration minus tailTrimMs and passed to trimAudio after headTrimMs; a 10000 ms
     * clip with a 1500 ms tail gives 9000.
     */
    private int keepLength;
    private ImageView anchorImage;

    /**
     * True while the play button shows its pause label; only the play button click changes it.
     */
    boolean playing=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_head_tail);
        // Registering lets onRefresh receive events posted with the "refresh" tag; onDestroy
        // unregisters.
        RxBus.get().register(this);
        setTitleText("去头去尾");
        // Null when the intent has no "data" extra; loadTtsData runs only when it is present.
        ttsData = (TTSData)getIntent().getSerializableExtra("data");
        applyImmersiveTop(findViewById(R.id.head));

        findViewById(R.id.media_info).setVisibility(View.GONE);
        findViewById(R.id.change_audio).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        titleView = (TextView)  findViewById(R.id.tv_title) ;
        artistView = (TextView)  findViewById(R.id.tv_artist) ;
        durationView = (TextView)  findViewById(R.id.tv_duration);
        findViewById(R.id.add_media).setOnClickListener(this);
        findViewById(R.id.m_play_tv).setOnClickListener(this);
        findViewById(R.id.export).setOnClickListener(this);
        anchorImage= findViewById(R.id.anchor_img);
        playButton= findViewById(R.id.m_play_tv);
        headEditText = findViewById(R.id.m_head_et);
        switchImage = findViewById(R.id.m_switch_iv);
        endEditText = findViewById(R.id.m_end_et);
        // Starts in default mode: switch selected, 2000 ms head, 0 ms tail, inputs locked. The
        // watchers are attached after these setText calls, so they do not fire here.
        switchImage.setSelected(true);
        headEditText.setText("2000");
        endEditText.setText("0");
        headText="2000";
        tailText="0";
        headEditText.setEnabled(false);
        endEditText.setEnabled(false);

        headEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              // Any edit invalidates the prepared clip, so the next play or export trims again
              // with the new value.
              headText = headEditText.getText().toString();
              isReady = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        endEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tailText = endEditText.getText().toString();
                isReady = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if(ttsData!=null){
            loadTtsData();
        }
        switchImage.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the bus keeps a reference to the destroyed activity and can still call
        // onRefresh.
        RxBus.get().unregister(this);
    }
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = @Tag(value = "refresh")
    )
    public void onRefresh(RefreshEvent refreshEvent) {
        // "update_audio" loads a picked file, "update_audio_work" loads a TTS work, and any other
        // action is ignored.
        String type = refreshEvent.action;
        if(type.equals("update_audio")){
            Mp3Info info = refreshEvent.getMp3Info();
            isReady = false;
            // Clearing ttsData makes prepareAudio run a real trim instead of copying
            // mixOldFileName, and stops saveWork from carrying over the old work's title, text and
            // lyrics.
            ttsData = null;
            audioUrl=  info.getUrl();
            titleView.setText(info.getTitle());
            artistView.setText("主播："+info.getArtist());
            durationView.setText("时长："+MusicScanner.formatDuration((int) info.getDuration()));
            anchorImage.setImageResource(R.mipmap.icon_defult_music);
            // The Mp3Info duration is used as-is for the checks; durationView shows it formatted
            // by MusicScanner.
            totalDuration=  info.getDuration();
            findViewById(R.id.media_info).setVisibility(View.VISIBLE);
            findViewById(R.id.add_media).setVisibility(View.GONE);
        }else if(type.equals("update_audio_work")) {
            ttsData = refreshEvent.getTtsData();
            loadTtsData();
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.add_media:
            case R.id.change_audio:
                AudioSelectActivity.openAudioPicker(this);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.m_switch_iv:
                // The new mode is the opposite of the switch's current state. Going back to
                // default restores the fixed values, and those setText calls also fire the
                // watchers.
                useDefaultTrim = !switchImage.isSelected();
                switchImage.setSelected(useDefaultTrim);
                isReady=false;
                if(useDefaultTrim){
                    headEditText.setText("2000");
                    endEditText.setText("0");
                    headText="2000";
                    tailText="0";
                    headEditText.setEnabled(false);
                    endEditText.setEnabled(false);
                }else {
                    headEditText.setEnabled(true);
                    endEditText.setEnabled(true);
                }
                break;
                case R.id.m_play_tv:
                    // Preview needs a login; a user who is not logged in is sent to the login
                    // screen and nothing else changes.
                    if(!UserSession.getInstance().isLoggedIn()){
                        CommonUtils.goLogin(this);
                        return;
                    }
                if(!playing){
                    // Reuses the prepared clip while isReady is true; otherwise prepareAudio trims
                    // first and plays from its callback.
                    if(!isReady){
                        prepareAudio(true);
                    }else {
                        playAudio(title);
                    }
                    // The label and flag change at once, before any asynchronous trim finishes.
                    playButton.setText("暂停播放");
                    playing=true;
                }else {
                    stopPlayback();
                    playing=false;
                    playButton.setText("修改试听");
                }
                break;

            case R.id.export:
                // Export always stops a running preview first, even when the login or VIP check
                // then blocks it.
                stopPlayback();
                if(!UserSession.getInstance().isLoggedIn()){
                    ConfirmDialog confirmDialog = new ConfirmDialog(this,"温馨提示","您尚未登录，请先登录!","登录","取消");
                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onCancel() {
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            CommonUtils.goLogin(RemoveHeadTailActivity.this);
                        }
                    });
                    confirmDialog.show();
                }else if(!UserManager.getInstance().isVip() && !UserManager.getInstance().isSvip()){
                    if(!CommonUtils.isFastClick(500)){
                        MessageDialog2 messageDialog = new MessageDialog2(this);
                        messageDialog.setTitle("温馨提示");
                        messageDialog.setMessage("开通VIP,即可使用此功能!");
                        messageDialog.setNegativeButton("取消",null);
                        messageDialog.setPositiveButton("开通", R.drawable.bg_tip_left, R.color.white, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent newIntent = new Intent(RemoveHeadTailActivity.this, ChargeActivity.class);
                                newIntent.putExtra("index", 0);
                                startActivity(newIntent);
                                messageDialog.dismiss();
                            }
                        });
                        messageDialog.show();
                    }
                }else {
                    // A prepared clip goes straight to conversion; otherwise prepareAudio trims,
                    // shows its own loading view, and calls saveWork on success.
                    if(isReady){
                        showLoadingSimple("处理中...");
                        saveWork();
                    }else {
                        prepareAudio(false);
                    }
                }
               break;
                default:
                    break;
        }
    }

    /**
     * Trims audioUrl into the path held in title. On code 0 it marks the clip ready and then plays
     * it or continues into saveWork; any other code leaves isReady false.
     */
    private void applyTrim(boolean playNow) {
        FfmpgeCMD.trimAudio(audioUrl, title, headTrimMs, keepLength,
                new FfmpgeCMD.FfmpegProgressListener() {
                    @Override public void onResult(int code, long time) {
                        if (code == 0) {
                            isReady = true;
                            if (playNow) playAudio(title);
                            else { // 保存
                                saveWork();
                            }
                        }
                        // Runs for every result code, so the loading view closes even when
                        // trimming fails.
                        dismissLoading();
                    }
                    @Override public void onProgress(int p) { }
                });
    }

    /**
     * Converts the prepared clip to a PCM file and opens the save dialog with a new TTSData that
     * describes it.
     */
    private void saveWork() {

        // A fixed path in the temp directory that each export overwrites; both PCM fields of the
        // new TTSData point to it.
        String outFile = StoragePaths.rootTmpDirPath() + "temp.pcm";

        FfmpgeCMD.convertToPcm(title,outFile, new FfmpgeCMD.FfmpegProgressListener() {
            @Override
            public void onResult(int resultCode, long index) {
                if(resultCode==0){
                    TTSData tmp = new TTSData();
                    tmp.mp3Purchased = true;
                    tmp.isVip = true;
                    String fileNmae = StoragePaths.rootTmpDirPath() + "temp.pcm";
                    tmp.rawPcmFileName = fileNmae;
                    tmp.mixPcmFileName = fileNmae;
                    tmp.title = titleView.getText().toString();
                    tmp.desc =getString(R.string.app_name) + "-" + "专业配音服务软件";
                    // Uses the loaded work's title when there is one, else the title view text,
                    // plus ".mp3"; a work titled "Hello" becomes "Hello.mp3".
                    tmp.mp3worksName = (ttsData != null ? ttsData.title : tmp.title) +".mp3";
                    tmp.text = ttsData != null ? ttsData.text : null;
                    // Lyrics, loop time and duration carry over only in default mode, with a TTS
                    // work whose orglrcFileName is a valid path; custom trims leave them unset.
                    if(ttsData != null && useDefaultTrim && FileUtil.isValidPath(ttsData.orglrcFileName)){
                        tmp.lrcFileName = ttsData.orglrcFileName;
                        tmp.loopTime =  ttsData.loopTime;
                        tmp.duration = ttsData.duration;
                    }
                    AgreementDialog2.showSaveDialog(RemoveHeadTailActivity.this, tmp);
                }
                // Runs whether or not the conversion succeeded.
                dismissLoading();

            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * Checks the inputs and picks how to build the trimmed clip; isPlay decides whether the result
     * is previewed or saved. Each failed check shows a toast and returns before any loading view,
     * leaving isReady unchanged.
     */
    private void prepareAudio(boolean isPlay) {
        
        if(StringUtil.isEmpty(audioUrl)){
            showToast("请选择音频文件！");
            return;
        }
        // Custom mode reads both fields again and stops on an empty one; default mode always uses
        // the fixed pair.
        if(!useDefaultTrim){
            headText =headEditText.getText().toString();
            tailText =endEditText.getText().toString();
            if(StringUtil.isEmpty(headText)){
                showToast("请输入有效去头部分时间！");
                return;
            }
            if(StringUtil.isEmpty(tailText)){
                showToast("请输入有效去尾部分时间！");
                return;
            }
            headTrimMs = Integer.parseInt(headText);
            tailTrimMs = Integer.parseInt(tailText);
        }else {
            headTrimMs=2000;
            tailTrimMs=0;
        }
        // All values are milliseconds. The default 2000 ms head on a 1500 ms clip fails here; 4000
        // + 3000 on a 6000 ms clip passes the first two checks but fails the sum check.
        if(headTrimMs > totalDuration){
            showToast("去除开始时间大于总时长！");
            return;
        }
        if(tailTrimMs > totalDuration){
            showToast("去除结尾时间大于总时长！");
            return;
        }
        if((headTrimMs+tailTrimMs)> totalDuration){
            showToast("去除首尾时间大于总时长！");
            return;
        }
        keepLength = (int) (totalDuration - tailTrimMs);
        
        // Each preparation writes a new timestamp-named file in the temp directory; from here on
        // title holds this path, not a display name.
        title = StoragePaths.rootTmpDirPath()+ TimeUtil.timestampName()+".mp3";
         showLoadingSimple("处理中...");
         if(!useDefaultTrim){
             applyTrim(isPlay);
         }else {
             // In default mode, a TTS work with a mixOldFileName skips FFmpeg: that file is copied
             // as the result and marked ready at once. Otherwise the clip is trimmed.
             if(ttsData == null || StringUtil.isEmpty(ttsData.mixOldFileName)){
                 applyTrim(isPlay);
             }else {
                 FileUtil.copyFile(ttsData.mixOldFileName, title);
                 dismissLoading();
                 isReady = true;
                 if (isPlay) playAudio(title);
                 else { // 保存
                     saveWork();
                 }
             }

         }


    }
    /**
     * Points audioUrl at a usable copy of the work's audio, then fills the info panel and
     * totalDuration from ttsData.
     */
    private void loadTtsData() {
        isReady = false;
        // The mix PCM is used only when its path is valid and the file exists. The raw PCM is used
        // otherwise.
        if(StringUtil.isNotEmpty(ttsData.mixPcmFileName) && FileUtil.isValidPath(ttsData.mixPcmFileName)) {
            File f = new File(ttsData.mixPcmFileName);
            if (f.exists()) {
                audioUrl = ttsData.mixPcmFileName;
            } else {
                audioUrl = ttsData.rawPcmFileName;
            }
        } else {
            audioUrl = ttsData.rawPcmFileName;
        }
        // Three cases by ending: "mykj" files are converted into temp.mp3 and used from there;
        // "mp3" files are copied to temp.mp3 while audioUrl keeps the original path; anything else
        // is treated as raw PCM and wrapped as WAV at 16000 Hz, mono, 16-bit into a
        // timestamp-named file.
        if(audioUrl.endsWith("mykj")){
            PcmShareConverter.convertToMp3(audioUrl,StoragePaths.rootTmpDirPath() + "temp" + ".mp3");
            audioUrl = StoragePaths.rootTmpDirPath() + "temp.mp3";
        }else if(audioUrl.endsWith("mp3")){
            try {
                FileUtil.copyFile(new File(audioUrl),new File(StoragePaths.rootTmpDirPath() + "temp" + ".mp3"));
            } catch (IOException e) {
                // A failed copy is only logged, and audioUrl still points at the original mp3.
                e.printStackTrace();
            }
        }else {
            String fileName = StoragePaths.rootTmpDirPath() + TimeUtil.timestampName()+  ".mp3";
            PcmWavConverter.convertPcmToWav(audioUrl,fileName
                    , 16000, 1 , 16);
            audioUrl = fileName;
        }
        // The anchor is looked up by voiceName; an unknown name falls back to the default
        // drawable.
        if(AnchorManager.instance().getAnchorByName(ttsData.voiceName)!=null) {
            ImageLoader.load(this, anchorImage, AnchorManager.instance().getAnchorByName(ttsData.voiceName));
        }else{
            anchorImage.setImageResource(R.drawable.woman_1);
        }
        // Cast to long so prepareAudio can compare it with the millisecond trim values.
        totalDuration=(long) ttsData.duration;
        titleView.setText(ttsData.title);
        artistView.setText("主播："+ttsData.voiceName);
        durationView.setText("时长："+ttsData.getDuration());
        findViewById(R.id.media_info).setVisibility(View.VISIBLE);
        findViewById(R.id.add_media).setVisibility(View.GONE);

    }

}
