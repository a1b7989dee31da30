/*
 * Hosts an audio-list fragment and, from a header button, opens a media picker limited to one
 * item. The caller can pass a "videoSize" extra, which becomes the picker's size cap. The picked
 * path comes back through onActivityResult to handleMediaPath. If the path matches a link stored
 * in preferences, it is returned at once. Otherwise ffmpeg first converts it into a temporary mp3,
 * and only after that succeeds is the original path returned to the caller. Either way the caller
 * receives an Mp3Info under "data" with RESULT_OK, and the activity finishes.
 */
package com.my.peiyine.ui.tools;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.ui.fragment.AudioSelectionFragment;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

public class AudioAndVideoSelectionActivity extends BaseActivity{

    private TextView rightTextView;
    AudioSelectionFragment audioFragment;
    protected String selectedPath;
    ArrayList<Media> selectedMedia;
    long videoSize;

    private void initView() {
        // This is -1 when the caller passed no "videoSize" extra, and launchPicker then sends no
        // size limit.
        videoSize=getIntent().getLongExtra("videoSize",-1);
        TextView title=(TextView) findViewById(R.id.title);
        title.setText("导入音频");

        View head = findViewById(R.id.head);
        applyImmersiveTop(head);
        findViewById(R.id.back).setOnClickListener((v)->onBackClick(v));

        rightTextView = (TextView) findViewById(R.id.m_right_tv);

        rightTextView.setText("选择视频");
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setTextColor(getResources().getColor(R.color.theme_color));
        rightTextView.setOnClickListener((v)->onRightClick(v));

        FragmentManager fm = getSupportFragmentManager();
        // Looking up by tag first reuses the instance the fragment manager restored after
        // recreation, so a second copy is not added to the frame.
        audioFragment = (AudioSelectionFragment) fm.findFragmentByTag("AudioSelectionFragment");
        if (audioFragment == null) {
            audioFragment = new AudioSelectionFragment();
        }
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added only if it is not already attached; the commit runs either way,
        // possibly empty.
        if (!audioFragment.isAdded()) {
            ft.add(R.id.frame_layout, audioFragment, "AudioSelectionFragment");
        }
        ft.commit();
    }

    /**
     * Reads the JSON array stored under "audioLinkData" (default "[]") and compares the trimmed
     * url with each entry's trimmed "link", stopping at the first match. An empty array,
     * unparsable JSON or an entry without "link" all end with false, because the JSONException is
     * caught before any match sets the flag.
     */
    private boolean isLinkCached(String url){
        String dataJson=(String) PrefsHelper.get(this,"audioLinkData","[]");
        boolean flag=false;
        try {
            JSONArray data=new JSONArray(dataJson);
            for(int i=0;i<data.length();i++){
                JSONObject obj=data.getJSONObject(i);
                String link=obj.getString("link");
                if(url.trim().equals(link.trim())){
                    flag=true;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    private void launchPicker() {
        Intent intent = new Intent();
        intent.setClass(this, PickerActivity.class);
        intent.putExtra("select_mode", 102);
        // With one item allowed, onActivityResult only ever needs the first entry of the result
        // list; request code 0x42 is the one checked there.
        intent.putExtra("max_select_count",1);
        if(videoSize>-1){
            intent.putExtra("max_select_size",videoSize);
        }
        startActivityForResult(intent, 0x42);
    }

    private void handleMediaPath(final String path){
        // A stored link skips conversion and is returned immediately, with the same fields as the
        // success branch below.
        if(isLinkCached(path)){
            Mp3Info mp3=new Mp3Info();
            mp3.setTitle(FileUtil.getFileName(path));
            mp3.setUrl(path);
            mp3.setDuration(AudioPlayer.getDuration(path));
            Intent intent=new Intent();
            intent.putExtra("data",mp3);
            setResult(RESULT_OK, intent);
            finish();
        }
        else {
            // The loading dialog stays up until the ffmpeg result callback dismisses it.
            showLoadingSimple("解析中...");
            new File(path);
            // Convert to a temporary mp3 first; the original path is returned once that succeeds
            FfmpgeCMD.convert(path, StoragePaths.rootTmpDirPath() + "temp.mp3", 0,getAudioDuration(path)
                    , new FfmpgeCMD.FfmpegProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onResult(int code, long historyId) {
                            // Code 0 means success. The result still points at the original path,
                            // not temp.mp3. On any other code the activity stays open and only the
                            // dialog is dismissed.
                            if (code == 0) {
                                Mp3Info mp3=new Mp3Info();
                                mp3.setTitle(FileUtil.getFileName(path));
                                mp3.setUrl(path);
                                mp3.setDuration(AudioPlayer.getDuration(path));
                                Intent intent=new Intent();
                                intent.putExtra("data",mp3);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            dismissLoading();
                        }
                    });
        }
    }

    /**
     * Prepares a throwaway player synchronously to read the duration in milliseconds. If
     * setDataSource or prepare throws, the error is only logged and getDuration is still read
     * before release. The value is passed to FfmpgeCMD.convert after the 0 argument.
     */
    private float getAudioDuration(String path){
        MediaPlayer player=new MediaPlayer();
        try{
            player.setDataSource(path);
            player.prepare();
        }catch (Exception e){
            SharedPrefs.LogUtils.DebugLog.DebugLogger.log("getDuration: "+e.toString());
        }
        double duration=player.getDuration();
        SharedPrefs.LogUtils.DebugLog.DebugLogger.log("getDuration: "+duration);
        player.release();
        return (float)duration;
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onRightClick(View view) {

        launchPicker();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x42) {
            // A null intent shows the "no data" toast; a missing or empty result list does
            // nothing.
            if (data != null) {
                selectedMedia = data.getParcelableArrayListExtra("select_result");
                if(selectedMedia!=null && selectedMedia.size()>0){
                    selectedPath=selectedMedia.get(0).path;
                    handleMediaPath(selectedPath);
                }
            } else {
                ToastUtil.show(this, "未获取到数据");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up its views.
        setContentView(R.layout.activity_audio_and_video_selection);
        initView();
    }
}
