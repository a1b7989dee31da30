/*
 * An activity for choosing an audio track. It lists the audio found on the device and filters that
 * list as the user types in the search box. The user can preview a track, or pick one media file
 * through a picker screen. Each successful choice ends the same way: it posts a RefreshEvent named
 * "update_audio", with type "video", on the RxBus "refresh" tag, then finishes. onCreate binds the
 * views before initView reads the intent extras and fills the adapter, and onDestroy unbinds them.
 * Preview playback passes this activity to AudioPlayer as its listener, so onPrepared starts
 * playback and onCompletion releases the player.
 */
package com.my.peiyine.ui.tools;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dmcbig.mediapicker.PickerActivity;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.dialog.MessageDialog2;
import com.my.peiyine.callback.listener.StatusListener;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.DebugConfig;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.media.scan.MusicScanner;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.ui.adapter.AudioAdapter;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class AddMediaActivity extends AudioBaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    @BindView(R.id.m_audio_lv)
    ListView mAudioLv;
    @BindView(R.id.m_next_tv)
    TextView mNextTv;
    @BindView(R.id.m_input_et)
    EditText mInputEt;
    private Unbinder unbinder;
    /**
     * audioList holds the full scanned set and is replaced in initView; filteredList is a reused
     * buffer for matches, refilled on every keystroke.
     */
    List<Mp3Info> audioList = new ArrayList();
    List<Mp3Info> filteredList = new ArrayList();
    AudioAdapter audioAdapter;
    String type;
    /**
     * Stays -1 when the "videoSize" extra is absent, and then no size limit is passed to the
     * picker.
     */
    long videoSize;

    /**
     * The match is a case-sensitive substring test on the file name, so the query "ab" matches
     * "lab.mp3" but not "AB.mp3". An empty query puts the unfiltered list back into the adapter.
     */
    private void filterAudioList() {
        // Clearing first stops matches from the previous query from staying in the list.
        filteredList.clear();
        String audioName = mInputEt.getText().toString();
        if (StringUtil.isEmpty(audioName)) {
            audioAdapter.setData(audioList);
            audioAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < audioList.size(); i++) {
                if (audioList.get(i).getFileName().contains(audioName)) {
                    filteredList.add(audioList.get(i));
                }
            }
            audioAdapter.setData(filteredList);
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads a JSON array of objects from preferences under "audioLinkData", with "[]" as the
     * default, so having no stored data means no link is found. Entries are compared with
     * surrounding whitespace trimmed on both sides. Malformed JSON, or an entry without "link",
     * stops the scan and returns false.
     */
    private boolean isLinkAdded(String link) {
        String data = (String) PrefsHelper.get(MyApplication.getInstance(), "audioLinkData", "[]");
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                String existingLink = jsonArray.getJSONObject(i).getString("link");
                if (link.trim().equals(existingLink.trim())) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This activity is passed for both listener arguments, so playback starts in onPrepared and
     * the player is released in onCompletion.
     */
    private void playPreview(String audioUrl) {
        AudioPlayer.playWithoutErrorListener(audioUrl, this, this);
    }

    private void handleSelectedPath(String path) {
        // Saved links are used directly; other files are first run through ffmpeg
        if (isLinkAdded(path)) {
            // The event carries the original path as its URL, and its duration comes from
            // AudioPlayer.getDuration on that path.
            Mp3Info mp3Info = new Mp3Info();
            mp3Info.setTitle(FileUtil.getFileName(path));
            mp3Info.setUrl(path);
            mp3Info.setDuration(AudioPlayer.getDuration(path));
            RefreshEvent event = new RefreshEvent("update_audio");
            event.setMp3Info(mp3Info);
            event.setType("video");
            RxBus.get().post("refresh", event);
            finish();
            return;
        }
        File file = new File(path);
        // The loading indicator stays up until onResult, which dismisses it whatever the status.
        showLoadingSimple("解析中...");
        if (DebugConfig.debugEnabled) {
            DebugLogger.log("file exists = " + file.exists() + ";inputAudio=" + path);
        }
        // Runs over the whole track, from 0 to the file's full duration, writing to temp.mp3 in
        // the temporary root directory.
        FfmpgeCMD.cutAudio(
                path,
                StoragePaths.rootTmpDirPath() + "temp.mp3",
                0f,
                AudioPlayer.getDuration(path),
                new FfmpgeCMD.FfmpegProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onResult(int status, long duration) {
                        // Only status 0 posts the event and closes the screen. Any other status
                        // just dismisses the loading indicator, and the user stays on this screen.
                        if (status == 0) {
                            Mp3Info mp3Info = new Mp3Info();
                            mp3Info.setTitle(FileUtil.getFileName(path));
                            mp3Info.setUrl(path);
                            mp3Info.setDuration(AudioPlayer.getDuration(path));
                            RefreshEvent event = new RefreshEvent("update_audio");
                            event.setMp3Info(mp3Info);
                            event.setType("video");
                            RxBus.get().post("refresh", event);
                            finish();
                        }
                        dismissLoading();
                    }
                }
        );
    }

    protected void initView() {
        applyImmersiveTop(findViewById(R.id.title_layout));
        // The later checks compare only "video" and "video2"; any other value hides the picker
        // button.
        type = getIntent().getStringExtra("type");
        videoSize = getIntent().getLongExtra("videoSize", -1);
        mTitleTv.setText("导入音频");
        if (type.equals("video")) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setText("选择视频");
            mRightTv.setTextColor(ContextCompat.getColor(this, R.color.title_txt));
        } else {
            mRightTv.setVisibility(View.GONE);
        }
        // The scan result replaces the empty list created at field initialisation, before the
        // adapter is built.
        audioList = MusicScanner.queryAllMp3Infos(this);
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters from the full list, not from the previous result.
                filterAudioList();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        audioAdapter = new AudioAdapter(this);
        audioAdapter.setData(audioList);
        // The adapter reports whether the row was playing: if it was, playback pauses; otherwise
        // that row's URL starts as a preview.
        audioAdapter.setPlayListener(new StatusListener() {
            @Override
            public void onResult(String url, boolean isPlaying) {
                if (isPlaying) {
                    AudioPlayer.pause();
                } else {
                    playPreview(url);
                }
            }

            @Override
            public void onFailure(int code) {
            }
        });
        mAudioLv.setAdapter(audioAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 66 is the request code the picker is launched with in onClick, and "select_result" holds
        // the chosen items. Only the first item is used, since the picker is limited to one
        // selection.
        if (requestCode == 66 && data != null) {
            mediaList = data.getParcelableArrayListExtra("select_result");
            if (mediaList.size() > 0) {
                audioUrl = mediaList.get(0).path;
                handleSelectedPath(audioUrl);
            } else if (type.equals("video2")) {
                finish();
            }
        }
    }

    @OnClick({R.id.m_back_iv, R.id.m_next_tv, R.id.m_right_tv})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_right_tv:
                Intent intent = new Intent();
                intent.setClass(this, PickerActivity.class);
                // Single selection in mode 102; the size cap is added only when a videoSize extra
                // was supplied.
                intent.putExtra("select_mode", 102);
                intent.putExtra("max_select_count", 1);
                if (videoSize != -1) {
                    intent.putExtra("max_select_size", videoSize);
                }
                startActivityForResult(intent, 66);
                break;
            case R.id.m_next_tv:
                // Any preview is stopped and released before validation, so nothing keeps playing
                // behind the dialog or after finishing.
                AudioPlayer.pause();
                AudioPlayer.release();
                int position = audioAdapter.getSelectedPosition();
                // -1 from the adapter means no row is selected yet.
                if (position == -1) {
                    MessageDialog2 dialog = new MessageDialog2(this);
                    dialog.setTitle("出错了");
                    dialog.setMessage("请先选择音频，然后才可以进入下一步！");
                    dialog.setButton("知道了", 0, 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    Mp3Info mp3Info = audioAdapter.getItem(position);
                    // A track longer than the remotely configured maximum is rejected with a
                    // toast, and the screen stays open.
                    if (mp3Info.getDuration() > RemoteConfig.getInstance().getMaxAudioToTextDuration()) {
                        this.toast("仅支持音频时长小于" + SharedPrefs.Keeper.MessageUtils.TimeFormatter.format(RemoteConfig.getInstance().getMaxAudioToTextDuration()));
                        return;
                    }
                    if (StringUtil.isEmpty(mp3Info.getTitle())) {
                        // An empty title is filled from the file name so the receiving event
                        // always carries a title.
                        mp3Info.setTitle(FileUtil.getTitleFromName(mp3Info.getFileName()));
                    }
                    RefreshEvent event = new RefreshEvent("update_audio");
                    event.setMp3Info(mp3Info);
                    event.setType("video");
                    RxBus.get().post("refresh", event);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releasing on completion means the next preview starts on a fresh player.
        AudioPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_media);
        // Binding must happen before initView, which dereferences the bound views.
        this.unbinder = ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Unbinder from onCreate clears the view fields and click listeners.
        this.unbinder.unbind();
    }
}
