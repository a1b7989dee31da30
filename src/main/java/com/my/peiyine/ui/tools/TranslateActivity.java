/*
 * Screen for voice translation. The user picks a source and a target language in two spinners and
 * taps record. A speech client then sends partial recognized text, followed by a final recognition
 * and its translation, which is appended to an in-memory list shown in a ListView. A Handler
 * drives a one-second countdown ring that stops recognition on its own, and it also refreshes the
 * list adapter when sent message 2. Recording state, progress, the error count and the history
 * list are shared by the click handler, the Handler and the recognition callback. A manage mode
 * lets the user select entries to delete or to copy to the clipboard.
 */
package com.my.peiyine.ui.tools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.baidu.translate.asr.TransAsrConfig;
import com.baidu.translate.asr.TransAsrClient;
import com.baidu.translate.asr.data.Language;
import com.baidu.translate.asr.data.RecognitionRecord;
import com.google.gson.Gson;
import com.hjq.permissions.XXPermissions;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.cloud.file.ClipboardHelper;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.TranslateInfo;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.dialog.BusyDialog;
import com.my.peiyine.ui.adapter.LanguageAdapter;
import com.my.peiyine.ui.adapter.TranslateAdapter;
import com.my.utils.strings.StringUtil;
import com.my.widget.circleprogress.CircleProgress;

import java.util.ArrayList;
import java.util.List;

