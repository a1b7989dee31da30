/*
 * Runs streaming speech recognition through the Tencent AAI SDK and passes the recognized text to
 * a single registered callback. A singleton holds one AAIClient built from RemoteConfig values.
 * startTranslate clears earlier text, cancels any running task, builds a request and
 * configuration, and starts recognition on a new thread. The result listener stores each segment
 * or slice text by sequence number, then re-joins all stored texts and posts the whole string to
 * the callback. The state listener keeps the recording flag, reports start and stop, and, while
 * saveAudio is true, writes raw PCM to a temp file through a single-thread executor. Every
 * callback call is posted through HandlerHelper by way of the Dispatchable methods.
 */
package com.my.peiyine.cloud.file;

import android.util.Log;

import com.my.peiyine.MyApplication;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.action.Dispatchable;
import com.my.peiyine.action.HandlerHelper;
import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.utils.WavCache;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.log.AAILogger;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

import java.io.DataOutputStream;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecordTranslator implements Dispatchable {
    /**
     * Volatile because getInstance uses double-checked locking, so another thread never sees a
     * half-built instance.
     */
    private static volatile RecordTranslator sInstance;
    private RecordTranslator.RecordCallback callback;
    boolean recording;
    int audioMode = 0;
    /**
     * Field initializers run before the constructor's try block, so a non-numeric configured id
     * makes Integer.parseInt throw out of getInstance.
     */
    int appId = Integer.parseInt(RemoteConfig.getInstance().getRecognizerAppId());
    String secretId =RemoteConfig.getInstance().getRecognizerSecretId();
    String secretKey =RemoteConfig.getInstance().getRecognizerSecretKey();
    AAIClient client;
    /**
     * Decides both whether PcmAudioSource is asked to save audio and whether the state listener
     * writes raw.pcm.
     */
    boolean saveAudio = true;
    /**
     * Insertion-ordered map keyed by sequence number. A later put for the same seq replaces the
     * text but keeps its first position. Example: slice seq 0 "he", then seq 0 "hello", then seq 1
     * "world" joins to "hello\r\nworld\r\n".
     */
    LinkedHashMap<String,String> segmentResults = new LinkedHashMap<>();
    AudioRecognizeResultListener resultListener = new AudioRecognizeResultListener() {
        @Override
        public void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
            AAILogger.info("RecordTranslateManagerT","语音流on segment success");
            AAILogger.info("RecordTranslateManagerT","语音流segment seq ="+seq+"voiceid ="+result.getVoiceId()+"result = "+result.getText()+"startTime =" + result.getStartTime() +"endTime = "+result.getEndTime());
            AAILogger.info("RecordTranslateManagerT","语音流segment success..   ResultJson ="+result.getResultJson());
            // Segments and slices share the map, so a finished segment overwrites the interim
            // slice text stored under the same seq.
            segmentResults.put(String.valueOf(seq),result.getText());
            String msg = joinResults(segmentResults);
            AAILogger.info("RecordTranslateManagerT","语音流segment msg="+msg);
            // Sends the full joined transcript every time, not just the newest piece.
            dispatchText(msg);
        }
        @Override
        public void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
            AAILogger.info("RecordTranslateManagerT","分片on slice success..");
            AAILogger.info("RecordTranslateManagerT","分片slice seq ="+seq+"voiceid ="+result.getVoiceId()+"result = "+result.getText()+"startTime =" + result.getStartTime() +"endTime = "+result.getEndTime());
            AAILogger.info("RecordTranslateManagerT","分片on slice success..   ResultJson ="+result.getResultJson());
            segmentResults.put(String.valueOf(seq),result.getText());
            String msg = joinResults(segmentResults);
            AAILogger.info("RecordTranslateManagerT","分片slice msg="+msg);
            dispatchText(msg);
        }
        @Override
        public void onSuccess(AudioRecognizeRequest request, String result) {
            AAILogger.info("RecordTranslateManagerT","识别结束, onSuccess..");
            AAILogger.info("RecordTranslateManagerT","识别结束, result = "+result);
        }

        @Override
        public void onFailure(AudioRecognizeRequest request, ClientException clientException, ServerException serverException, String response) {
            if(response!=null) AAILogger.info("RecordTranslateManagerT", "onFailure response.. :" + response);
            if(clientException!=null) AAILogger.info("RecordTranslateManagerT", "onFailure..:" + clientException);
            if(serverException!=null) AAILogger.info("RecordTranslateManagerT", "onFailure..:" + serverException);
            // Only one error is sent, with the client exception checked first. If both exceptions
            // are null, only the raw response is logged and nothing is dispatched.
            post(new Runnable() {
                @Override
                public void run() {
                    String msg = "";
                    if (clientException != null) {
                        msg = "识别状态：失败,  " + String.valueOf(clientException);
                        dispatchText(msg);
                        AAILogger.info("RecordTranslateManagerT",msg);
                    } else if (serverException != null) {
                        msg = "识别状态：失败,  " + String.valueOf(serverException);
                        dispatchText(msg);
                    }
                }
            });

        }
    };

    /**
     * Adds CRLF after every value, including the last one. An empty map yields an empty string.
     */
    private String joinResults(Map<String,String> results) {
        StringBuffer sb = new StringBuffer();
        for(Map.Entry<String,String> entry :results.entrySet()) {
            sb.append(entry.getValue()+"\r\n");
        }
        return sb.toString();
    }

    AudioRecognizeStateListener stateListener = new AudioRecognizeStateListener() {
        // These fields live as long as the listener, so they carry over between recordings.
        // outputStream is replaced on each onStartRecord.
        DataOutputStream outputStream;
        ExecutorService executor;
        String fileName = null;
        String dirPath = null;

        private void closeStream(){
            WavCache.closeDataOutputStream(outputStream);
        }

        private void notifyStopRecord(AudioRecognizeRequest request) {
            if (callback != null) {
                callback.onStopRecord(request);
            }
        }

        private void notifyStartRecord(AudioRecognizeRequest request) {
            if (callback != null) {
                callback.onStartRecord(request);
            }
        }

        @Override
        public void onNextAudioData(final short[] audioDatas, final int len) {
            // Writes are queued on the single-thread executor, so chunks reach the file in arrival
            // order.
            if (saveAudio) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        WavCache.savePcmData(outputStream, audioDatas, len);
                    }
                });
            }
        }

        @Override
        public void onSilentDetectTimeOut() {
        }

        @Override
        public void onVoiceVolume(AudioRecognizeRequest request, int volume) {
            AAILogger.info("RecordTranslateManagerT","onVoiceVolume..");
        }

        @Override
        public void onStartRecord(AudioRecognizeRequest request) {
            // Posts an empty string first, so the callback's text is cleared before new results
            // arrive.
            dispatchText("");
            recording = true;
            AAILogger.info("RecordTranslateManagerT","onStartRecord..");
            post(() -> notifyStartRecord(request));
            if (saveAudio) {
                // The executor is created once and then reused for later recordings.
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
                dirPath = StoragePaths.rootTmpDirPath();
                fileName = "raw.pcm";
                // Deletes the previous recording so each session starts a fresh raw.pcm.
                File file = new File(StoragePaths.rootTmpDirPath() + "raw.pcm");
                if (file.exists()) {
                    file.delete();
                }
                outputStream = WavCache.creatPmcFileByPath(dirPath, fileName);
            }
        }

        @Override
        public void onStopRecord(AudioRecognizeRequest request) {
            AAILogger.info("RecordTranslateManagerT","onStopRecord..");
            recording = false;
            post(() -> notifyStopRecord(request));
            if (saveAudio) {
                // Closing is queued behind the pending writes, so every chunk queued before stop
                // is written before the stream closes.
                executor.execute(() -> closeStream());
            }
        }

    };

    /**
     * Lock-free after the first call. The synchronized block runs only while sInstance is still
     * null.
     */
    public static RecordTranslator getInstance() {
        if (sInstance == null) {
            synchronized (RecordTranslator.class) {
                if (sInstance == null) {
                    sInstance = new RecordTranslator();
                }
            }
        }
        return sInstance;
    }

    public interface RecordCallback {
        void onTextResult(String text);

        void onStartRecord(AudioRecognizeRequest request);

        void onStopRecord(AudioRecognizeRequest request);
    }

    /**
     * Sets the connect and write timeouts on the static ClientConfiguration before the client is
     * built. Any exception is printed and leaves client null, and each later method checks for
     * null and then does nothing.
     */
    public RecordTranslator() {
        try {
            ClientConfiguration.setAudioRecognizeConnectTimeout(3000);
            ClientConfiguration.setAudioRecognizeWriteTimeout(5000);

            if (null == client) {
                client = new AAIClient(MyApplication.getInstance(), appId, audioMode, secretId,
                        new LocalCredentialProvider(secretKey));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setCallback(RecordTranslator.RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs the cancel on a new thread so the caller, often a click handler, does not wait on the
     * SDK.
     */
    public void onCancelClick() {
        AAILogger.info("RecordTranslateManagerT", "cancel button is clicked..");
        new Thread(() -> cancelRecognition()).start();
    }

    /**
     * Stops on a new thread, for the same reason as onCancelClick. Stopping fires onStopRecord in
     * the state listener, which closes the saved file.
     */
    public void onStopClick() {
        AAILogger.info("RecordTranslateManagerT", "stop button is clicked..");
        new Thread(() -> stopRecognition()).start();
    }

    /**
     * symbolCn becomes the engine model type of the request.
     */
    public void startTranslate(String symbolCn) {

        // Cleared before the old task is cancelled, so the next results start from the first line
        // again.
        segmentResults.clear();

        if(null != client) {
            // The returned flag is only logged. Starting proceeds whether or not a task existed.
            boolean taskExist = client.cancelAudioRecognize();
            AAILogger.info("RecordTranslateManagerT","taskExist="+taskExist);
        }

        AudioRecognizeRequest audioRecognizeRequest = new AudioRecognizeRequest.Builder()
                .pcmAudioDataSource(new PcmAudioSource(saveAudio))
                .setEngineModelType(symbolCn)
                .setFilterDirty(0)
                .setFilterModal(0)
                .setFilterPunc(0)
                .setConvert_num_mode(1)
                .setNeedvad(1)
                .setWordInfo(1)
                .build();

        // Turns off the silent-detect timeout and sets the flow-silence timeout and the minimum
        // gap between volume callbacks.
        AudioRecognizeConfiguration audioRecognizeConfiguration = new AudioRecognizeConfiguration.Builder()
                .setSilentDetectTimeOut(false)
                .audioFlowSilenceTimeOut(5000)
                .minVolumeCallbackTime(80)
                .build();

        // Recognition starts on its own thread. Results come back through resultListener and
        // stateListener, not as a return value.
        new Thread(() -> runRecognize(audioRecognizeRequest, audioRecognizeConfiguration)).start();
    }

    private void runRecognize(AudioRecognizeRequest request, AudioRecognizeConfiguration configuration) {

        if (null != client) {
            client.startAudioRecognize(request, resultListener, stateListener, configuration);
        }
    }

    private void stopRecognition() {
        if (null != client) {
            client.stopAudioRecognize();
        }
    }

    private void cancelRecognition() {
        if (null != client) {
            client.cancelAudioRecognize();
        }
    }

    /**
     * Logs on the calling thread, then delivers through the handler so the callback runs wherever
     * HandlerHelper posts.
     */
    private void dispatchText(String text) {
        Log.i("RecordTranslateManagerT", text);
        post(() -> deliverText(text));
    }

    /**
     * Reads callback at delivery time, so a callback set after posting still receives the text.
     */
    private void deliverText(String text) {
        if (null != callback) {
            callback.onTextResult(text);
        }
    }

    /**
     * Each post method passes this instance to HandlerHelper, which lets removeCallbacks drop
     * every runnable this translator still has pending.
     */
    @Override
    public boolean post(Runnable r) {
        return HandlerHelper.post(this, r);
    }

    @Override
    public boolean postAtTime(Runnable r, long uptimeMillis) {
        return HandlerHelper.postAtTime(this, r, uptimeMillis);
    }

    @Override
    public boolean postDelayed(Runnable r, long delayMillis) {
        return HandlerHelper.postDelayed(this, r, delayMillis);
    }

    @Override
    public void removeCallbacks() {
        HandlerHelper.removeCallbacks(this);
    }
}
