// Stand-in for Tencent real-time ASR's AAIClient (com.tencent.aai), which no registry serves. The
// cloud recognition service cannot be reached here: a recognition fails at once with a
// ClientException through the result listener.
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;

public class AAIClient {

    private final Context context;

    public AAIClient(Context context, int appId, int projectId, String secretId, LocalCredentialProvider credentialProvider) {
        this.context = context;
    }

    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
            AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration configuration) {
        if (resultListener != null) {
            resultListener.onFailure(request, new ClientException("speech recognition service unreachable"), null, null);
        }
    }

    public void stopAudioRecognize() {
    }

    /** No recognition keeps running here, so there is never a task to cancel. */
    public boolean cancelAudioRecognize() {
        return false;
    }
}
