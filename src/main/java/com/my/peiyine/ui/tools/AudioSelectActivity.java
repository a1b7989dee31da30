/*
 * Lists the device's MP3s (from MusicScanner) and the logged-in user's works (from TtsDataDao)
 * under two tabs. Both lists are loaded once in onCreate. showList rebuilds the rows from the list
 * its tab names and records that choice in showWorks. select reads showWorks to map the tapped
 * position back to the same list, so the two must stay in step. Tapping a row posts a RefreshEvent
 * on the RxBus "refresh" tag and closes the screen.
 */
package com.my.peiyine.ui.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.media.scan.MusicScanner;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 给音频工具选音频：本地音频（媒体库里的 MP3）或自己的作品。选中后在 "refresh" 上发出
 * "update_audio"（带 Mp3Info）或 "update_audio_work"（带 TTSData），然后关闭。
 */
public class AudioSelectActivity extends BaseActivity {
    private ListView audioLv;
    private TextView localTv;
    private TextView workTv;
    private List<Mp3Info> audios = new ArrayList<>();
    private List<TTSData> works = new ArrayList<>();
    /**
     * True while the works tab is shown; select uses it to decide which list a tapped position
     * indexes.
     */
    private boolean showWorks;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AudioSelectActivity.class));
    }

    /**
     * Identical to launch.
     */
    public static void openAudioPicker(Activity activity) {
        launch(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_select);
        applyImmersiveTop(findViewById(R.id.head));
        findViewById(R.id.back).setOnClickListener(v -> finish());
        localTv = findViewById(R.id.m_local_tv);
        workTv = findViewById(R.id.m_work_tv);
        localTv.setOnClickListener(v -> showList(false));
        workTv.setOnClickListener(v -> showList(true));
        audioLv = findViewById(R.id.m_audio_lv);
        // With no MP3s or no works, the list hides and m_empty_tv shows instead.
        audioLv.setEmptyView(findViewById(R.id.m_empty_tv));
        audioLv.setOnItemClickListener((parent, view, position, id) -> select(position));
        audios = MusicScanner.queryAllMp3Infos(this);
        works = TtsDataDao.getInstance(this).queryByUserId(UserSession.getInstance().userId);
        showList(false);
    }

    /**
     * Rows are added in list order, one per item, so row i is element i of audios or works, and
     * select depends on this. The active tab gets theme_color and the other gets title_txt.
     */
    private void showList(boolean works) {
        showWorks = works;
        localTv.setTextColor(ContextCompat.getColor(this, works ? R.color.title_txt : R.color.theme_color));
        workTv.setTextColor(ContextCompat.getColor(this, works ? R.color.theme_color : R.color.title_txt));
        List<String> rows = new ArrayList<>();
        if (works) {
            for (TTSData data : this.works) {
                rows.add(data.title + "（" + data.getDuration() + "）");
            }
        } else {
            for (Mp3Info info : audios) {
                // MP3s without a title show the file-name title from title().
                rows.add(title(info) + "（" + MusicScanner.formatDuration((int) info.getDuration()) + "）");
            }
        }
        audioLv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void select(int position) {
        RefreshEvent event;
        if (showWorks) {
            event = new RefreshEvent("update_audio_work");
            event.setTtsData(works.get(position));
        } else {
            Mp3Info info = audios.get(position);
            // The title is written into the Mp3Info before posting, so the receiver's getTitle()
            // returns the file-name fallback when the media store had no title.
            info.setTitle(title(info));
            event = new RefreshEvent("update_audio");
            event.setMp3Info(info);
        }
        // Every subscriber of the "refresh" tag gets this event, including AudioToolActivity's
        // holder; the action string tells them which getter holds the data.
        RxBus.get().post("refresh", event);
        finish();
    }

    /**
     * Falls back to a title derived from the file name when the MP3's title is empty.
     */
    private static String title(Mp3Info info) {
        return StringUtil.isEmpty(info.getTitle()) ? FileUtil.getTitleFromFileName(info.getFileName()) : info.getTitle();
    }
}
