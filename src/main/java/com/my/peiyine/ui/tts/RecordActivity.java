/*
 * Runs a paused-and-resumed voice recording screen in which each resume opens a new numbered
 * segment, and lets the user play the segments back, discard them or save them. Record button
 * presses move recordState through start, pause and resume, and each change is posted on the RxBus
 * "record" tag with a state code and the current segment index. Waveform samples arrive on the
 * same tag through onRecordData and from PcmPlayer during playback. Saving merges segment files
 * 0..segmentCount from the temporary directory into raw.pcm and copies it to a filetime-named file
 * stored in a TTSData. That TTSData then either goes through export to the music player or goes to
 * TTsSettingsActivity2. The fields recordedElapsed, segmentStartTime and stopTime keep the
 * chronometer in step with the recorded time.
 */
package com.my.peiyine.ui.tts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.MyApplication;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.R;
import com.my.peiyine.base.play.PcmPlayer;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.PlayerService;
import com.my.peiyine.bl.rxbus.RecordDataEvent;
import com.my.peiyine.bl.rxbus.RecordService;
import com.my.peiyine.bl.rxbus.RecordStateEvent;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.ScreenUtil;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.dialog.BusyDialog;
import com.my.peiyine.dialog.ConfirmDialog;
import com.my.peiyine.dialog.MessageDialog;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.ui.play.MusicPlayerActivity2;
import com.my.utils.strings.StringUtil;
import com.my.widget.WaveView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import app.core.file.AudioTools.StorageManager;
import app.core.file.FileManager;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.TimeUtil;
import tech.oom.idealrecorder.IdealRecorder;

