/*
 * Turns the current text into audio through a remote service, one segment ("frame") at a time, and
 * merges the pieces into one output file. initSpeechParams sends text of 300 characters or less as
 * a single frame and asks the server to split longer text. The split reply fills list, mTaskId and
 * mTotalFrames and posts MSG_GET_TOKEN, so startSynthesizer runs on the handler's thread.
 * startSynthesizer either reuses a frame file already on disk or requests that frame, and each
 * finished frame goes through onSynthesisCompleted, which reports progress, advances mFrame and
 * then requests the next frame or calls end. Late replies are dropped by comparing the frame,
 * voice, rate and task they captured with the current fields, and cancel sets isCanceled so the
 * success handlers of pending requests return early.
 */
package com.my.peiyine.bl.tts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.bizinterface.model.SynInfos;
import com.my.peiyine.bl.exportshare.BaseShareExportVoiceDataManage;
import com.my.peiyine.bl.exportshare.ExportShareManager;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.common.config.EventTracker;
import com.my.peiyine.support.ToastCapable;
import com.my.peiyine.support.ToastHelper;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import app.core.file.FileManager;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebSynthesizer extends BaseSynthesizer implements ToastCapable {
    /**
     * Voice and speed read in initSpeechParams; the request callbacks compare their captured
     * values with these to drop replies made under settings that have since changed.
     */
    private String voiceId;
    private String speechRate;
    /**
     * Stream on the current frame's file; opening it creates or empties that file on disk. It is
     * cleared when the frame file is missing so that a new stream is opened for the current
     * frame's path.
     */
    private FileOutputStream mOs;
    /**
     * Segments returned by the split request, one per frame; requestSysc sends list.get(mFrame) as
     * the frame's text, and an empty list makes initSpeechParams discard a previous task id.
     */
    List<String> list = new ArrayList<>();
    private static final int MSG_GET_TOKEN = 1;
    /**
     * Merge request body, built by requestSysc only when the last frame is requested and passed by
     * onSynthesisCompleted to end. It carries the task, frame and timing fields but no text.
     */
    HashMap<String, Object> lastParam;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * startSynthesizer runs on that thread when posted through it. The isWorking check keeps a
     * second MSG_GET_TOKEN from starting a parallel pass.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_TOKEN:
                    if (!isWorking) {
                        isWorking = true;
                        startSynthesizer();
                    }
                    break;
            }
        }

    };

    public WebSynthesizer(Context context) {
        super(context);
    }

    /**
     * Finishes a pass. With more than one frame the server merges the segments through
     * requestCombineText(params); with one frame the downloaded ".0.mp3" temp file is copied to
     * the output path and the no-argument end is called. The combine notification is skipped while
     * isContinue is set.
     */
    protected void end(HashMap<String, Object> params, int frames) {
        if (!isContinue){
            mSynthesizerManageListener.onSynthesizeCombine(1);
        }
        if (frames > 1)
            requestCombineText(params);
        else {
            FileUtil.copyFile(getTmpPath() + "." + 0 + ".mp3", getSynthesizerFilePath());
            end();
        }
    }

    /**
     * Runs once a frame's audio is available, whether just downloaded or already on disk. Each
     * call advances mFrame by one, so a second call for the same frame would skip the next frame.
     */
    public void onSynthesisCompleted() {
        // When progress is already 100 but the output file is missing or empty, the pass stops. ZH
        // and EN anchors report code 10000 with their language message; for any other language,
        // only isWorking is cleared and no callback is made.
        if (mTotalBufferProgress == 100 && !FileManager.isNotEmpty(getSynthesizerFilePath())){
            String lg = mAnchor.getDetail().getAnchor().getLg();
            if(lg.equals("ZH"))
            {
                mSynthesizerManageListener.onSynthesizeEnd(10000, mContext.getString(R.string.OnlyPlayChinese));
                // Also records the failure as a Synthesize_ErrorCode event.
                EventTracker.track(mContext, "Synthesize_ErrorCode", "sbc===" + "当前发音人只能播放中文");
            }
            else if(lg.equals("EN"))
            {
                mSynthesizerManageListener.onSynthesizeEnd(10000,mContext.getString(R.string.OnlyPlayEnglish));
                EventTracker.track(mContext, "Synthesize_ErrorCode", "sbc===" + "当前发音人只能播放英文");
            }
            isWorking = false;
            return;
        }
        //更新进度
        mTotalBufferProgress = (mFrame + 1) * 100 / mTotalFrames;
        mSynthesizerManageListener.onSynthesizeBufferProgress((int) (mTotalBufferProgress));
        // Frame 0 starts playback; each later frame is handed over by its file name as it
        // finishes.
        if (mFrame == 0) {
            //在这里合成一帧播放一帧
            mSynthesizerManageListener.onSynthesizePlaying();
        } else {
            mSynthesizerManageListener.onSynthesizeFlameEnd(mFrame, getFileName(mFrame));
        }
        isComplete = true;
        //继续合成下一帧
        mFrame++;
        // After the last frame, lastParam goes to end for merging; requestSysc set it when that
        // frame was requested.
        if (mFrame >= mTotalFrames) {
            isWorking = false;
            mTotalBufferProgress = 100;
            //合成完毕，停止再合成
            //将所有帧合成一个文件
            end(lastParam, mTotalFrames);
        } else {
            // Updates the checkpoint flags using the already advanced mFrame before the next frame
            // is started.
            resetContinueData();
            //未合成完毕，继续合成下一帧
            continueSynthesizer();
        }
    }

    /**
     * Resumes after a checkpoint. isReset is raised first so that, with no pause pending,
     * resetContinueData clears the next checkpoint at once. When isOver is set, the counters go
     * back to 0 and 3, and synthesis continues only while frames remain, lowering isReset again.
     */
    @Override
    public void continueSycn() {
        isReset = true;
        if (isOver) {
            continueNum = 0;
            continueSize = 3;
            isOver = false;
            if (mFrame < mTotalFrames) {
                isReset = false;
                continueSynthesizer();
            }
        }
    }

    /**
     * Sets a checkpoint after every third frame. mFrame has already been incremented, so mFrame -
     * 1 is the frame just finished, and frames 3, 6, 9 and so on set isOver, while frame 0 never
     * does. For example, finishing frame 3 makes mFrame 4, and (4-1) % 3 == 0 sets isOver. If
     * isReset is set, the counters instead reset to 0 and 3 and no checkpoint remains.
     */
    private void resetContinueData() {

        if ((mFrame - 1) > 0) {
            //continue断点播放
            if ((mFrame - 1) % 3 == 0) {
                isOver = true;
                if (isReset) {
                    continueNum = 0;
                    continueSize = 3;
                    isOver = false;
                }
            }
        }
    }

    /**
     * Merges all frames on the server and downloads the result. If mTaskId matches the map's
     * taskId and the output file already exists, nothing is requested and end is called directly.
     */
    protected void requestCombineText(HashMap<String, Object> map) {
        if (!StringUtil.isEmpty(mTaskId) && mTaskId.equals(map.get("taskId")) && FileUtil.exists(getSynthesizerFilePath())) {
            end();
        } else {
            ApiClient.request(mContext, "1017", JsonUtils.toJson(map), 0, new StatusCallback() {
                @Override
                public void onFailed(String errorCode, String message) {
                    // Codes 100046 to 100051 are all reported as "100046". 100054 and 100055 end
                    // with code 100055 and a fixed message, then also report failure "100055". Any
                    // other code ends with 500 and the server's message. The other requests repeat
                    // the same code mapping.
                    if (errorCode.equals("100046") || errorCode.equals("100047") || errorCode.equals("100048") || errorCode.equals("100049") || errorCode.equals("100050") || errorCode.equals("100051")) {
                        mSynthesizerManageListener.onSynthesizeFailed("100046");
                    } else if ("100054".equals(errorCode) || "100055".equals(errorCode)) {
                        mSynthesizerManageListener.onSynthesizeEnd(100055, "本月金牌字符已用尽，您可以切换至普通主播或购买字符加量包");
                        mSynthesizerManageListener.onSynthesizeFailed("100055");
                    } else {
                        mSynthesizerManageListener.onSynthesizeEnd(500, message);
                    }
                }

                @Override
                public void onSuccess(String result) {
                    // A cancel that happened while the request was in flight drops the result.
                    if (isCanceled) {
                        return;
                    }
                    SynInfos synInfos = new Gson().fromJson(result, SynInfos.class);
                    // Stores the merged audio URL under "audioUrl" in preferences before it is
                    // downloaded.
                    PrefsHelper.save(mContext, "audioUrl", synInfos.intactOssUrl);
                    ExportShareManager exportShareManager = ExportShareManager.getInstance();
                    // Subtitle files are fetched only when the subtitle setting is "1". Both are
                    // named after mTtsData.filetime, and their failures are only logged and never
                    // stop the pass.
                    if (SettingsStore.getInstance().getIsSrt().equals("1")) {
                        if (!StringUtil.isEmpty(synInfos.srtUrl)) {
                            exportShareManager.downloadFile(synInfos.srtUrl, StoragePaths.voiceDataDirPath(), mTtsData.filetime + "lrc.lrc", new BaseShareExportVoiceDataManage.ExportCallback() {
                                @Override
                                public void onError(String info) {
                                    DebugLogger.log("synInfos.ossLrcUrl onError info = " + info);
                                }

                                @Override
                                public void onSuccess() {
                                    DebugLogger.log("synInfos.ossLrcUrl onSuccess");
                                }
                            });
                        }

                        if (!StringUtil.isEmpty(synInfos.aigcSrtPath)) {
                            exportShareManager.downloadFile(synInfos.aigcSrtPath, StoragePaths.voiceDataDirPath(), mTtsData.filetime + "aigclrc.lrc", new BaseShareExportVoiceDataManage.ExportCallback() {
                                @Override
                                public void onError(String info) {
                                    DebugLogger.log("synInfos.ossLrcUrl onError info = " + info);
                                }

                                @Override
                                public void onSuccess() {
                                    DebugLogger.log("synInfos.ossLrcUrl onSuccess");
                                }
                            });
                        }
                    }
                    // The merged audio is saved in the temp location under ".synthesizer.mp3".
                    // Only a successful download calls end, and a failure ends the pass with 500.
                    exportShareManager.downloadFile(synInfos.intactOssUrl, getTmpPath(), ".synthesizer.mp3", new BaseShareExportVoiceDataManage.ExportCallback() {
                        @Override
                        public void onError(String info) {
                            mSynthesizerManageListener.onSynthesizeEnd(500, "下载失败");
                        }

                        @Override
                        public void onSuccess() {
                            end();
                        }
                    });
                }

                @Override
                public void onFailed(String statusInfo) {
                    mSynthesizerManageListener.onSynthesizeEnd(500, statusInfo);
                }
            });
        }

    }

    /**
     * Prepares a pass: it captures voice and speed, rewrites mText through getSynText and chooses
     * the frame layout. isOnlySync, or text of 300 characters or less, always runs as one frame
     * with isWorking set here. Longer text either reuses the segments of a previous task or
     * requests a new split.
     */
    @Override
    public void initSpeechParams() {
        voiceId = SettingsStore.getInstance().getVoicePersonId();
        speechRate = SettingsStore.getInstance().getVoiceSpeed();

        mText = getSynText(mText,true);
        if (isOnlySync) {
            isWorking = true;
            mTotalFrames = 1;
        } else {
            // Without stored segments a previous task id cannot be reused, so it is cleared to
            // force a new split.
            if (list == null || list.size() < 1) {
                mTaskId = "";
            }
            if (!StringUtil.isEmpty(mTaskId)) {
                if (mText.length() <= 300) {
                    isWorking = true;
                    mTotalFrames = 1;
                } else {
                    // Reuses the existing segment list and task id as they are, without splitting
                    // mText again. The frame count follows the list size, and the handler message
                    // starts frame synthesis.
                    mTotalFrames = list.size();
                    mHandler.sendEmptyMessage(MSG_GET_TOKEN);
                }
            } else if (mText.length() <= 300) {
                isWorking = true;
                mTotalFrames = 1;
            } else {
                requestSpliteText();
            }
        }

    }

    /**
     * Asks the server to split mText with request "1012". The reply fills list, mTaskId and
     * mTotalFrames and posts MSG_GET_TOKEN, which starts the current frame on the handler thread.
     */
    private void requestSpliteText() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("text", mText);

        ApiClient.request(mContext, "1012", JsonUtils.toJson(params), 0, new StatusCallback() {
            @Override
            public void onFailed(String errorCode, String message) {
                if (errorCode.equals("100046") || errorCode.equals("100047") || errorCode.equals("100048") || errorCode.equals("100049") || errorCode.equals("100050") || errorCode.equals("100051")) {
                    mSynthesizerManageListener.onSynthesizeFailed("100046");
                } else if ("100054".equals(errorCode) || "100055".equals(errorCode)) {
                    mSynthesizerManageListener.onSynthesizeEnd(100055, message);
                    mSynthesizerManageListener.onSynthesizeFailed("100055");
                } else {
                    mSynthesizerManageListener.onSynthesizeEnd(500, message);
                }
            }

            @Override
            public void onSuccess(String result) {

                SynInfos synInfos = new Gson().fromJson(result, SynInfos.class);
                list = synInfos.serverUri;
                mTaskId = synInfos.taskId;
                mTotalFrames = synInfos.totalFrames;
                mHandler.sendEmptyMessage(MSG_GET_TOKEN);
            }

            @Override
            public void onFailed(String statusInfo) {
                mSynthesizerManageListener.onSynthesizeEnd(500, statusInfo);
            }
        });

    }

    /**
     * Requests one segment of a split task with request "1014". The text sent is always
     * list.get(mFrame); the text argument is kept only to check, when the reply arrives, that
     * mText still contains it. The frame, voice, rate and task id are captured so that a reply for
     * an older frame, task or setting is ignored.
     */
    private void requestSysc(String text, final String _voiceId, String _speechRate, final int frame, final String _taskId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("isNewText", "1");
        params.put("anchor", voiceId);
        params.put("anchorVolume", "50");
        params.put("speed", _speechRate);
        if (SettingsStore.getInstance().isVoiceEmotion()) {
            params.put("isEmotion", "1");
            params.put("degree", SettingsStore.getInstance().getVoiceDegree());
            params.put("style", SettingsStore.getInstance().getVoiceEmotion());
        } else {
            params.put("isEmotion", "0");
            params.put("degree", "0");
            params.put("style", "0");
        }
        // Frame fields are strings built from the zero-based mFrame and mTotalFrames, for example
        // "2" of "5" for the third segment.
        params.put("currentFrame", "" + mFrame);
        params.put("totalFrame", "" + mTotalFrames);
        params.put("taskId", _taskId);
        params.put("text", list.get(mFrame));
        params.put("isSrt", "1");
        final String _text = text;
        // Fixed timing and volume settings sent with every frame; the same map object is also
        // placed in lastParam for the merge.
        HashMap<String, Object> avment = new HashMap();
        avment.put("afterTextTime", "0");
        avment.put("beforeTextTime", "2");
        avment.put("loopTime", "1");
        avment.put("musicEndTime", "-1");
        avment.put("musicStartTime", "0");
        avment.put("musicVolumeRatio", "1");
        avment.put("textInterval", "0");
        avment.put("textVolumeRatio", "1");
        params.put("advance", avment);

        // Only the request for the last frame (mFrame + 1 == mTotalFrames) records the merge body,
        // so lastParam stays unset until that frame is requested.
        if (mFrame + 1 == mTotalFrames) {
            lastParam = new HashMap<>();
            lastParam.put("currentFrame", "" + mFrame);
            lastParam.put("totalFrame", "" + mTotalFrames);
            lastParam.put("taskId", _taskId);
            lastParam.put("isSrt", "1");
            lastParam.put("advance", avment);
        }
        // A frame file over 1000 bytes from the same task counts as already synthesized and skips
        // the network request.
        if (!StringUtil.isEmpty(mTaskId) && mTaskId.equals(params.get("taskId")) && FileUtil.exists(getFileName(mFrame)) && FileUtil.getFileSize(mContext, getFileName(mFrame)) > 1000L) {
            onSynthesisCompleted();
            return;
        }
        // A task id that changed after the call was made means a newer pass has started, so
        // nothing is sent.
        if (!_taskId.equals(mTaskId)) {
            return;
        }
        ApiClient.request(mContext, "1014", JsonUtils.toJson(params), 0, new StatusCallback() {
            @Override
            public void onFailed(String errorCode, String message) {
                if (errorCode.equals("100046") || errorCode.equals("100047") || errorCode.equals("100048") || errorCode.equals("100049") || errorCode.equals("100050") || errorCode.equals("100051")) {
                    mSynthesizerManageListener.onSynthesizeFailed("100046");
                } else if ("100054".equals(errorCode) || "100055".equals(errorCode)) {
                    mSynthesizerManageListener.onSynthesizeEnd(100055, message);
                    mSynthesizerManageListener.onSynthesizeFailed("100055");
                } else {
                    mSynthesizerManageListener.onSynthesizeEnd(500, message);
                }

            }

            @Override
            public void onSuccess(String result) {

                if (isCanceled) {
                    return;
                }
                if (!_taskId.equals(mTaskId)) {
                    return;
                }

                // The reply is dropped silently if the frame has moved on, if the rate or voice
                // differs from the captured values, or if mText no longer contains the requested
                // segment.
                if (frame != mFrame || _speechRate != speechRate || !_voiceId.equals(voiceId)) {
                    return;
                }
                if (!mText.contains(_text)) {
                    return;
                }
                // The frame file may have appeared in the meantime; if it is over 1000 bytes the
                // download is skipped.
                if (FileUtil.exists(getFileName(mFrame)) && FileUtil.getFileSize(mContext, getFileName(mFrame)) > 1000L)
                    onSynthesisCompleted();
                else {
                    SynInfos synInfos = new Gson().fromJson(result, SynInfos.class);
                    DebugLogger.log("开始下载：" + synInfos.rawMp3Url);
                    DebugLogger.log("开始下载：" + synInfos.rawMp3Url);

                    ExportShareManager exportShareManager = ExportShareManager.getInstance();
                    // The download is stored per frame index, and its success callback checks the
                    // frame again so that a late download cannot advance a newer frame.
                    exportShareManager.downloadFile(synInfos.rawMp3Url, getTmpPath(), "." + mFrame + ".mp3", new BaseShareExportVoiceDataManage.ExportCallback() {
                        @Override
                        public void onError(String info) {
                            mSynthesizerManageListener.onSynthesizeEnd(500, "下载失败");
                        }

                        @Override
                        public void onSuccess() {
                            if (frame != mFrame) {
                                return;
                            }
                            onSynthesisCompleted();
                        }
                    });
                }
            }

            @Override
            public void onFailed(String statusInfo) {
                mSynthesizerManageListener.onSynthesizeEnd(500, statusInfo);
            }
        });
    }

    /**
     * Synthesizes the whole text in one request, "1001", for single-frame passes. Unlike
     * requestSysc, it sends the given text with no task or frame fields and uses a text interval
     * of 3. It checks for an existing file only after the reply and downloads the subtitle files
     * itself, because a single frame is copied rather than merged.
     */
    private void requestSingleFrame(String text, final String _voiceId, String _speechRate, final int frame) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("isNewText", "1");
        params.put("anchor", voiceId);
        params.put("anchorVolume", "50");
        params.put("speed", _speechRate);
        if (SettingsStore.getInstance().isVoiceEmotion()) {
            params.put("isEmotion", "1");
            params.put("degree", SettingsStore.getInstance().getVoiceDegree());
            params.put("style", SettingsStore.getInstance().getVoiceEmotion());
        } else {
            params.put("isEmotion", "0");
            params.put("degree", "0");
            params.put("style", "0");
        }
        params.put("text", text);

        final String _text = text;
        HashMap<String, Object> avment = new HashMap();
        avment.put("afterTextTime", "0");
        avment.put("beforeTextTime", "2");
        avment.put("loopTime", "1");
        avment.put("musicEndTime", "-1");
        avment.put("musicStartTime", "0");
        avment.put("musicVolumeRatio", "1");
        avment.put("textInterval", "3");
        avment.put("textVolumeRatio", "1");
        params.put("advance", avment);
        DebugLogger.log("开始合成 1001");
        DebugLogger.log("开始合成 1001");
        ApiClient.request(mContext, "1001", JsonUtils.toJson(params), 0, new StatusCallback() {
            @Override
            public void onFailed(String errorCode, String message) {
                if (errorCode.equals("100046") || errorCode.equals("100047") || errorCode.equals("100048") || errorCode.equals("100049") || errorCode.equals("100050") || errorCode.equals("100051")) {
                    mSynthesizerManageListener.onSynthesizeFailed("100046");
                } else if ("100054".equals(errorCode) || "100055".equals(errorCode)) {
                    mSynthesizerManageListener.onSynthesizeEnd(100055, message);
                    mSynthesizerManageListener.onSynthesizeFailed("100055");
                } else {
                    mSynthesizerManageListener.onSynthesizeEnd(500, message);
                }
            }

            @Override
            public void onSuccess(String result) {

                if (isCanceled) {
                    return;
                }

                // Drops replies for another frame, rate or voice, or for text that mText no longer
                // contains.
                if (frame != mFrame || _speechRate != speechRate || !_voiceId.equals(voiceId)) {
                    return;
                }
                if (!mText.contains(_text)) {
                    return;
                }
                if (FileUtil.exists(getFileName(mFrame)) && FileUtil.getFileSize(mContext, getFileName(mFrame)) > 1000L)
                    onSynthesisCompleted();
                else {
                    SynInfos synInfos = new Gson().fromJson(result, SynInfos.class);
                    ExportShareManager exportShareManager = ExportShareManager.getInstance();
                    if (SettingsStore.getInstance().getIsSrt().equals("1")) {
                        if (!StringUtil.isEmpty(synInfos.srtUrl)) {
                            exportShareManager.downloadFile(synInfos.srtUrl, StoragePaths.voiceDataDirPath(), mTtsData.filetime + "lrc.lrc", new BaseShareExportVoiceDataManage.ExportCallback() {
                                @Override
                                public void onError(String info) {
                                    DebugLogger.log("synInfos.ossLrcUrl onError info = " + info);
                                }

                                @Override
                                public void onSuccess() {
                                    DebugLogger.log("synInfos.ossLrcUrl onSuccess");
                                }
                            });
                        }
                        if (!StringUtil.isEmpty(synInfos.aigcSrtPath)) {
                            exportShareManager.downloadFile(synInfos.aigcSrtPath, StoragePaths.voiceDataDirPath(), mTtsData.filetime + "aigclrc.lrc", new BaseShareExportVoiceDataManage.ExportCallback() {
                                @Override
                                public void onError(String info) {
                                    DebugLogger.log("synInfos.ossLrcUrl onError info = " + info);
                                }

                                @Override
                                public void onSuccess() {
                                    DebugLogger.log("synInfos.ossLrcUrl onSuccess");
                                }
                            });
                        }
                    }
                    // As with split frames, completion is reported only if mFrame has not moved on
                    // by the time the download finishes.
                    exportShareManager.downloadFile(synInfos.rawMp3Url, getTmpPath(), "." + mFrame + ".mp3", new BaseShareExportVoiceDataManage.ExportCallback() {
                        @Override
                        public void onError(String info) {
                            mSynthesizerManageListener.onSynthesizeEnd(500, "下载失败");
                        }

                        @Override
                        public void onSuccess() {
                            if (frame != mFrame) {
                                return;
                            }
                            onSynthesisCompleted();
                        }
                    });
                }
            }

            @Override
            public void onFailed(String statusInfo) {
                mSynthesizerManageListener.onSynthesizeEnd(500, statusInfo);
            }
        });
    }

    /**
     * Runs one step of the pass for mFrame, and only while isWorking is set.
     */
    @Override
    public void startSynthesizer() {
        if (isWorking) {
            // A missing frame file drops any stream kept from an earlier frame, so a new stream is
            // opened for this frame's path.
            File file = new File(getFileName(mFrame));
            if (!file.exists()) {
                mOs = null;
            }
            // 创建文件输出流
            if (!FileUtil.exists(getFileName(mFrame)) || (FileUtil.exists(getFileName(mFrame)) && FileUtil.getFileSize(mContext, getFileName(mFrame)) < 1000L)) {
                if (mOs == null) {
                    try {
                        mOs = new FileOutputStream(getFileName(mFrame));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            isComplete = false;
            // More than 1000 bytes on disk counts as a finished frame and completes without a
            // request; a file of exactly 1000 bytes falls through to a request.
            if (FileUtil.exists(getFileName(mFrame)) && FileUtil.getFileSize(mContext, getFileName(mFrame)) > 1000L)
                onSynthesisCompleted();
            else {
                // A single frame sends the whole mText; otherwise the segment at mFrame is
                // requested.
                if (mTotalFrames == 1) {
                    requestSingleFrame(mText, voiceId, speechRate, mFrame);
                } else {
                    requestSysc(list.get(mFrame), voiceId, speechRate, mFrame, mTaskId);
                }

            }
        }
    }

    /**
     * Stops the pass. isCanceled makes the success handlers of frame and merge requests return
     * early, clearing isWorking lets a later MSG_GET_TOKEN start work again, and the listener, if
     * set, is told that the pass paused.
     */
    @Override
    public void cancel() {
        super.cancel();
        isCanceled = true;
        stopSpeaking();
        isWorking = false;
        if (mSynthesizerManageListener != null) {
            mSynthesizerManageListener.onSynthesizePause();
        }
    }

    @Override
    public void stopSpeaking() {

    }

    @Override
    public void pauseSpeaking() {

    }

    @Override
    public void resumeSpeaking() {

    }

    /**
     * Each toast overload passes this object, as the ToastCapable, together with the value to
     * ToastHelper.
     */
    public void toast(int one) {
        ToastHelper.showToast(this, one);
    }

    @Override
    public void toast(CharSequence info) {
        ToastHelper.showToast(this, info);
    }

    public void toast(Object info) {
        ToastHelper.showToast(this, info);
    }

    @Override
    public void toast(Object info,long times) {
        ToastHelper.showToast(this, info, times);
    }

    /**
     * Sends textnum with a type chosen by isSVipVoicePerson to request "1155". Success and the
     * one-argument failure only show a toast with textnum, while the two-argument failure is
     * passed to ReportUtils along with the callback itself.
     */
    public void requestTextControl(final String textnum) {
        HashMap<String, Object> parameter = new HashMap<>();
        //1为FREE字符，2为金牌字符
        if (SettingsStore.getInstance().isSVipVoicePerson()) {
            parameter.put("type", "2");
        } else {
            parameter.put("type", "1");
        }
        parameter.put("textnum", textnum);
        if (!isContinue && mSynthesizerManageListener != null)
            mSynthesizerManageListener.onSynthesizeCombine(1);
        ApiClient.request(mContext, "1155", JsonUtils.toJson(parameter),
                new StatusCallback() {
                    @Override
                    public void onSuccess(String result) {
                        toast("增加虚拟消耗成功[" + textnum + "]");
                    }

                    @Override
                    public void onFailed(String statusInfo) {
                        toast("增加虚拟消耗失败[" + textnum + "]" + statusInfo);
                    }

                    @Override
                    public void onFailed(String errorCode, String message) {
                        ReportUtils.notifyFailed(this, errorCode, message);
                    }
                });
    }
}
