/*
 * Plays one audio file at a time through a single MediaPlayer held in static fields, so every
 * method acts on the same shared player and pause state. play() creates the player when absent,
 * resets it, points it at a path and starts asynchronous preparation. The caller's prepared
 * listener is then expected to call start() or startFrom(). pause(), resume(), seekAndPlay() and
 * getPosition() tolerate a missing player, while start() and startFrom() need an earlier play().
 * release() frees the player, and the next play() builds a new one.
 */
package com.my.peiyine.cloud.file;

import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class AudioPlayer {
    /**
     * Null until the first play() and again after release(); isReleased() reports exactly this.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Set only by pause() and cleared by resume() or release(); resume() acts only while it is
     * true.
     */
    private static boolean paused;
    /**
     * Last path given to play(); getFileDuration() reads it.
     */
    static String filePath;



    public static void start(){
        mediaPlayer.start();
    }

    public static boolean isReleased(){
        return mediaPlayer == null;
    }
    public static void release(){
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
            paused = false;
        }
    }


    public static void play(String filePath, MediaPlayer.OnPreparedListener preparedListener, MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnErrorListener errorListener){
        AudioPlayer.filePath = filePath;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // Each play() attaches its own error listener.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if(errorListener != null){
                    errorListener.onError(mp,what,extra);
                }
                // Returning false after the reset makes MediaPlayer go on to call the completion
                // listener, so callers see an error followed by completion, the same sequence as
                // the exception path below.
                mediaPlayer.reset();
                return false;
            }
        });
        // Reset returns a reused player to the idle state, which setDataSource requires; without
        // it a second play() on the same player would fail.
        mediaPlayer.reset();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepareAsync();
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.setOnPreparedListener(preparedListener);
        } catch (Exception e) {
            // An exception here is logged and reported like a player error, followed by completion.
            DebugLogger.e(e.getMessage()+ ";filePath = " + filePath);
            if(errorListener != null){
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            // Reset before notifying completion so the player is idle and ready for the next
            // play().
            mediaPlayer.reset();
            if(completionListener != null){
                completionListener.onCompletion(mediaPlayer);
            }
        }
    }



    public static int getPosition(){
        if(mediaPlayer == null){
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }





    public static boolean isPlaying(){
        try{
            return mediaPlayer != null && mediaPlayer.isPlaying();
        }catch (Exception e){
            DebugLogger.log(e.getMessage());
        }
        return false;
    }


    /**
     * Reads the duration metadata, in milliseconds, straight from the file without the shared
     * player, so it works whether or not anything is playing. A null duration string makes
     * parseLong throw, which lands in the catch and yields 0.
     */
    public static Long getDuration(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return 0L;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        try {
            retriever.setDataSource(filePath);
            String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(durationString);
        } catch (Exception e) {
            // unreadable source or missing duration: report 0
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }


    public static boolean isPaused(){
        return paused;
    }
    public static int getFileDuration(){
        try{
            // Narrowing to int keeps the value exact up to Integer.MAX_VALUE milliseconds, about
            // 24 days of audio.
            return getDuration(filePath).intValue();
        }catch (Exception e){
            return 0;
        }
    }




    public static void playWithoutErrorListener(String filePath,  MediaPlayer.OnPreparedListener preparedListener, MediaPlayer.OnCompletionListener completionListener){
        play(filePath,preparedListener,completionListener,null);
    }


    public static void startFrom(int position){
        // Zero or negative positions skip the seek and start from wherever the player currently
        // is.
        if(position > 0) {
            mediaPlayer.seekTo(position);
        }
        mediaPlayer.start();
    }



    public static void pause(){
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }


    public static void resume(){
        if (mediaPlayer != null && paused) {
            mediaPlayer.start();
            paused = false;
        }
    }


    public static void seekAndPlay(int progress){
        if(mediaPlayer != null){
            mediaPlayer.seekTo(progress);
            mediaPlayer.start();
        }
    }


}
