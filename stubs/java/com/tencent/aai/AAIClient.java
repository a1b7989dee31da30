// Stand-in for Tencent real-time ASR's AAIClient (com.tencent.aai), which no registry serves. A
// recognition reads the request's PCM source (16 kHz, mono, 16-bit) until it is stopped, reports
// each block read to the state listener, then recognises what it read with Debian's pocketsphinx
// (pocketsphinx-en-us: US English whatever the engine type asked for) and reports each utterance
// as a segment, then the whole text. A cancelled recognition reports no result.
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.audio.data.PcmAudioDataSource;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AAIClient {

    private final Context context;
    /** The recognition now recording, and the one last cancelled. */
    private volatile Object recording;
    private volatile Object cancelled;

    /**
     * Only the context is kept: the ids, secret and credential provider go unused, whereas the
     * real client uses them to reach Tencent Cloud.
     */
    public AAIClient(Context context, int appId, int projectId, String secretId, LocalCredentialProvider credentialProvider) {
        this.context = context;
    }

    /** Runs the whole recognition on the calling thread. */
    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
            AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration configuration) {
        // The configuration is ignored, and onSliceSuccess and onSilentDetectTimeOut are never
        // called, unlike the real client, which streams audio to its server and reports partial
        // results while recording.
        Object run = new Object();
        recording = run;
        PcmAudioDataSource source = request.getPcmAudioDataSource();
        try {
            source.start();
        } catch (ClientException e) {
            resultListener.onFailure(request, e, null, null);
            return;
        }
        stateListener.onStartRecord(request);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        short[] buffer = new short[1600];
        int n;
        while (recording == run && (n = source.read(buffer, buffer.length)) >= 0) {
            long sum = 0;
            for (int i = 0; i < n; i++) {
                pcm.write(buffer[i] & 0xff);
                pcm.write((buffer[i] >> 8) & 0xff);
                sum += Math.abs(buffer[i]);
            }
            stateListener.onNextAudioData(Arrays.copyOf(buffer, n), n);
            stateListener.onVoiceVolume(request, n == 0 ? 0 : (int) (sum * 100 / n / 32768));
        }
        source.stop();
        stateListener.onStopRecord(request);
        if (cancelled == run) {
            return;
        }
        List<String> utterances;
        try {
            utterances = recognize(pcm.toByteArray());
        } catch (Exception e) {
            // Failures never carry a ServerException here, since there is no server.
            resultListener.onFailure(request, new ClientException("recognition failed: " + e.getMessage()), null, null);
            return;
        }
        for (int i = 0; i < utterances.size(); i++) {
            resultListener.onSegmentSuccess(request, new AudioRecognizeResult(utterances.get(i)), i);
        }
        resultListener.onSuccess(request, String.join(" ", utterances));
    }

    /** Ends the recording; what was read is still recognised. */
    public void stopAudioRecognize() {
        recording = null;
    }

    /** Ends the recording without a result; true when one was running. */
    public boolean cancelAudioRecognize() {
        Object run = recording;
        cancelled = run;
        recording = null;
        return run != null;
    }

    /** pocketsphinx_continuous on raw 16 kHz mono PCM: one line a recognised utterance. */
    private List<String> recognize(byte[] pcm) throws Exception {
        File raw = File.createTempFile("aai", ".raw", context.getCacheDir());
        try {
            Files.write(raw.toPath(), pcm);
            Process p = new ProcessBuilder("pocketsphinx_continuous", "-infile", raw.getPath(), "-logfn", "/dev/null").start();
            List<String> lines = new ArrayList<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) {
                        lines.add(line.trim());
                    }
                }
            }
            if (p.waitFor() != 0) {
                throw new Exception("pocketsphinx_continuous exit " + p.exitValue());
            }
            return lines;
        } finally {
            raw.delete();
        }
    }
}
