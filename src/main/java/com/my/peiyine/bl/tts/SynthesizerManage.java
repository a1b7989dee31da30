/*
 * Wraps one process-wide synthesis engine, chosen from remote config, and forwards its callbacks
 * to a single UI listener. Each call to start builds a key from the text and the current voice
 * settings. When the key differs from the previous call, start deletes the hidden frame files and
 * clears mTaskId. Otherwise it passes back the task id the engine last reported. The engine
 * reports that id through onSynthesizeFile and onSynthesizeEnd, and the manager stores it there.
 * In multi-voice mode each finished file is copied to a per-row file on mVoicePerson before the
 * listener is told.
 */
package com.my.peiyine.bl.tts;

import android.content.Context;

import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.common.config.RemoteConfig;

import java.io.File;
import java.io.IOException;

/**
 * 合成管理：按设置创建合成引擎（在线合成 WebSynthesizer），把一段文字交给它合成，并把结果转给界面。
 * 多人配音（isMulti）时，每行合成好的音频另存一份，记到这一行（mVoicePerson）上。
 */
public class SynthesizerManage implements BaseSynthesizer.SynthesizerManageListener {

    /** RemoteConfig.getSynthesizerType 的在线合成 */
    public static final int TYPE_WEB = 1;

    /**
     * Created once by instance(Context); later calls return the same object and ignore their
     * context argument.
     */
    private static SynthesizerManage instance;

    /**
     * isOnlySync is copied to the engine only inside start, so changing it affects the next start.
     * isMulti is read when a file finishes.
     */
    public boolean isMulti;
    public boolean isOnlySync;
    /** 多人配音中正在合成的一行 */
    public VoicePerson mVoicePerson;
    /** 长文本的合成任务；空串表示下次重新分帧 */
    public String mTaskId = "";
    /**
     * Written by onSynthesizeBufferProgress and reset to 0 by start, so callers can read the
     * latest value without being the listener.
     */
    public int mTotalBufferProgress;

    private final Context context;
    private BaseSynthesizer synthesizer;
    private BaseSynthesizer.SynthesizerManageListener listener;
    /** 上次合成的文字、主播与语速，变了就不能沿用已合成的帧 */
    private String lastKey;

    private SynthesizerManage(Context context) {
        // Holding the application context keeps this singleton from retaining a short-lived
        // Activity; the given context is used only when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        createSynthesizer();
    }

    public static synchronized SynthesizerManage instance(Context context) {
        if (instance == null) {
            instance = new SynthesizerManage(context);
        }
        return instance;
    }

    private void createSynthesizer() {
        // Every type value, known or not, reaches the default branch, so synthesizer is never null
        // after construction.
        switch (RemoteConfig.getInstance().getSynthesizerType()) {
            case TYPE_WEB:
            default:
                // 只有在线合成一种引擎
                synthesizer = new WebSynthesizer(context);
                break;
        }
        // Set once here, so every engine callback arrives at this class's overrides first and
        // reaches listener only through them.
        synthesizer.mSynthesizerManageListener = this;
    }

    public void setSynthesizerManageListener(BaseSynthesizer.SynthesizerManageListener listener) {
        // Only one listener is held; a new one replaces the old. With null, the bookkeeping in the
        // callbacks (task id, progress, row file) still runs, but nothing is forwarded.
        this.listener = listener;
    }

