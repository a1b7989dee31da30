/*
 * Base activity for audio screens that owns one MediaPlayer. It plays a URL asynchronously:
 * playAudio resets the player, attaches this activity as listener and calls prepareAsync, and
 * onPrepared then starts playback. The player is released and nulled on stop, error and destroy,
 * and playAudio recreates it when it is null. On destroy the shared tmp directory is deleted,
 * which is where the selection screen writes temp.mp3. The seek-bar and completion callbacks and
 * launchPicker are left empty. showToast reuses a single custom toast view.
 */
package com.my.peiyine.ui.tools;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dmcbig.mediapicker.entity.Media;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.cloud.file.ScreenUtil;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;

import java.io.IOException;
import java.util.ArrayList;

public class AudioBaseActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{

    MediaPlayer mediaPlayer;

    protected String audioUrl;
    protected String label;
    protected String title;
    protected boolean isReady;
    protected boolean isRunning;
    protected  boolean isActive;
    private Toast toast;
    private TextView toastText;
    private ImageView toastImage;
    ArrayList<Media> mediaList;


    public AudioBaseActivity() {
        new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    Toast.makeText(AudioBaseActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                }

                return false;
            }
        });
        // All three state flags start false.
        isReady = false;
        isRunning = false;
        isActive = false;
    }


    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_base);

        // Created here, but stopPlayback, onError and onDestroy may null it, so later code must
        // check or go through playAudio.
        mediaPlayer = new MediaPlayer();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // stopPlayback only releases a player that is currently playing; the null check below
        // releases a paused or idle one too.
        stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        FileUtil.deleteDir(StoragePaths.rootTmpDirPath());
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            Toast.makeText(this, getString(R.string.play_error), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts here rather than in playAudio, because preparation there is
        // asynchronous.
        mp.start();
    }


    protected void setTitleText(String text) {
        TextView title=(TextView) findViewById(R.id.title);
        title.setText(text);
    }

    protected void launchPicker() {

    }

    public void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    protected void playAudio(String url) {

        try {
            if(mediaPlayer==null){
                mediaPlayer = new MediaPlayer();
            }
            // Reset returns a reused player to the idle state, where setDataSource is allowed. The
            // listeners are reattached on every call.
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(AudioBaseActivity.this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);

            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {

        }
    }


    protected void showToast(String msg) {
        // The toast and its views are built once. Later calls only set the warning icon and the
        // text. It is shown centred and shifted 100 dp upward.
        if (toast == null) {
            toast = new Toast(this);
            final View toastRoot = LayoutInflater.from(this).inflate(R.layout.smssdk_error_toast_layout, null);
            toastText = (TextView) toastRoot.findViewById(R.id.tvToast);
            toast.setView(toastRoot);
            toastImage = (ImageView) toastRoot.findViewById(R.id.img_toast);
            toast.setGravity(Gravity.CENTER, 0, ScreenUtil.dp2px(-100.0F));
        }
        toastImage.setBackgroundResource(R.drawable.warning);
        toastText.setText(msg);
        toast.show();
    }
}
