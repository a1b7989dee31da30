/*
 * Screen that records speech and shows the recognized text. The record button drives a three-state
 * machine. Each step starts, pauses or resumes both a Chronometer and the shared RecordTranslator
 * singleton. The translator's callback and a Handler write text into mSpeakTv, and a TextWatcher
 * keeps a character count in mNumTv. Recording is allowed only after checks for login, VIP status,
 * storage permission and microphone permission, in that order. A refused permission is remembered
 * in shared preferences, so later clicks show a settings dialog instead of asking again. Leaving
 * the screen cancels translation and, once the clock has moved off zero, offers to copy the text
 * to the clipboard.
 */
package com.my.peiyine.ui.tools;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.callback.listener.StringCallback;
import com.my.peiyine.callback.listener.VoidCallback;
import com.my.peiyine.cloud.file.ClipboardHelper;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.RecordHelper;
import com.my.peiyine.cloud.file.RecordTranslator;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.dialog.BusyDialog;
import com.my.peiyine.dialog.ConfirmDialog;
import com.my.peiyine.dialog.LanguageDialog;
import com.my.peiyine.dialog.MessageDialog2;
import com.my.widget.GradientView;
import com.tencent.aai.model.AudioRecognizeRequest;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

public class RttActivity extends BaseActivity implements Chronometer.OnChronometerTickListener {