public class RecordActivity extends BaseActivity
        implements Chronometer.OnChronometerTickListener, View.OnClickListener {
    
    /**
     * Each state names what the next record press does: start begins segment 0, pause means
     * recording is running and the press pauses it, and resume means paused, so the press opens a
     * new segment.
     */
    private enum RecordState {start, resume, pause}
    
    private Chronometer timer;
    /**
     * Chronometer text captured at the moment of pausing, and null while recording or after reset;
     * onChronometerTick stops the chronometer when its text reaches this value.
     */
    private String stopTime;
    
    private LinearLayout tipLayout;
    private WaveView waveView;
    private ImageView recordButton;
    private TextView startRecordText;
    private LinearLayout botLayout;
    private TextView playButtonText;
    private ImageView yesButton;
    private ImageView noButton;
    private ImageView playAnim;
    
    private RecordState recordState;
    
    AnimationDrawable recordAnim;
    AnimationDrawable ttsPlayAnim;
    private AlertDialog saveDialog;
    private TTSData ttsData = null;
    /**
     * Index of the newest segment rather than a count: files 0..segmentCount exist, so after one
     * pause and resume it is 1 and two files are merged.
     */
    private int segmentCount = 0;
    private boolean isRecording = false;
    /**
     * Milliseconds recorded across finished segments, added at each pause; for example segments of
     * 5 s and 3 s give 8000, and resume sets the chronometer base to now minus 8000 so it
     * continues from 00:08.
     */
    private long recordedElapsed = 0;
    /**
     * elapsedRealtime at which the current segment began; pause and showExitDialog subtract it to
     * get that segment's length.
     */
    private long segmentStartTime = 0;
    private PcmPlayer player;
    private PcmPlayer.PcmDataListener pcmDataListener;
    /**
     * Segment currently being played back; message 1 advances it, and it returns to 0 when
     * playback runs past the last segment or is stopped.
     */
    private int playIndex = 0;
    /**
     * Created on the activity's thread, so both messages are handled on the main thread: message 1
     * moves playback to the next segment file, and message 2 draws one Short sample on the wave
     * view.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    playIndex++;
                    // Example: with segmentCount 2 playback runs 0, 1, 2; the next message makes
                    // playIndex 3, which is above 2, so it resets to 0, restores the play button
                    // and stops the chronometer.
                    if (playIndex <= segmentCount) {
                        player.play(StoragePaths.rootTmpDirPath() + playIndex + ".pcm",
                                pcmDataListener);
                    }
                    else {
                        playIndex = 0;
                        playAnim.setImageResource(R.drawable.voice2);
                        playButtonText.setText(R.string.click_play);
                        timer.stop();
                    }
                    break;
                case 2:
                    waveView.addSample((Short) msg.obj);
                    break;
            }
            return false;
        }
    });
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在Activity中添加Flag 可以常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.activity_record);
        initView();
        
        // The recorder singleton is given this context before the recording service is started.
        IdealRecorder.getInstance().init(this);
        
        // From API 26 the service is started as a foreground service; older versions use a plain
        // startService.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(new Intent(this, RecordService.class));
        }
        else {
            startService(new Intent(this, RecordService.class));
        }
        // Registration lets the @Subscribe method onRecordData receive "record" events; onDestroy
        // unregisters it.
        RxBus.get().register(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
        // Pending messages are dropped so a queued segment advance or sample cannot touch the
        // player or views after destruction.
        uiHandler.removeMessages(1);
        uiHandler.removeMessages(2);
        // The temporary segment files are deleted when the screen goes away, whether or not they
        // were saved.
        FileUtil.clearDir(StoragePaths.rootTmpDirPath());
        stopService(new Intent(this, RecordService.class));
        RxBus.get().unregister(this);
    }
    
    private void initView() {
        timer = (Chronometer) findViewById(R.id.chronometer);
        ((TextView) findViewById(R.id.title)).setText(R.string.title_record);
        applyImmersiveTop(findViewById(R.id.head));
        timer.setOnChronometerTickListener(this);
        // Chronometer's %s shows MM:SS, so this prefix makes the text read like 00:00:00, the
        // exact string that the back handling compares against.
        timer.setFormat("00:%s");
        timer.setBase(SystemClock.elapsedRealtime());
        
        ((TextView) findViewById(R.id.next)).setText(R.string.save);
        findViewById(R.id.next).setVisibility(View.GONE);
        
        findViewById(R.id.back).setOnClickListener(this);
        
        tipLayout = (LinearLayout) findViewById(R.id.m_tip_ll);
        
        botLayout = (LinearLayout) findViewById(R.id.bot_layout);
        botLayout.setOnClickListener(this);
        waveView = (WaveView) findViewById(R.id.wave_view);
        recordButton = (ImageView) findViewById(R.id.record_btn);
        recordButton.setOnClickListener(this);
        
        startRecordText = (TextView) findViewById(R.id.start_record_text);
        
        yesButton = (ImageView) findViewById(R.id.yes);
        yesButton.setOnClickListener(this);
        // Save, discard and playback stay disabled until the first pause enables them.
        yesButton.setClickable(false);
        
        noButton = (ImageView) findViewById(R.id.no);
        noButton.setOnClickListener(this);
        botLayout.setClickable(false);
        noButton.setClickable(false);
        
        recordAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.record_anim);
        // Clearing the temporary directory makes segment numbering start from 0 with no leftover
        // files from an earlier session.
        FileUtil.clearDir(StoragePaths.rootTmpDirPath());
        
        recordState = RecordState.start;
        
        ttsPlayAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.tts_play_anim);
        
        playAnim = (ImageView) findViewById(R.id.play_anim);
        playButtonText = (TextView) findViewById(R.id.play_btn);
        playButtonText.setText(R.string.click_play);
        
        player = new PcmPlayer(new PcmPlayer.PlayerListener() {
            @Override
            public void onPlayStop() {
            
            }
            
            @Override
            public void onPlayProgress() {
                // Each progress callback queues message 1, which plays the next segment file by
                // index.
                uiHandler.sendEmptyMessage(1);
            }
            
            @Override
            public void onPlayComplete() {
                // The completion callback switches to the UI thread before touching views; the
                // chronometer keeps running if recording has started again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playAnim.setImageResource(R.drawable.voice2);
                        playButtonText.setText(R.string.click_play);
                        if (!isRecording) {
                            timer.stop();
                        }
                    }
                });
                
            }
            
            @Override
            public void onPlayError(String error) {
            
            }
            
        });
        
        pcmDataListener = new PcmPlayer.PcmDataListener() {
            @Override
            public void onPcmData(byte[] data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 16-bit little-endian samples, every 60th sample is drawn
                        for (int i=0; i<data.length-1; i+=120) {
                            // Builds a signed 16-bit little-endian sample from the masked low byte
                            // and the shifted high byte; bytes 0x34, 0x12 give 0x1234, which is
                            // 4660, and the loop bound keeps i + 1 inside the array.
                            short temp = (short) (((data[i + 1] << 8) & 0xff00) + (data[i] & 0xff));
                            waveView.addSample(temp);
                        }
                    }
                });
            }
        };
    }
    
    // Joins the recorded segments into one raw PCM file, skipping each segment's 44-byte WAV header
    private void mergeSegments() {
        String dir = StoragePaths.rootTmpDirPath();
        String path = getRawPcmPath();
        
        try {
            RandomAccessFile out = new RandomAccessFile(path, "rw");
            // Truncating first keeps bytes from an earlier, longer raw.pcm from staying past the
            // new data.
            out.setLength(0);
            
            byte[] buffer = new byte[5 * 1024];
            int length;
            // The bound is inclusive because segmentCount is the last index, not the number of
            // files.
            for (int i=0; i<=segmentCount; ++i) {
                String name = String.format("%s%d.pcm", dir, i);
                
                RandomAccessFile input = new RandomAccessFile(name ,"r");
                input.seek(44);
                
                while ((length = input.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                
                input.close();
                // Each segment is removed once copied; exceptions are only printed, so the caller
                // goes on with whatever bytes were written.
                FileManager.deletePath(name);
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the screen to its state before the first recording: temporary files, stop time,
     * recorded time, segment index and state are cleared, and save, discard and playback are
     * disabled again.
     */
    private void reset() {
        timer.setBase(SystemClock.elapsedRealtime());
        FileUtil.clearDir(StoragePaths.rootTmpDirPath());
        
        stopTime = null;
        recordedElapsed = 0;
        recordState = RecordState.start;
        
        yesButton.setImageResource(R.drawable.icon_yes);
        yesButton.setClickable(false);
        noButton.setImageResource(R.drawable.icon_no);
        noButton.setClickable(false);
        botLayout.setClickable(false);
        
        segmentCount = 0;
        
        botLayout.setBackgroundResource(R.drawable.gray_play_btn_bg);
        findViewById(R.id.next).setClickable(false);
        startRecordText.setVisibility(View.VISIBLE);
        recordButton.setImageResource(R.mipmap.radio_unstart);
    }
    
    /**
     * Before anything else this clears the "loop_index" preference, posts "stop_play" on the
     * "refresh" tag and stops PlayerService; the state change happens only in the permission
     * callback after RECORD_AUDIO is granted.
     */
    private void startRecording() {
        startRecordText.setVisibility(View.GONE);
        
        PrefsHelper.remove(MyApplication.getInstance(), "loop_index");
        RxBus.get().post("refresh",
                new RefreshEvent<>("stop_play"));
        
        stopService(new Intent(this, PlayerService.class));
        
        XXPermissions request = XXPermissions.with(this);
        request.permission("android.permission.RECORD_AUDIO");
        request.interceptor(new ExternalStoragePermissionInterceptor("录音机权限用于录制音频"));
        request.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    MyApplication.getInstance().initUmeng();
                    
                    switch (recordState) {
                        case start:
                            tipLayout.setVisibility(View.GONE);
                            // Code 1 with index 0 starts the first segment; resume posts code 2
                            // with the new index, and pause and stopAll post code 3.
                            RxBus.get().post("record", new RecordStateEvent(1, segmentCount));
                            segmentStartTime = SystemClock.elapsedRealtime();
                            
                            // Minutes since the chronometer base are put in front of the %s field
                            // before the base is reset; a base set under a minute earlier gives
                            // timeMin 0 and the format "00:%s".
                            int timeMin = (int)((SystemClock.elapsedRealtime() - timer.getBase()) / 1000 / 60);
                            timer.setBase(SystemClock.elapsedRealtime());
                            
                            timer.setFormat("0" + String.valueOf(timeMin) + ":%s");
                            timer.start();
                            recordState = RecordState.pause;
                            recordButton.setImageDrawable(recordAnim);
                            recordAnim.start();
                            isRecording = true;
                            break;
                        case resume:
                            isRecording = true;
                            // Playback of earlier segments is stopped and its controls restored
                            // before a new segment begins.
                            if (player != null && player.isPlaying()) {
                                if (player != null) {
                                    player.stop();
                                }
                                if (ttsPlayAnim != null) {
                                    ttsPlayAnim.stop();
                                }
                                playAnim.setImageResource(R.drawable.voice2);
                                playButtonText.setText(R.string.click_play);
                                playIndex = 0;
                            }

                            if (recordAnim != null) {
                                recordAnim.stop();
                            }
                            // A new index is taken so the next segment gets its own file, and
                            // earlier segment files stay in place for merging.
                            segmentCount++;
                            segmentStartTime = SystemClock.elapsedRealtime();
                            recordState = RecordState.pause;
                            stopTime = null;
                            // Rebasing by recordedElapsed makes the chronometer continue from the
                            // total recorded time rather than from zero.
                            timer.setBase(SystemClock.elapsedRealtime() - recordedElapsed);
                            timer.start();
                            recordButton.setImageDrawable(recordAnim);
                            recordAnim.start();
                            RxBus.get().post("record", new RecordStateEvent(2, segmentCount));
                            botLayout.setClickable(false);
                            botLayout.setBackgroundResource(R.drawable.gray_play_btn_bg);
                            yesButton.setImageResource(R.drawable.icon_yes);
                            yesButton.setClickable(false);
                            noButton.setImageResource(R.drawable.icon_no);
                            noButton.setClickable(false);
                            break;
                        case pause:
                            if (recordAnim != null) {
                                recordAnim.stop();
                            }
                            // Example: a segment started at 10000 ms and paused at 15000 ms adds
                            // 5000 to recordedElapsed.
                            recordedElapsed += (SystemClock.elapsedRealtime() - segmentStartTime);
                            yesButton.setImageResource(R.mipmap.radio_save_enable);
                            yesButton.setClickable(true);
                            noButton.setImageResource(R.mipmap.radio_restart_enable);
                            findViewById(R.id.next).setClickable(true);
                            botLayout.setBackgroundResource(R.drawable.tts_play_btn_bg);
                            botLayout.setClickable(true);
                            noButton.setClickable(true);
                            recordState = RecordState.resume;
                            recordButton.setImageResource(R.mipmap.radio_resume);
                            timer.stop();
                            RxBus.get().post("record", new RecordStateEvent(3, segmentCount));
                            isRecording = false;
                            // When playback later restarts the chronometer from zero,
                            // onChronometerTick stops it at this text, so the playback clock ends
                            // at the recorded length.
                            stopTime = timer.getText().toString();
                            break;
                        default:
                            break;
                    }
                } else {
                    toast("缺少必要权限");
                }
            }
        });
    }
    
    /**
     * Puts the controls into the paused state, adding the current segment's time, and then asks
     * whether to save; yes opens the save dialog and no finishes, after which onDestroy deletes
     * the segments.
     */
    private void showExitDialog() {
        recordState = RecordState.resume;
        recordedElapsed += (SystemClock.elapsedRealtime() - segmentStartTime);
        yesButton.setImageResource(R.mipmap.radio_save_enable);
        yesButton.setClickable(true);
        noButton.setImageResource(R.mipmap.radio_restart_enable);
        noButton.setClickable(true);
        botLayout.setBackgroundResource(R.drawable.tts_play_btn_bg);
        botLayout.setClickable(true);
        recordButton.setImageResource(R.mipmap.radio_resume);

        ConfirmDialog dialog = new ConfirmDialog(this,
                "", "是否保存此条录音", "是", "否");
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                showSaveDialog();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
    
    /**
     * Stops playback, the record animation and the chronometer, and posts code 3 on the "record"
     * tag whether or not a segment was running; player is created in initView, so it is set once
     * onCreate has run.
     */
    private void stopAll() {
        if (player.isPlaying()) {
            player.stop();
        }
        if (recordAnim != null) {
            recordAnim.stop();
        }
        if (timer != null) {
            timer.stop();
        }
        RxBus.get().post("record", new RecordStateEvent(3, segmentCount));
        isRecording = false;
    }
    
    /**
     * Shows a loading indicator and then a full-screen dialog with three actions: the third button
     * closes it, the second exports and opens the music player, and the first goes to
     * TTsSettingsActivity2.
     */
    private void showSaveDialog() {
        showLoadingSimple("解析中...");
        
        saveDialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
        saveDialog.show();

        Window dialogWindow = saveDialog.getWindow();
        // The screen width and height are applied to the window so the dialog covers the whole
        // screen.
        int[] wh = ScreenUtil.getScreenSize(this);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = wh[0];
        lp.height = wh[1];
        dialogWindow.setAttributes(lp);

        dialogWindow.setContentView(R.layout.dialog_record_save_dialog);

        dialogWindow.findViewById(R.id.dialog_three_thirdBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
                dismissLoading();
            }
        });

        dialogWindow.findViewById(R.id.dialog_three_secondBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveDialog != null) {
                    saveDialog.dismiss();
                }

                if (recordAnim != null) {
                    recordAnim.stop();
                }

                ttsData = new TTSData();
                ttsData.time = TimeUtil.currentTime();
                ttsData.filetime = TimeUtil.currentFileTime();
                ttsData.title = "" + StringUtil.timeToString(ttsData.time);
                ttsData.desc = getString(R.string.app_name) + "-专业配音服务软件";
                ttsData.text = "";
                // The voice name comes from the session name unless it is empty or the literal
                // text "null", and otherwise from authName; if both are empty it keeps the TTSData
                // default.
                if (StringUtil.isNotEmpty(UserSession.getInstance().name)
                        && !UserSession.getInstance().name.equals("null")) {
                    ttsData.voiceName = UserSession.getInstance().name;
                }
                else if (StringUtil.isNotEmpty(UserSession.getInstance().authName)) {
                    ttsData.voiceName = UserSession.getInstance().authName;
                }
                ttsData.type = 3;

                stopAll();

                // Merging and saving wait for export success, so a cancelled or failed export
                // leaves the segment files in place for another attempt.
                AgreementDialog2.showExport(RecordActivity.this, ttsData, new AgreementDialog2.ExportDialogActionListener() {
                    @Override
                    public void onSuccess() {
                        // Merging has to come first because processRecording copies raw.pcm; the
                        // DAO save follows, so rawPcmFileName and duration are already set when
                        // saved.
                        mergeSegments();
                        processRecording();

                        TtsDataDao ttsDataDao = TtsDataDao.getInstance(getApplicationContext());
                        ttsDataDao.save(ttsData);

                        // The record is already saved at this point; these fields are blanked only
                        // on the object handed to MusicPlayerActivity2.
                        ttsData.bgMusicName = "";
                        ttsData.mixPcmFileName = "";
                        ttsData.voiceName = "";

                        MusicPlayerActivity2.start(RecordActivity.this, ttsData);
                        RxBus.get().post("refresh", new RefreshEvent<>("save_file"));

                        // reset clears the temporary directory and controls before the screen
                        // closes.
                        reset();
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        dismissLoading();
                    }

                    @Override
                    public void onError(String error) {
                        MessageDialog.show(RecordActivity.this, error);
                    }
                });
            }
        });

        dialogWindow.findViewById(R.id.dialog_three_firstBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ttsData = new TTSData();
                ttsData.text = "";
                ttsData.type = 3;
                ttsData.time = TimeUtil.currentTime();
                ttsData.filetime = TimeUtil.currentFileTime();
                ttsData.title = "" + StringUtil.timeToString(ttsData.time);
                ttsData.desc = getString(R.string.app_name) + "-专业配音服务软件";
                ttsData.type = 3;
                if (StringUtil.isNotEmpty(UserSession.getInstance().name)
                        && !UserSession.getInstance().name.equals("null")) {
                    ttsData.voiceName = UserSession.getInstance().name;
                } else if (StringUtil.isNotEmpty(UserSession.getInstance().authName)) {
                    ttsData.voiceName = UserSession.getInstance().authName;
                }

                // The same merge and copy run without export, and the prepared ttsData is handed
                // to TTsSettingsActivity2.
                mergeSegments();
                processRecording();

                stopAll();
                
                TTsSettingsActivity2.start(RecordActivity.this, ttsData);
                finish();
            }
        });
    }
    
    
    @Override
    public void onBackPressed() {
        stopAll();
        
        // Text still at 00:00:00 means the chronometer never advanced, so there is nothing to
        // offer saving and the screen just closes.
        if ("00:00:00".equals(timer.getText().toString())) {
            finish();
        }
        else {
            showExitDialog();
        }
    }
    
    @Override
    public void onChronometerTick(Chronometer chronometer) {
        // Stops the chronometer once it reaches the paused length recorded in stopTime; while
        // stopTime is null, ticks have no effect.
        String text = chronometer.getText().toString();
        if (stopTime != null && text.equals(stopTime)) {
            chronometer.stop();
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                stopAll();

                if ("00:00:00".equals(timer.getText().toString())) {
                    finish();
                }
                else {
                    showExitDialog();
                }
                break;
            case R.id.record_btn:
                // Recording needs a logged-in user who is either new or paid; other users get a
                // BusyDialog unless CommonUtils.isFastClick(500) reports a repeated tap.
                if (!UserSession.getInstance().isLoggedIn()) {
                    CommonUtils.goLogin(this);
                    return;
                }
                if (UserManager.getInstance().isNewUserId() || UserManager.getInstance().isPaid()) {
                    startRecording();
                }
                else if (!CommonUtils.isFastClick(500)) {
                    new BusyDialog(this).show();
                }
                break;
            case R.id.yes:
                if (recordAnim != null) {
                    recordAnim.stop();
                }
                showSaveDialog();
                break;
            case R.id.no:
                if (recordAnim != null) {
                    recordAnim.stop();
                }

                // Negative does nothing, and positive calls reset, which deletes every segment and
                // returns to the first-recording state.
                AlertDialog deleteConfirm = new AlertDialog.Builder(this)
                        .setTitle("是否要删除此条录音？")
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                reset();
                            }
                        })
                        .create();
                deleteConfirm.show();
                break;
            case R.id.bot_layout:
                // The bottom button toggles playback; stopping rewinds playIndex to 0 so the next
                // play starts at the first segment.
                if (player.isPlaying()) {
                    if (player != null) {
                        player.stop();
                    }
                    if (ttsPlayAnim != null) {
                        ttsPlayAnim.stop();
                    }
                    playAnim.setImageResource(R.drawable.voice2);
                    playButtonText.setText(R.string.click_play);
                    playIndex = 0;
                } else {
                    // The chronometer restarts from zero to show playback time, and it is stopped
                    // by stopTime in onChronometerTick or when message 1 runs past the last
                    // segment.
                    timer.setBase(SystemClock.elapsedRealtime());
                    timer.start();
                    playAnim.setImageDrawable(ttsPlayAnim);
                    ttsPlayAnim.start();
                    playAnim.setVisibility(View.VISIBLE);
                    playButtonText.setText(R.string.click_pause);
                    botLayout.setBackgroundResource(R.drawable.tts_play_btn_bg);

                    // Playback starts at playIndex, which is 0 after a completed or stopped run,
                    // and later segments follow through message 1.
                    player.play(StoragePaths.rootTmpDirPath() + playIndex + ".pcm", pcmDataListener);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * RxBus delivers on the main thread any event posted with the "record" tag whose type matches
     * RecordDataEvent, so views can be touched directly.
     */
    @Subscribe(tags = {
            @Tag("record")
    }, thread = EventThread.MAIN_THREAD)
    public void onRecordData(RecordDataEvent event) {
        short[] data = event.getSamples();
        int size = event.getLength();
        // Only every 60th sample within the reported length is drawn; for example a 1600-sample
        // buffer adds samples 0, 60, …, 1560, which is 27 points.
        for (int i = 0; i<size; i += 60)    {
            waveView.addSample(data[i]);
        }
    }
    
    /**
     * One fixed merge target in the voice-data directory, truncated and rewritten by each
     * mergeSegments call.
     */
    public String getRawPcmPath() {
        return StoragePaths.voiceDataDirPath() + "raw.pcm";
    }
    
    /**
     * Does nothing without a ttsData; otherwise it copies raw.pcm to "<filetime>raw.pcm", records
     * that path and a duration computed from the byte length at 16 bits and 16000 Hz, and deletes
     * the source.
     */
    public void processRecording() {
        if (ttsData == null) {
            return;
        }
        
        String savePath = String.format("%s%sraw.pcm", StoragePaths.voiceDataDirPath(), ttsData.filetime);
        
        String srcPath = getRawPcmPath();
        // An empty or absent raw.pcm leaves rawPcmFileName and duration unset on ttsData.
        if (FileManager.isNotEmpty(srcPath)) {
            File srcFile = new File(srcPath);
            File dstFile = new File(savePath);
            
            try {
                FileUtil.copyFile(srcFile, dstFile);
                ttsData.rawPcmFileName = savePath;
                ttsData.duration = StorageManager.pcmDuration(
                        new File(savePath).length(),
                        16,
                        16000);
                srcFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        boolean isBackgroundMusic = SettingsStore.getInstance().isBackgroundMusic();
        // The mix file is copied only when the background-music setting is on and mix.pcm is not
        // empty; a failed copy leaves mixPcmFileName unset.
        if (isBackgroundMusic) {
            String mixPcmPath = String.format("%s%smix.pcm", StoragePaths.voiceDataDirPath(), ttsData.filetime);
            
            srcPath = getMixPcmPath();
            if (FileManager.isNotEmpty(srcPath)) {
                File srcFile = new File(srcPath);
                File dstFile = new File(mixPcmPath);
                
                try {
                    FileUtil.copyFile(srcFile, dstFile);
                    ttsData.mixPcmFileName = mixPcmPath;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * The fixed mix source path in the voice-data directory, which processRecording copies to
     * "<filetime>mix.pcm".
     */
    public String getMixPcmPath() {
        return StoragePaths.voiceDataDirPath() + "mix.pcm";
    }
}
