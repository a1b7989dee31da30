/*
 * Each play call starts a fresh worker thread and stores it in playing; stop clears that field and
 * interrupts the thread. The worker compares playing with itself before every step. Once a newer
 * play or a stop takes over, the old thread stops writing audio and reports nothing. Listener
 * callbacks from the worker run on that thread, while onPlayStop runs on whichever thread called
 * stop.
 */
package com.my.peiyine.base.play;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Plays one recorded segment (16 kHz mono 16-bit PCM behind a 44-byte WAV header) on a worker thread.
 * The end of a segment is reported through onPlayProgress, so the caller can go on with the next one.
 */
public class PcmPlayer {
    private static final int SAMPLE_RATE = 16000;
    private static final int HEADER = 44;

    public interface PlayerListener {
        void onPlayStop();

        void onPlayProgress();

        void onPlayComplete();

        void onPlayError(String error);
    }

    public interface PcmDataListener {
        void onPcmData(byte[] data);
    }

    private final PlayerListener listener;
    /**
     * Volatile so the worker sees at once when stop or a newer play replaces it.
     */
    private volatile Thread playing;

    public PcmPlayer(PlayerListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playing != null;
    }

    public void stop() {
        // Cleared before interrupting, so the worker's identity check already fails when it wakes;
        // onPlayStop fires only if something was playing.
        Thread thread = playing;
        playing = null;
        if (thread != null) {
            thread.interrupt();
            listener.onPlayStop();
        }
    }

    public void play(final String path, final PcmDataListener dataListener) {
        // A running segment is stopped first, so its listener gets onPlayStop before the new one
        // starts.
        stop();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                play(path, dataListener, Thread.currentThread());
            }
        }, "PcmPlayer");
        // Set before start, so the worker's first check already passes.
        playing = thread;
        thread.start();
    }

    private void play(String path, PcmDataListener dataListener, Thread self) {
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 3200), AudioTrack.MODE_STREAM);
        try (InputStream in = new FileInputStream(path)) {
            // A file shorter than the header is reported as an error.
            if (in.skip(HEADER) < HEADER) {
                throw new IOException("no audio in " + path);
            }
            track.play();
            byte[] buffer = new byte[3200];
            int read;
            int written = 0;
            while (playing == self && (read = in.read(buffer)) > 0) {
                // Negative error codes from write count as nothing written.
                written += Math.max(track.write(buffer, 0, read), 0);
                if (dataListener != null) {
                    dataListener.onPcmData(Arrays.copyOf(buffer, read));
                }
            }
            if (playing == self) {
                // stop() plays out what is buffered but resets the head position, so the wait is timed
                long end = System.currentTimeMillis()
                        + Math.max(written / 2 - track.getPlaybackHeadPosition(), 0) * 1000L / SAMPLE_RATE;
                track.stop();
                // Ends early when stop clears playing or the thread is interrupted.
                while (playing == self && System.currentTimeMillis() < end) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            if (playing == self) {
                playing = null;
                // Reports the natural end of the segment; a superseded thread stays silent.
                listener.onPlayProgress();
            }
        } catch (IOException e) {
            if (playing == self) {
                playing = null;
                // A failed segment gets onPlayError followed by onPlayComplete.
                listener.onPlayError(e.getMessage());
                listener.onPlayComplete();
            }
        } finally {
            track.release();
        }
    }
}
