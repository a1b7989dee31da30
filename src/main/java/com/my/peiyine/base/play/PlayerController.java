/*
 * Owns at most one MediaPlayer at a time. setPath releases the previous one, prepares the new
 * source asynchronously and starts it from onPrepared. The prepared flag separates loading from
 * playing, and completion, errors and stop all release the player and reset that flag. For a new
 * path the listener hears onStop for the old player if there was one, then onStart, then
 * onPrepared.
 */
package com.my.peiyine.base.play;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * One MediaPlayer for one list of previews: setUrl/setPath starts the given file or URL, stop() ends it.
 * The listener hears onStart when loading begins and onPrepared once the file plays.
 */
public class PlayerController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface PlayerListener {
        void onPrepared();

        void onStart();

        void onStop();

        default void onPause() {
        }

        default void onCompletion() {
        }
    }

    private MediaPlayer player;
    private PlayerListener listener;
    private boolean prepared;

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        setPath(url);
    }

    /** Stops what plays and starts the path once it is prepared. */
    public void setPath(String path) {
        stop();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(path);
            player.prepareAsync();
            if (listener != null) {
                listener.onStart();
            }
        } catch (Exception e) {
            DebugLogger.e("PlayerController", "cannot play " + path, e);
            // Reached when setDataSource or prepareAsync throws; onStart was not sent yet, so the
            // listener gets only onStop.
            stop();
        }
    }

    public void stop() {
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        prepared = false;
        if (listener != null) {
            listener.onStop();
        }
    }

    public boolean isPlaying() {
        // True while still loading, so a freshly set path counts as playing before sound starts.
        return player != null && (!prepared || player.isPlaying());
    }

    /** Prepared but held by the system (e.g. audio focus lost). */
    public boolean isPaused() {
        return player != null && prepared && !player.isPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
        // Released here rather than through stop, so the listener gets onCompletion and not
        // onStop.
        player = null;
        prepared = false;
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DebugLogger.e("PlayerController", "error " + what + "/" + extra);
        stop();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