    private Unbinder unbinder = null;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_tip_tv)
    TextView mTipTv;
    @BindView(R.id.m_speak_tv)
    TextView mSpeakTv;
    @BindView(R.id.m_num_tv)
    GradientView mNumTv;
    @BindView(R.id.m_time_tv)
    Chronometer mTimeTv;
    @BindView(R.id.m_language_tv)
    TextView mLanguageTv;
    @BindView(R.id.m_record_iv)
    ImageView mRecordIv;
    boolean recording = false;
    /**
     * Names the action the next record-button click will perform, not the current status: start
     * before any recording, pause while recording, resume while paused.
     */
    private RecordState state;
    private enum RecordState {
        start,
        resume,
        pause
    }
    private int resumeCount = 0;
    /**
     * Recognizer language code passed to startTranslate; initView sets it to 16k_zh and the
     * language dialog replaces it with its second value.
     */
    String language;
    /**
     * Gates startTranslate only in the resume case; the first start always translates.
     */
    boolean shouldRecognize = true;
    /**
     * Accumulates Handler results, so earlier sentences stay on screen as new ones arrive.
     */
    StringBuilder textBuilder = new StringBuilder();
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages with what 1000 are handled, and their obj must be a String. Each
            // result is appended with a full-width full stop, whereas onTextResult replaces the
            // whole text.
            if (msg.what == 1000) {
                String result = (String) msg.obj;
                textBuilder.append(result + "。");
                mTipTv.setVisibility(View.GONE);
                mSpeakTv.setVisibility(View.VISIBLE);
                mSpeakTv.setText(textBuilder.toString());
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtt);
        unbinder = ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops pending result messages so none touch the views after unbind has set them to null.
        handler.removeCallbacksAndMessages(null);
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes from the storage request in onViewClicked. A refusal is stored as
        // refuse_sdcard, so the next click shows the permission dialog instead of asking again.
        if (requestCode == 1) {
            if (CommonUtils.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                MyApplication.getInstance().initUmeng();
            } else {
                PrefsHelper.put(this, "refuse_sdcard", true);
            }
        }
        // Code 2 comes from the microphone request in toggleRecord; only a refusal is recorded.
        if (requestCode == 2) {
            if (!CommonUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                PrefsHelper.put(this, "refuse_record", true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    protected void initView() {
        mTitleTv.setText("录音转文字");
        applyImmersiveTop(findViewById(R.id.title_layout));

        // Starts in the start state, so the first record click takes the start case, which
        // measures minutes from the base set below.
        state = RecordState.start;
        language = "16k_zh";
        FileUtil.createDirs(StoragePaths.rootTmpDirPath());
        mTimeTv.setOnChronometerTickListener(this);
        // Chronometer puts MM:SS in place of %s, so the clock reads 00:MM:SS; handleBack relies on
        // 00:00:00 meaning nothing has been timed.
        mTimeTv.setFormat("00:%s");
        mTimeTv.setBase(SystemClock.elapsedRealtime());

        mSpeakTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mNumTv.setVisibility(View.VISIBLE);
                // Counts the trimmed length of the whole text, not the change, so the count
                // follows every append or replace; for example " ab。" gives 3.
                mNumTv.setText(mSpeakTv.getText().toString().trim().length() + "字");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The translator is a singleton, so this replaces any callback set before.
        RecordTranslator.getInstance().setCallback(new RecordTranslator.RecordCallback() {
            @Override
            public void onTextResult(String text) {
                mTipTv.setVisibility(View.GONE);
                mSpeakTv.setVisibility(View.VISIBLE);
                mSpeakTv.setText(text);
            }

            @Override
            public void onStartRecord(AudioRecognizeRequest request) {
                RecordHelper.handleStart(this, request);
            }

            @Override
            public void onStopRecord(AudioRecognizeRequest request) {
                RecordHelper.handleStop(this, request);
            }
        });
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {

    }

    private void toggleRecord() {
        // Without the microphone permission, no state changes and recording does not start; the
        // method always returns after asking or showing the dialog, so the user must click again
        // after granting.
        if (!CommonUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            Boolean isRefuse = (Boolean) PrefsHelper.get(this, "refuse_record", false);
            // Before any remembered refusal, CommonUtils.requestPermission is called first and its
            // onDone asks with code 2. After a refusal, only the settings dialog is shown.
            if (!isRefuse) {
                CommonUtils.requestPermission(this, new VoidCallback() {
                    @Override
                    public void onDone() {
                        ActivityCompat.requestPermissions(RttActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
                    }
                });
            } else {
                CommonUtils.showPermissionDialog(this, "录音权限");
            }
            return;
        }

        switch (state) {
            case start:
                SystemClock.elapsedRealtime();
                // Whole minutes since the base was last set in initView become the format prefix.
                // For example, after 150000 ms, 150000/1000/60 = 2 gives "02:%s".
                int timeMinute = (int) ((SystemClock.elapsedRealtime() - mTimeTv.getBase()) / 1000 / 60);
                // The base is reset so the seconds part counts from zero at this click.
                mTimeTv.setBase(SystemClock.elapsedRealtime());
                mTimeTv.setFormat("0" + String.valueOf(timeMinute) + ":%s");
                mTimeTv.start();
                state = RecordState.pause;
                mRecordIv.setImageResource(R.mipmap.icon_record_pause);
                RecordTranslator.getInstance().startTranslate(language);
                recording = true;
                break;
            case resume:
                state = RecordState.pause;
                // The base is reset to now, so the clock restarts from zero on every resume
                // instead of continuing from the paused value.
                mTimeTv.setBase(SystemClock.elapsedRealtime());
                mTimeTv.start();
                mRecordIv.setImageResource(R.mipmap.icon_record_pause);
                if (shouldRecognize) {
                    RecordTranslator.getInstance().startTranslate(language);
                }
                resumeCount++;
                recording = true;
                break;
            case pause:
                mTimeTv.stop();
                state = RecordState.resume;
                mRecordIv.setImageResource(R.mipmap.icon_record_play);
                // Stops recognition but keeps mSpeakTv's text; the next click goes through the
                // resume case.
                RecordTranslator.getInstance().onStopClick();
                recording = false;
                break;
        }
    }

    private void handleBack() {
        // Translation is cancelled first, on both the direct-exit path and the dialog path.
        RecordTranslator.getInstance().onCancelClick();
        // The clock shows 00:00:00 only while nothing has been timed, so an untouched screen
        // closes at once; otherwise the user is asked about copying.
        boolean shouldSave = "00:00:00".equals(mTimeTv.getText().toString()) ? false : true;
        if (!shouldSave) {
            finish();
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        MessageDialog2 builder = new MessageDialog2(this);
        builder.setTitle("温馨提示");
        builder.setMessage("是否复制录音转换的文本");
        builder.setNegativeButton("否", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        builder.setPositiveButton("是", 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever mSpeakTv shows, whether it came from the Handler or from
                // onTextResult.
                ClipboardHelper.getInstance().copy(RttActivity.this, mSpeakTv.getText().toString());
                finish();
            }
        });
        builder.show();
    }

    @OnClick
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.m_back_iv) {
            handleBack();
        } else if (id == R.id.m_language_ll) {
            // The language is locked while recording because it is only read when startTranslate
            // is called.
            if (recording) {
                toast("录音中，请录音结束后再选择语言!");
                return;
            }
            LanguageDialog languageDialog = new LanguageDialog(this);
            languageDialog.setListener(new StringCallback() {
                @Override
                public void onSingle(String str) {

                }

                @Override
                public void onDual(String language1, String language2) {
                    // onDual supplies a display label first and the recognizer code second.
                    language = language2;
                    mLanguageTv.setText(language1);
                }
            });
            languageDialog.show();
        } else if (id == R.id.m_record_iv) {
            // Checks run in order: login, then VIP, then the storage permission; toggleRecord then
            // adds the microphone check.
            if (UserSession.getInstance().isLoggedIn()) {
                if (UserManager.getInstance().isVip()) {
                    if (!CommonUtils.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                        Boolean isRefuse = (Boolean) PrefsHelper.get(this, "refuse_sdcard", false);
                        if (!isRefuse) {
                            CommonUtils.requestStoragePermission(this, new VoidCallback() {
                                @Override
                                public void onDone() {
                                    String[] perms = {Manifest.permission.MANAGE_EXTERNAL_STORAGE};
                                    ActivityCompat.requestPermissions(RttActivity.this, perms, 1);
                                }
                            });
                        } else {
                            CommonUtils.showPermissionDialog(this, "读取手机存储权限");
                        }
                        return;
                    }
                    // Clears any remembered storage refusal once the permission is held, so a
                    // later revocation asks again instead of going straight to the dialog.
                    PrefsHelper.put(this, "refuse_sdcard", false);
                    toggleRecord();
                } else {
                    // Non-VIP users get a BusyDialog unless CommonUtils.isFastClick(500) reports a
                    // fast click.
                    if (!CommonUtils.isFastClick(500)) {
                        BusyDialog dialog = new BusyDialog(this);
                        dialog.show();
                    }
                }
            } else {
                // Confirming opens the login flow through CommonUtils.goLogin; cancelling only
                // dismisses the dialog.
                ConfirmDialog dialog = new ConfirmDialog(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        CommonUtils.goLogin(RttActivity.this);
                    }
                });
                dialog.show();
            }
        }
    }
}
