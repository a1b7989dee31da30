/*
 * Lists the audio files found in device media storage and lets the user filter them by name,
 * preview one at a time and pick one. The scan runs on a background thread, and its result is kept
 * as the full list. Searches filter that list without scanning again. Preview state lives in
 * playingIndex and is mirrored into the adapter, and stopPreview resets both. Choosing a file
 * hands it to LocalMusicSelectFragment.importAudio, and the screen closes only when a "music"
 * refresh event arrives on RxBus.
 */
package com.my.peiyine.ui.bgmusic;

import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.media.scan.AudioItem;
import com.my.peiyine.ui.adapter.MusicListAdapter2;
import com.my.peiyine.ui.fragment.LocalMusicSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity form of LocalMusicSelectFragment: the device's audio files with search and preview;
 * choosing one imports it and makes it the background music, and the "music" event closes the
 * screen.
 */
public class LocalMusicActivity extends BaseActivity implements MusicListAdapter2.OnMusicItemListener {
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_input_et)
    EditText mInputEt;
    @BindView(R.id.m_local_lv)
    ListView mLocalLv;
    @BindView(R.id.m_empty_ll)
    LinearLayout mEmptyLl;
    @BindView(R.id.m_loading_ll)
    LinearLayout mLoadingLl;

    private MusicListAdapter2 adapter;
    private List<AudioItem> allItems = new ArrayList<>();
    /**
     * Position in the list currently shown, not in allItems. A value of -1 means nothing is
     * playing.
     */
    private int playingIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);
        unbinder = ButterKnife.bind(this);
        RxBus.get().register(this);
        mTitleTv.setText("本地音乐");
        adapter = new MusicListAdapter2(this, this);
        mLocalLv.setAdapter(adapter);
        mLoadingLl.setVisibility(View.VISIBLE);
        // The media query runs off the main thread, and only the UI update is posted back to it.
        new Thread(() -> {
            final List<AudioItem> items = LocalMusicSelectFragment.queryMedia(getApplicationContext(),
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true);
            runOnUiThread(() -> {
                // The scan may finish after the user has left, so a finishing activity leaves its
                // views untouched.
                if (isFinishing()) {
                    return;
                }
                mLoadingLl.setVisibility(View.GONE);
                allItems = items;
                show(items);
            });
        }).start();
    }

    private void show(List<AudioItem> items) {
        adapter.setData(items);
        // Positions refer to the list just set, so a previous playing index would point at the
        // wrong row.
        adapter.setPlayingIndex(-1);
        adapter.notifyDataSetChanged();
        mLocalLv.setEmptyView(mEmptyLl);
    }

    @OnClick({R.id.m_back_iv, R.id.m_search_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_search_ll:
                // Preview stops first because filtering changes which item each position refers
                // to.
                stopPreview();
                String key = mInputEt.getText().toString().trim();
                List<AudioItem> result = new ArrayList<>();
                for (AudioItem item : allItems) {
                    // An empty key keeps every item. Otherwise this is a case-sensitive substring
                    // match on the name, and items without a name are left out.
                    if (key.isEmpty() || (item.name != null && item.name.contains(key))) {
                        result.add(item);
                    }
                }
                show(result);
                break;
        }
    }

    @Override
    public void playMusic(int index, AudioItem item) {
        // Tapping the playing row again stops the preview instead of restarting it.
        if (index == playingIndex) {
            stopPreview();
            return;
        }
        playingIndex = index;
        adapter.setPlayingIndex(index);
        adapter.notifyDataSetChanged();
        // The first callback starts playback once the player is prepared. The second, on
        // completion, resets the playing state so the row shows as stopped.
        AudioPlayer.playWithoutErrorListener(item.path, mp -> mp.start(), mp -> stopPreview());
    }

    private void stopPreview() {
        AudioPlayer.release();
        playingIndex = -1;
        adapter.setPlayingIndex(-1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChoose(int index, AudioItem item) {
        stopPreview();
        LocalMusicSelectFragment.importAudio(this, item);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        if ("music".equals(event.action)) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Preview stops whenever the screen leaves the foreground, so audio does not keep playing
        // behind another screen.
        stopPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus holds no reference to a destroyed
        // activity.
        RxBus.get().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
