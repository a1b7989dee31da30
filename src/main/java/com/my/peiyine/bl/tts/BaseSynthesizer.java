/*
 * Shared state and file naming for synthesis engines. Subclasses implement starting, pausing and
 * continuing, while this class keeps the frame counters and flags they consult and builds every
 * path from one temporary directory. continueSynthesizer is the only route here back into
 * startSynthesizer, and it refuses while the run is canceled or halted at a breakpoint. Once all
 * frames are merged, end reports completion to the listener in a fixed order.
 */
package com.my.peiyine.bl.tts;

import android.content.Context;

import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.cloud.file.StoragePaths;

import java.io.IOException;

/**
 * 合成引擎的基类：一段文字按帧合成，每帧的文件在临时目录下（".&lt;帧号&gt;.mp3"），全部合成后
 * 得到一个合成文件（".synthesizer.mp3"）。进度与结果经 SynthesizerManageListener 报告。
 */
public abstract class BaseSynthesizer {

    public interface SynthesizerManageListener {
        void onSynthesizePlaying();

        void onSynthesizePause();

        void onSynthesizeBufferProgress(int progress);

        void onSynthesizePlayProgress(int progress);

        void onSynthesizeRange(int start, int end);

        void onSynthesizeFile(TTSData data, int progress) throws IOException;

        void onSynthesizeCombine(int position);

        /** status：0 成功，-99999 未登录或登录失效，-99998 试听次数用完，其它为失败（message 是提示） */
        void onSynthesizeEnd(int status, String message);

        void onSynthesizeFlameEnd(int frame, String fileName);

        void onSynthesizeFailed(String message);
    }

    /** 合成成功 */
    public static final int STATUS_OK = 0;

    protected Context mContext;
    protected String mText;
    protected String mTaskId = "";
    /** 正在合成的帧 */
    protected int mFrame;
    protected int mTotalFrames;
    /** 已合成的百分比 */
    protected int mTotalBufferProgress;
    protected Anchor mAnchor;
    protected TTSData mTtsData;
    protected SynthesizerManageListener mSynthesizerManageListener;

    protected boolean isWorking;
    /** 接着上次的任务合成（不再报告合成开始） */
    protected boolean isContinue;
    /** 当前帧已合成 */
    protected boolean isComplete;
    /** 只合成一帧 */
    protected boolean isOnlySync;
    protected boolean isCanceled;
    /** 到了断点，等 continueSycn 再合成后面的帧 */
    protected boolean isOver;
    /** 跳过下一个断点 */
    protected boolean isReset;
    protected int continueNum;
    protected int continueSize = 3;

    public BaseSynthesizer(Context context) {
        this.mContext = context;
    }

    /** 帧文件与合成文件所在的目录（以分隔符结尾） */
    public String getTmpPath() {
        return StoragePaths.tmpMixDirPath();
    }

    /** 合成完成的整段音频 */
    public String getSynthesizerFilePath() {
        return getTmpPath() + ".synthesizer.mp3";
    }

    /** 第 frame 帧的音频文件 */
    public String getFileName(int frame) {
        // The leading dot comes straight after the directory: with a directory of mix/, frame 3
        // becomes mix/.3.mp3 and the merged file is mix/.synthesizer.mp3.
        return getTmpPath() + "." + frame + ".mp3";
    }

    /** 要合成的文字：null 当空串，trim 为真时去掉首尾空白 */
    public String getSynText(String text, boolean trim) {
        if (text == null) {
            return "";
        }
        return trim ? text.trim() : text;
    }

    /** 合成下一帧；停在断点时等 continueSycn */
    public void continueSynthesizer() {
        // When canceled or waiting at a breakpoint, nothing happens and isWorking keeps its
        // current value.
        if (isCanceled || isOver) {
            return;
        }
        isWorking = true;
        startSynthesizer();
    }

    /** 全部帧已合成为一个文件：报告 100% 和结果 */
    public void end() {
        // State is updated before the listener check, so even a canceled run, or one without a
        // listener, ends up marked complete at 100.
        isWorking = false;
        isComplete = true;
        mTotalBufferProgress = 100;
        if (mSynthesizerManageListener == null || isCanceled) {
            return;
        }
        mSynthesizerManageListener.onSynthesizeBufferProgress(100);
        try {
            // If handing over the file fails, the run ends with status 500 and the exception
            // message, and neither the combine callback nor the success status is sent.
            mSynthesizerManageListener.onSynthesizeFile(mTtsData, 100);
        } catch (IOException e) {
            mSynthesizerManageListener.onSynthesizeEnd(500, e.getMessage());
            return;
        }
        mSynthesizerManageListener.onSynthesizeCombine(2);
        // On success, the message argument carries the merged file's path rather than a text.
        mSynthesizerManageListener.onSynthesizeEnd(STATUS_OK, getSynthesizerFilePath());
    }

    public void cancel() {
        // Also clears the breakpoint wait, so a later continueSynthesizer is not blocked by
        // isOver; isCanceled is not changed here.
        isWorking = false;
        isOver = false;
    }

    public abstract void continueSycn();

    public abstract void initSpeechParams();

    public abstract void startSynthesizer();

    public abstract void stopSpeaking();

    public abstract void pauseSpeaking();

    public abstract void resumeSpeaking();
}