import SharedPrefs.Keeper.MessageUtils.TimeUtil;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class TranslateActivity extends BaseActivity {
    @BindView(R.id.m_record_ll) RelativeLayout mRecordLl;
    @BindView(R.id.m_copy_tv) TextView mCopyTv;
    @BindView(R.id.m_del_tv) TextView mDelTv;
    @BindView(R.id.m_edit_ll) LinearLayout mEditLl;
    @BindView(R.id.m_title_tv) TextView mTitleTv;
    @BindView(R.id.m_right_tv) TextView mRightTv;
    @BindView(R.id.m_empty_ll) LinearLayout mEmptyLl;
    @BindView(R.id.m_recognition_ll) LinearLayout mRecognitionLl;
    @BindView(R.id.m_record_iv) ImageView mRecordIv;
    @BindView(R.id.m_recognition_tv) TextView mRecognitionTv;
    @BindView(R.id.m_translate_lv) ListView mTranslateLv;
    @BindView(R.id.m_root_rl) RelativeLayout mRootRl;
    @BindView(R.id.circleProgress) CircleProgress circleProgress;
    @BindView(R.id.fromSpinner) Spinner fromSpinner;
    @BindView(R.id.toSpinner) Spinner toSpinner;
    LanguageAdapter fromAdapter;
    LanguageAdapter toAdapter;
    private Unbinder unbinder = null;
    private Language fromLanguage = Language.Chinese;
    private Language toLanguage = Language.English;
    private int progress = 0;
    /**
     * History of completed translations. The adapter is refreshed from it through message 2, and
     * edit-mode selection lives in each entry's isSelect flag.
     */
    private List<TranslateInfo> translateInfos = new ArrayList<>();
    /**
     * Decides whether the next record tap starts or stops recognition. It is flipped at the end of
     * a record tap and cleared when the countdown expires.
     */
    private Boolean isRecording = false;
    /**
     * Counts consecutive failed recognitions. Any successful result resets it to 0, and its value
     * picks between showing a toast and rebuilding the recognizer.
     */
    private int errorCount = 0;
    private static final int[] gradientColors = new int[] {0, 0};
    private TranslateAdapter translateAdapter;
    private TransAsrClient speechRecognizer; // 语音识别控制类
    private TransAsrConfig recognitionParams; // 识别参数
    // UI Handler
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Countdown tick: each message adds 2 and schedules the next one a second later.
                // Starting from 0, the first tick runs at once (2), tick 50 reaches 100 and still
                // reschedules, and tick 51 gives 102, so recording stops on its own about 50
                // seconds after it starts.
                case 1:
                    progress = progress + 2;
                    circleProgress.setValue(progress);
                    if (progress > 100) {
                        // Mirrors the manual stop branch in OnClick, and also clears isRecording
                        // here because no tap toggles it on this path.
                        stopRecognition();// 停止识别
                        handler.removeMessages(1);
                        circleProgress.setVisibility(View.GONE);
                        mRecognitionLl.setVisibility(View.GONE);
                        circleProgress.reset();
                        mRightTv.setClickable(true);
                        progress = 0;
                        isRecording = false;
                    } else {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                // Rebinds the adapter to the shared list after an append or a deletion.
                case 2:
                    translateAdapter.setData(translateInfos);
                    translateAdapter.notifyDataSetChanged();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @OnItemClick(R.id.m_translate_lv)
    public void OnItemClick(int position) {
        // Selection only toggles in edit mode.
        if (translateAdapter.isEditMode()) {
            translateInfos.get(position).isSelect = !translateInfos.get(position).isSelect;
            translateAdapter.notifyDataSetChanged();
        }
        // The count is recomputed from every entry on each click, so the delete label matches the
        // flags currently set.
        int count = 0;
        for (TranslateInfo translateInfo : translateInfos) {
            if (translateInfo.isSelect) {
                count++;
            }
        }
        mDelTv.setText("删除（" + count + "）");
    }

    protected void initView() {
        mTitleTv.setText("语音翻译");
        mRightTv.setText("管理");
        mRightTv.setTextColor(ContextCompat.getColor(this, R.color.title_txt));
        applyImmersiveTop(mRootRl);
        // 选择翻译语种
        fromAdapter = new LanguageAdapter(this);
        fromAdapter.setData(Language.getAsrAvailableLanguages());
        fromSpinner.setAdapter(fromAdapter);
        fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fromLanguage = fromAdapter.getItem(position);
                PrefsHelper.put(TranslateActivity.this, "fromIndex", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Restores the saved source index, default 0. The field is also assigned directly because
        // the listener is not guaranteed to run before the next line.
        int fromIndex = (int) PrefsHelper.get(this, "fromIndex", 0);
        fromSpinner.setSelection(fromIndex);
        fromLanguage = fromAdapter.getItem(fromIndex);
        toAdapter = new LanguageAdapter(this);
        toAdapter.setData(Language.getTtsAvailableLanguages());
        toSpinner.setAdapter(toAdapter);
        toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                toLanguage = toAdapter.getItem(position);
                PrefsHelper.put(TranslateActivity.this, "toIndex", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // When nothing has been saved, the target defaults to index 1 of the TTS language list.
        int toIndex = (int) PrefsHelper.get(this, "toIndex", 1);
        DebugLogger.setLevel(toIndex);
        toSpinner.setSelection(toIndex);
        toLanguage = toAdapter.getItem(toIndex);
        translateAdapter = new TranslateAdapter(this);
        mTranslateLv.setAdapter(translateAdapter);
        // The empty layout shows while the list has no entries.
        mTranslateLv.setEmptyView(mEmptyLl); // 设置空View
        // 设置按钮颜色
        circleProgress.setGradientColors(gradientColors);
        // 设置进度
        circleProgress.setValue(0);
        // Nothing here creates the recognizer. recognitionParams stays null, so record taps keep
        // re-requesting the permission, until reload or the retry path runs initRecognizer.
        requestRecordPermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        unbinder = ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        // Dropping pending ticks keeps the countdown from touching view fields after ButterKnife
        // has unbound them.
        handler.removeCallbacksAndMessages(null); // 清空Handler中的Runnable和Message
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
    }

    @OnClick({R.id.m_back_iv, R.id.m_right_tv, R.id.m_del_tv, R.id.m_copy_tv, R.id.m_record_iv})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                // Releases the client before finishing; onDestroy calls destroy again if the field
                // is still set.
                if (speechRecognizer != null) {
                    speechRecognizer.destroy();
                }
                finish();
                break;
            case R.id.m_right_tv:
                // Toggles manage mode. Entering it hides the record bar and shows the copy and
                // delete bar; leaving it clears all selections.
                if (translateAdapter.isEditMode()) {
                    translateAdapter.setEditMode(false);
                    resetEditMode();
                } else {
                    translateAdapter.setEditMode(true);
                    mRightTv.setText("取消");
                    mRecordLl.setVisibility(View.GONE);
                    mEditLl.setVisibility(View.VISIBLE);
                }
                translateAdapter.notifyDataSetChanged();
                break;
            case R.id.m_del_tv:
                // Removes selected entries in place. After a removal the next entry shifts into
                // index i, so i is stepped back before the increment to re-check the same slot.
                // For flags [true, true, false], i stays at 0 twice and the list ends as the
                // single unselected entry.
                int i = 0;
                while (i < translateInfos.size()) {
                    if (translateInfos.get(i).isSelect) {
                        translateInfos.remove(i);
                        i--;
                    }
                    i++;
                }
                handler.sendEmptyMessage(2);
                resetEditMode();
                break;
            case R.id.m_copy_tv:
                String copyText = "";
                // Each selected entry adds its source text, a newline and its translation, and
                // consecutive entries are appended directly after one another.
                for (TranslateInfo translateInfo : translateInfos) {
                    if (translateInfo.isSelect) {
                        copyText += translateInfo.fromTxt + "\n" + translateInfo.toTxt;
                    }
                }
                if (StringUtil.isEmpty(copyText)) {
                    ToastUtil.show(this, "没有可复制的内容!");
                    return;
                }
                ClipboardHelper.getInstance().copy(this, copyText);
                resetEditMode();
                translateAdapter.notifyDataSetChanged();
                break;
            case R.id.m_record_iv:
                // Checks run in order: login, recognizer present, distinct languages. Any failure
                // returns before isRecording is toggled.
                if (!UserSession.getInstance().isLoggedIn()) {
                    CommonUtils.goLogin(this);
                    return;
                }
                // initRecognizer assigns recognitionParams and speechRecognizer together, so a
                // null config also means there is no client to start.
                if (recognitionParams == null) {
                    requestRecordPermission();
                    return;
                }
                if (fromLanguage.equals(toLanguage)) {
                    ToastUtil.show(this, "翻译语种选择异常!请重新选择");
                    return;
                }

                // Manual stop: halts recognition, hides the ring and drops pending ticks so that a
                // later start begins from 0.
                if (isRecording) {
                    stopRecognition();
                    circleProgress.setVisibility(View.GONE);
                    mRecognitionLl.setVisibility(View.GONE);
                    handler.removeMessages(1);
                    circleProgress.reset();
                    mRightTv.setClickable(true);
                    progress = 0;
                } else {
                    // A second login check. When it passes, recognition starts, the edit button is
                    // disabled so manage mode cannot be entered mid-recording, and the first tick
                    // is posted at once.
                    if (UserManager.getInstance().isLogin()) {
                        startRecognition();
                        mRightTv.setClickable(false);
                        circleProgress.reset();
                        mRecognitionTv.setText("");
                        progress = 0;
                        circleProgress.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(1);
                        mRecognitionLl.setVisibility(View.VISIBLE);
                    } else {
                        if (!CommonUtils.isFastClick(500)) {
                            BusyDialog busyDialog = new BusyDialog(this);
                            busyDialog.show();
                        }
                    }
                }
                isRecording = !isRecording;
                break;
        }
    }

    private void resetEditMode() {
        // Shared exit from manage mode after cancel, delete or copy: clears every isSelect flag,
        // resets the delete count label and swaps the bottom bars back.
        mRightTv.setText("编辑");
        mDelTv.setText("删除（0）");
        translateAdapter.setEditMode(false);
        for (TranslateInfo translateInfo : translateInfos) {
            translateInfo.isSelect = false;
        }
        mRecordLl.setVisibility(View.VISIBLE);
        mEditLl.setVisibility(View.GONE);
    }

    /**
     * 识别回调message处理。
     */
    private void onRecognitionResult(int status,
            final RecognitionRecord result) {
        // status 1: intermediate text, status 0: recognition finished
        if (status == 1) {
            // Partial text replaces the live caption on each intermediate callback.
            mRecognitionTv.setText(result.getAsrResult());
        } else if (status == 0) {
            // A zero error code marks a good result. The entry takes the languages selected at
            // this moment rather than at start, along with a timestamp, the recognized text and
            // its translation.
            if (result.getError() == 0) {
                errorCount = 0;
                // 识别结束，展示数据
                TranslateInfo translateInfo = new TranslateInfo();
                translateInfo.fromLgAbbr = fromLanguage.getAbbreviation();
                translateInfo.fromLgName = fromLanguage.getLanguage();
                translateInfo.toLgAbbr = toLanguage.getAbbreviation();
                translateInfo.toLgName = toLanguage.getLanguage();
                translateInfo.creatTime = TimeUtil.getCurrentTime();
                translateInfo.fromTxt = result.getAsrResult();
                translateInfo.toTxt = result.getTransResult();
                translateInfos.add(translateInfo);
                mRecognitionTv.setText(result.getAsrResult());
                handler.sendEmptyMessage(2);
            } else {
                // A failed result is appended as JSON to log.txt in the log directory before it is
                // counted.
                FileUtil.appendToFile(
                        StoragePaths.logDirPath() + "log.txt",
                        "result == " + new Gson().toJson(result) + "\n",
                        true);
                errorCount = errorCount + 1;
                DebugLogger.log(result.getErrorMsg());
                DebugLogger.log("result.getError() = " + result.getError());
                // The first failure in a row shows a toast chosen by error code, and the second
                // rebuilds the recognizer. From the third on nothing more happens until a success
                // resets the count. For example, two failures and then a success give a toast, a
                // rebuild, then errorCount back to 0.
                if (errorCount == 1) {
                    // 602100: network error
                    if (result.getError() == 602100) {
                        ToastUtil.show(this, "网络异常，请重启网络后重试！");
                    } else {
                        ToastUtil.show(this, "未检测到语音！");
                    }
                } else if (errorCount < 3) {
                    initRecognizer();
                }
            }
        }
    }

    /**
     * send request of record permission
     */
    private void requestRecordPermission() {
        XXPermissions.with(this)
                // Apply for RECORD_AUDIO permission
                .permission("android.permission.RECORD_AUDIO")
                // 设置权限请求拦截器（局部设置）
                .interceptor(new ExternalStoragePermissionInterceptor())
                .request(new TranslatePermissionCallback(this));
    }

    /**
     * Start recognition, results arrive in onRecognitionResult(int, result).
     */
    private void startRecognition() {
        // The config is re-applied on every start, and partial callbacks feed the live caption
        // with status 1. Both fields are dereferenced here, so initRecognizer must already have
        // run; OnClick ensures this through its null check.
        recognitionParams.setPartialCallbackEnabled(true);
        recognitionParams.setAutoPlayTts(true);
        recognitionParams.setTtsEnglishType(0);
        recognitionParams.setRecognizeStartAudioRes(R.raw.bdspeech_recognition_start); // 设置开始音
        speechRecognizer.setConfig(recognitionParams);
        speechRecognizer.startRecognize(fromLanguage, toLanguage);
    }

    private void stopRecognition() {
        // Called from both the manual stop in OnClick and the countdown expiry in the Handler.
        speechRecognizer.stopRecognize();
    }

    /**
     * Public entry point that leads to initRecognizer.
     */
    public void reload(List result, boolean resultModify) {
        reloadRecognizer(result, resultModify);
    }

    private void reloadRecognizer(List result, boolean resultModify) {
        initRecognizer();
    }

    private void initRecognizer() {
        // create params
        recognitionParams = new TransAsrConfig("YOUR_APP_ID", "YOUR_APP_KEY");
        speechRecognizer = new TransAsrClient(this, recognitionParams);
        speechRecognizer.setRecognizeListener((status, result) -> onRecognitionResult(status, result));
    }
}
