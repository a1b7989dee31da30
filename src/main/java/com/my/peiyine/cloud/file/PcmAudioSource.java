/*
 * Feeds microphone audio to the recognizer as 16 kHz mono 16-bit PCM. start opens and starts an
 * AudioRecord, read pulls samples into the caller's short array, and stop releases the recorder.
 */
package com.my.peiyine.cloud.file;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.aai.audio.data.PcmAudioDataSource;
import com.tencent.aai.exception.ClientException;

/**
 * 识别用的麦克风数据源：16 kHz、单声道、16 位 PCM。
 * saveAudio 表示这次录音要存成文件（由识别的状态回调写入）。
 */
public class PcmAudioSource implements PcmAudioDataSource {
    private static final int SAMPLE_RATE = 16000;
    private final boolean saveAudio;
    private AudioRecord audioRecord;

    public PcmAudioSource(boolean saveAudio) {
        this.saveAudio = saveAudio;
    }

    @Override
    public void start() throws ClientException {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096));
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            // Runtime errors from building or starting the recorder are rethrown as the
            // ClientException that start declares.
            throw new ClientException("audio record failed: " + e.getMessage());
        }
    }

    @Override
    public void stop() {
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            // stop throws IllegalStateException on a recorder that never started; it is ignored so
            // release still runs. Nulling the field makes later stop calls no-ops and makes read
            // return -1.
            audioRecord.release();
            audioRecord = null;
        }
    }

    @Override
    public int read(short[] audioPcmData, int length) {
        if (audioRecord == null) {
            return -1;
        }
        // Returns the number of shorts read, or a negative AudioRecord error code.
        return audioRecord.read(audioPcmData, 0, length);
    }
}