    /** 合成 data.text，用 SettingsStore 里选中的主播、语速和情绪 */
    public void start(TTSData data) {
        // A running job is cancelled before the engine's fields are overwritten below, so its work
        // is not mixed with the new text's settings.
        if (synthesizer.isWorking) {
            synthesizer.cancel();
        }
        SettingsStore settings = SettingsStore.getInstance();
        // The key covers the text and every voice setting read here. The first call always differs
        // because lastKey starts null. For example, changing only the speed from 50 to 60 gives a
        // new key, so old frames are deleted and the task id is cleared.
        String key = data.text + "|" + settings.getVoicePersonId() + "|" + settings.getVoiceSpeed() + "|"
                + settings.isVoiceEmotion() + "|" + settings.getVoiceDegree() + "|" + settings.getVoiceEmotion();
        if (!key.equals(lastKey)) {
            // 文字或声音变了：已合成的帧不能再用
            clearPcmFile();
            mTaskId = "";
        }
        // Stored even when unchanged, for the next call's comparison.
        lastKey = key;

        synthesizer.mTtsData = data;
        synthesizer.mText = data.text;
        synthesizer.mAnchor = AnchorManager.instance().getAnchorByName(settings.getVoicePersonName());
        // Empty when the key changed above, otherwise the id the engine last reported through
        // onSynthesizeFile or onSynthesizeEnd.
        synthesizer.mTaskId = mTaskId;
        // Frame, progress and every state flag are reset so the single engine instance can be
        // reused across calls.
        synthesizer.mFrame = 0;
        synthesizer.mTotalBufferProgress = 0;
        synthesizer.isOnlySync = isOnlySync;
        synthesizer.isCanceled = false;
        synthesizer.isWorking = false;
        synthesizer.isContinue = false;
        synthesizer.isComplete = false;
        synthesizer.isOver = false;
        // 没有边合成边播放的播放器，不在断点停：一直合成到最后一帧
        synthesizer.isReset = true;
        synthesizer.continueNum = 0;
        synthesizer.continueSize = 3;
        mTotalBufferProgress = 0;

        // Parameters are initialised only after all fields above are set, and synthesis starts
        // last.
        synthesizer.initSpeechParams();
        synthesizer.startSynthesizer();
    }

    public void cancel() {
        synthesizer.cancel();
    }

    /** 删掉各帧和合成文件 */
    public void clearPcmFile() {
        // listFiles returns null when the engine's tmp directory is missing or unreadable; then
        // there is nothing to delete.
        File dir = new File(synthesizer.getTmpPath());
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            // Only hidden files ending in .mp3 are removed; any other file in the directory is
            // kept.
            if (name.startsWith(".") && name.endsWith(".mp3")) {
                file.delete();
            }
        }
    }

    // ---- 引擎的回调：记下状态后转给界面 ----

    @Override
    public void onSynthesizePlaying() {
        if (listener != null) {
            listener.onSynthesizePlaying();
        }
    }

    @Override
    public void onSynthesizePause() {
        if (listener != null) {
            listener.onSynthesizePause();
        }
    }

    @Override
    public void onSynthesizeBufferProgress(int progress) {
        mTotalBufferProgress = progress;
        if (listener != null) {
            listener.onSynthesizeBufferProgress(progress);
        }
    }

    @Override
    public void onSynthesizePlayProgress(int progress) {
        if (listener != null) {
            listener.onSynthesizePlayProgress(progress);
        }
    }

    @Override
    public void onSynthesizeRange(int start, int end) {
        if (listener != null) {
            listener.onSynthesizeRange(start, end);
        }
    }

    /** 合成文件完成：多人配音的这一行另存一份 */
    @Override
    public void onSynthesizeFile(TTSData data, int progress) throws IOException {
        // Captured before the copy, so even if the copy below throws, a later start with the same
        // key passes this task id back.
        mTaskId = synthesizer.mTaskId;
        if (isMulti && mVoicePerson != null) {
            // The copy goes to a new timestamped name under the mix directory, leaving the
            // engine's file in place. The row's old audio is deleted only after the copy succeeds,
            // so a failed copy keeps the previous file.
            String path = StoragePaths.tmpMixDirPath() + "row_" + System.currentTimeMillis() + ".mp3";
            if (!FileUtil.copyFile(synthesizer.getSynthesizerFilePath(), path)) {
                // The exception leaves this method before the listener is called, so the UI gets
                // no onSynthesizeFile for this row.
                throw new IOException("合成文件保存失败");
            }
            mVoicePerson.clearPathFiles();
            mVoicePerson.setPath(path);
        }
        if (listener != null) {
            listener.onSynthesizeFile(data, progress);
        }
    }

    @Override
    public void onSynthesizeCombine(int position) {
        if (listener != null) {
            listener.onSynthesizeCombine(position);
        }
    }

    @Override
    public void onSynthesizeEnd(int status, String message) {
        // Stored so the next start with an unchanged key passes the same task id back to the
        // engine.
        mTaskId = synthesizer.mTaskId;
        if (listener != null) {
            listener.onSynthesizeEnd(status, message);
        }
    }

    @Override
    public void onSynthesizeFlameEnd(int frame, String fileName) {
        if (listener != null) {
            listener.onSynthesizeFlameEnd(frame, fileName);
        }
    }

    @Override
    public void onSynthesizeFailed(String message) {
        if (listener != null) {
            listener.onSynthesizeFailed(message);
        }
    }
}
