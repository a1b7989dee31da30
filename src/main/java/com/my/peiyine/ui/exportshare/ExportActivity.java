/*
 * Export/share screen for one piece of audio, shown as a dialog-styled activity that callers open
 * for a result through the static start methods. The "from" extra decides the data path. "tts" and
 * any value containing "tools" export a local TTSData through ExportShareManager2.export. Other
 * values export a RealInfo through exportReal. The exporting flag blocks overlapping exports: a
 * button click sets it, and a manager callback, onPause or the "export_to_vip" bus event clears
 * it. RxBus events tagged "refresh" can re-price the data, close the screen or clear the guard, so
 * registration must stay paired between onCreate and onDestroy.
 */
package com.my.peiyine.ui.exportshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.bl.exportshare.BaseShareExportVoiceDataManage;
import com.my.peiyine.bl.exportshare.ExportShareManager2;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.common.config.EventTracker;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.utils.strings.StringUtil;

import java.io.File;

public class ExportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult by every static starter, so the caller's
     * onActivityResult sees 1000 for this screen.
     */
    private static final int REQUEST_EXPORT_CODE = 1000;
    /**
     * Result code set together with a "data" extra holding the exported TTSData when a local
     * export reports data.
     */
    private static final int RESULT_EXPORT_OK_CODE = 2000;

    // guards against starting a second export while one is running
    private boolean exporting = false;
    /**
     * Read from the "index" extra and forced to 1 for "tools_video"; selectTab keeps it in step
     * with the highlighted tab, and exportLocal branches on it.
     */
    int exportMode = 0;   // 0 - mp3, 1 - mp4
    boolean showTitle = true;
    /**
     * Compared against "tts", "tools_video" and any value containing "tools"; every other value
     * takes the RealInfo path.
     */
    String fromSource;
    /**
     * Taken from the "key_tts_data" extra; the local export path, help text and VIP checks all
     * read it.
     */
    private TTSData ttsData;
    /**
     * Taken from the "real_data" extra, which only startExportReal puts; exportRemote sends it to
     * the manager.
     */
    RealInfo realInfo;

    //title tab
    TextView mp3Tab;
    TextView mp4Tab;

    //help text
    TextView helpTextView;

    //export video
    LinearLayout videoLayout;        //mp4 share export
    LinearLayout phoneLayout;       // mp4 -phone
    LinearLayout albumLayout;       // mp4 - album
    //export
    LinearLayout exportLayout;      // mp3 layout,


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before initView calls setContentView, so the inflated layout picks up
        // the dialog style.
        setTheme(R.style.ActivityDialogStyle);
        // Registers onRefresh for "refresh" events; onDestroy unregisters the same instance.
        RxBus.get().register(this);

        Intent intent = getIntent();
        fromSource = intent.getStringExtra("from");
        // "index" defaults to 0 (MP3 tab) when a starter omits it, as startExportReal and
        // startExportTts do.
        exportMode = intent.getIntExtra("index", 0);
        // show_title defaults to true, so only startExportWithTitle can hide the tab row.
        showTitle = intent.getBooleanExtra("show_title", true);
        ttsData= (TTSData) intent.getSerializableExtra("key_tts_data");
        realInfo = (RealInfo) intent.getSerializableExtra("real_data");
        // Local sources hand their TTSData to the manager before any export. Non-VIP data also
        // triggers the VIP guide first. Example: "tools_video" contains "tools" and takes this
        // branch.
        if (fromSource.equals("tts") || fromSource.contains("tools") || fromSource.equals("tools_video")) {
            if (!ttsData.isVip) {
                UserManager.getInstance().showVipGuide(ttsData);
            }
            ExportShareManager2.getInstance(this).setDataAndPrice(ttsData);
        } else {
            // Remote sources fill the RealInfo through CommonUtils instead of pricing a TTSData.
            CommonUtils.fillRealInfo(this, realInfo);
        }
        // Creates the external storage root, with any missing parents, when it does not exist yet.
        File voiceFileDir = new File(StoragePaths.externalRootPath());
        if (!voiceFileDir.exists()) {
            voiceFileDir.mkdirs();
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        exporting = false;
    }

    /**
     * Inflates the layout and binds views. It then sets which tab and panel show from exportMode
     * and fromSource, and wires every clickable view to onClick.
     */
    private void initView() {
        setContentView(R.layout.activity_export);
        applyImmersiveDefault();
        helpTextView = (TextView) findViewById(R.id.payhelp_textview);

        findViewById(R.id.exitBtn).setOnClickListener(this);

        mp3Tab = findViewById(R.id.m_export_mp3_tv);
        mp4Tab = findViewById(R.id.m_export_mp4_tv);
        videoLayout = (LinearLayout) findViewById(R.id.m_export_video_ll);
        phoneLayout = (LinearLayout) findViewById(R.id.m_export_phone_ll);
        albumLayout = (LinearLayout) findViewById(R.id.m_export_album_ll);
        exportLayout = findViewById(R.id.m_export_ll);

        //根据不同的来源修改ui
        if ("tools_video".equals(fromSource)) {
            exportMode = 1;
            mp3Tab.setVisibility(View.GONE);
        }
        //mp3 tab
        if (exportMode == 0) {
            helpTextView.setVisibility(View.VISIBLE);
            selectTab(0);
            videoLayout.setVisibility(View.GONE);
            exportLayout.setVisibility(View.VISIBLE);
        } else if (exportMode == 1) {
            helpTextView.setVisibility(View.VISIBLE);
            selectTab(1);
            videoLayout.setVisibility(View.VISIBLE);
            exportLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.export_phone).setOnClickListener(this);
        findViewById(R.id.export_qq).setOnClickListener(this);
        findViewById(R.id.export_u_storage).setOnClickListener(this);
        findViewById(R.id.export_wx).setOnClickListener(this);
        findViewById(R.id.export_other).setOnClickListener(this);
        findViewById(R.id.sendfile_btn).setOnClickListener(this);
        findViewById(R.id.sendlink_btn).setOnClickListener(this);
        LinearLayout subtitleLl = findViewById(R.id.export_subtitle_ll);

        // Help text and subtitle entry depend on the source. "tts" always shows both. "tools"
        // shows them only when the data has a non-blank lyric file name. Every other source,
        // "tools_video" included, hides help and makes the subtitle entry INVISIBLE, so it keeps
        // its space.
        if ("tts".equals(fromSource)) {
            // getHelpText may itself hide helpTextView, for non-VIP data that has not bought the
            // MP3.
            helpTextView.setText(getHelpText());
            subtitleLl.setVisibility(View.VISIBLE);
        } else if ("tools".equals(fromSource)) {
            if (StringUtil.isBlank(ttsData.lrcFileName)) {
                helpTextView.setVisibility(View.GONE);
                subtitleLl.setVisibility(View.INVISIBLE);
            } else {
                helpTextView.setText(getHelpText());
                subtitleLl.setVisibility(View.VISIBLE);
            }
        } else {
            helpTextView.setVisibility(View.GONE);
            subtitleLl.setVisibility(View.INVISIBLE);
        }

        subtitleLl.setOnClickListener(this);
        mp3Tab.setOnClickListener(this);
        mp4Tab.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        // The whole tab row hides when showTitle is false, leaving only the panel chosen above.
        findViewById(R.id.tab_title_ll).setVisibility(showTitle ? View.VISIBLE : View.GONE);
    }


    /**
     * Records the chosen mode and restyles both tabs. The selected tab gets the rect_theme_15
     * background and white text; the other loses its background (resource 0) and uses the theme
     * colour.
     */
    private void selectTab(int i) {
        exportMode = i;
        mp3Tab.setBackgroundResource(i == 0 ? R.drawable.rect_theme_15 : 0);
        mp3Tab.setTextColor(ContextCompat.getColor(this, i == 0 ? R.color.white : R.color.theme_color));
        mp4Tab.setBackgroundResource(i == 1 ? R.drawable.rect_theme_15 : 0);
        mp4Tab.setTextColor(ContextCompat.getColor(this, i == 1 ? R.color.white : R.color.theme_color));
    }

    /**
     * Exports the RealInfo through the manager. Both callbacks clear the exporting guard. onFinish
     * records a voice event only on success and only when a TTSData was also passed in.
     */
    private void exportRemote(BaseShareExportVoiceDataManage.ExportType exportType) {
        ExportShareManager2.getInstance(this)
                .exportReal(realInfo, exportType, new ExportShareManager2.ExportCallback() {
                    @Override
                    public void onData(TTSData data) {
                        exporting = false;
                        EventTracker.trackVoice(data.voiceId, data.voiceName);
                    }

                    @Override
                    public void onFinish(boolean success) {
                        exporting = false;
                        if (success&& ttsData!=null)
                            EventTracker.trackVoice(ttsData.voiceId, ttsData.voiceName);
                    }

                });
    }

    /**
     * Local export. In MP3 mode at least one PCM file must exist, unless the data type is 5;
     * otherwise a "file not exist" message shows and nothing is exported. Video mode skips that
     * check. In both modes onData sets RESULT_EXPORT_OK_CODE with the data, so the caller receives
     * it when this screen finishes.
     */
    private void exportLocal(BaseShareExportVoiceDataManage.ExportType exportType) {
        if (exportMode == 0) {
            if (!FileUtil.exists(ttsData.rawPcmFileName) && !FileUtil.exists(ttsData.mixPcmFileName) && ttsData.type != 5) {
                AgreementDialog2.showMessage(ExportActivity.this, null, getResources().getString(R.string.file_not_exist));
                return;
            }
            ExportShareManager2.getInstance(this)
                    .export(this, fromSource, exportType,
                            new ExportShareManager2.ExportCallback() {
                                @Override
                                public void onData(TTSData data) {
                                    EventTracker.trackVoice(data.voiceId, data.voiceName);
                                    // Refreshes the help line after data comes back, since the
                                    // purchase or VIP state may have changed during export.
                                    TextView tv = findViewById(R.id.payhelp_textview);
                                    tv.setText(getHelpText());
                                    Intent in = new Intent();
                                    in.putExtra("data", data);
                                    setResult(RESULT_EXPORT_OK_CODE, in);
                                    exporting = false;
                                }

                                @Override
                                public void onFinish(boolean success) {
                                    // The guard is cleared on both success and failure; only
                                    // success is tracked.
                                    exporting = false;
                                    if (success) {
                                        EventTracker.trackVoice(ttsData.voiceId, ttsData.voiceName);
                                    }
                                }

                            });
        } else if (exportMode == 1) {
            ExportShareManager2.getInstance(this)
                    .export(this, fromSource, exportType, new ExportShareManager2.ExportCallback() {
                        @Override
                        public void onData(TTSData data) {
                            EventTracker.trackVoice(data.voiceId, data.voiceName);
                            exporting = false;
                            Intent intent = new Intent();
                            intent.putExtra("data", data);
                            setResult(RESULT_EXPORT_OK_CODE, intent);
                        }

                        @Override
                        public void onFinish(boolean success) {
                            exporting = false;
                            if (success) {
                                EventTracker.trackVoice(ttsData.voiceId, ttsData.voiceName);
                            }
                        }

                    });

        }
    }

    @Override
    public void onClick(View v) {
        // Tab clicks switch panels, exitBtn closes with the exportclose animation, and every other
        // case is an export button. Each export button starts with the same guard.
        switch (v.getId()) {
            case R.id.m_export_mp3_tv:
                // The help line is only re-shown for "tts"; other sources keep whatever initView
                // decided.
                if (fromSource.equals("tts")) helpTextView.setVisibility(View.VISIBLE);
                selectTab(0);
                videoLayout.setVisibility(View.GONE);
                exportLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.m_export_mp4_tv:
                if (fromSource.equals("tts")) helpTextView.setVisibility(View.VISIBLE);
                selectTab(1);
                videoLayout.setVisibility(View.VISIBLE);
                exportLayout.setVisibility(View.GONE);
                break;
            case R.id.exitBtn:
                finish();
                overridePendingTransition(R.anim.exportclose, 0);
                break;
            case R.id.sendfile_btn:
                // Returns without exporting when isFastClick(800) reports true or an export is
                // already running. Otherwise it sets the guard before starting, so a second tap
                // cannot start a parallel export.
                if (CommonUtils.isFastClick(800) || exporting) return;
                exporting = true;
                exportLocal(BaseShareExportVoiceDataManage.ExportType.ExportFileType);
                break;
            case R.id.sendlink_btn:
                if (CommonUtils.isFastClick(800) || exporting) return;
                exporting = true;
                exportLocal(BaseShareExportVoiceDataManage.ExportType.ExportLinkType);
                break;
            case R.id.export_subtitle_ll:
                if (CommonUtils.isFastClick(800) || exporting) return;
                exporting = true;
                // Local sources export a subtitle video; remote sources fall back to the generic
                // RealToOther share.
                if (fromSource.equals("tts") || fromSource.contains("tools")) {
                    exportLocal(BaseShareExportVoiceDataManage.ExportType.ExportSubtitleVideo);
                } else {
                    exportRemote(BaseShareExportVoiceDataManage.ExportType.RealToOther);
                }
                break;
            case R.id.export_phone:
                if (CommonUtils.isFastClick(800) || exporting) return;
                exporting = true;
                // Same split as the other share targets: "tts" or any source containing "tools"
                // exports locally, everything else exports the RealInfo remotely.
                if (fromSource.equals("tts") || fromSource.contains("tools")) {
                    exportLocal(BaseShareExportVoiceDataManage.ExportType.ExportCardType);
                } else {
                    exportRemote(BaseShareExportVoiceDataManage.ExportType.RealCardType);
                }
                break;
            case R.id.export_u_storage:
                if (CommonUtils.isFastClick(800) || exporting) return;
                exporting = true;
                if (fromSource.equals("tts") || fromSource.contains("tools")) {
                    exportLocal(BaseShareExportVoiceDataManage.ExportType.ExportToUStorage);
                } else {
                    exportRemote(BaseShareExportVoiceDataManage.ExportType.RealToUStorage);
                }
                break;
            case R.id.export_wx:
                if (CommonUtils.isFastClick(800) || exporting) return;
                exporting = true;
                if (fromSource.equals("tts") || fromSource.contains("tools")) {
                    exportLocal(BaseShareExportVoiceDataManage.ExportType.ExportToWX);
                } else {
                    exportRemote(BaseShareExportVoiceDataManage.ExportType.RealToWX);
                }
                break;
            case R.id.export_qq:
                if (CommonUtils.isFastClick(800) || exporting) return;
                exporting = true;
                if (fromSource.equals("tts") || fromSource.contains("tools")) {
                    exportLocal(BaseShareExportVoiceDataManage.ExportType.ExportToQQ);
                } else {
                    exportRemote(BaseShareExportVoiceDataManage.ExportType.RealToQQ);
                }
                break;
            case R.id.export_other:
                if (CommonUtils.isFastClick(800) || exporting) return;
                exporting = true;
                if (fromSource.equals("tts") || fromSource.contains("tools")) {
                    exportLocal(BaseShareExportVoiceDataManage.ExportType.ExportToOther);
                } else {
                    exportRemote(BaseShareExportVoiceDataManage.ExportType.RealToOther);
                }
                break;
            case R.id.m_export_album_ll:
                if (CommonUtils.isFastClick(800) || exporting) return;
                exporting = true;
                // The extra "tools_video" test matches the values initView uses to force video
                // mode.
                if (fromSource.equals("tts") || fromSource.contains("tools") || fromSource.equals("tools_video")) {
                    exportLocal(BaseShareExportVoiceDataManage.ExportType.ExportVideoAlbumType);
                } else {
                    exportRemote(BaseShareExportVoiceDataManage.ExportType.RealAlbumType);
                }
                break;
            case R.id.m_export_phone_ll:
                if (CommonUtils.isFastClick(800) || exporting) return;
                exporting = true;
                if (fromSource.equals("tts") || fromSource.contains("tools") || fromSource.equals("tools_video")) {
                    exportLocal(BaseShareExportVoiceDataManage.ExportType.ExportVideoType);
                } else {
                    exportRemote(BaseShareExportVoiceDataManage.ExportType.RealVideoType);
                }
                break;
        }
    }

    /**
     * Delivered on the main thread, so the view updates below are made on the UI thread. "export"
     * re-applies the VIP guide and pricing after a state change. "export2" closes the screen.
     * "export_to_vip" releases the export guard so the user can try again.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        String action = event.action;
        if (action.equals("export")) {
            if (!ttsData.isVip) {
                UserManager.getInstance().showVipGuide(ttsData);
            }
            ExportShareManager2.getInstance(this).setDataAndPrice(ttsData);
            // Only "tts" gets its help text refreshed; getHelpText may hide the view instead.
            if (fromSource.equals("tts")) helpTextView.setText(getHelpText());
        } else if (action.equals("export2")) {
            finish();
        } else if (action.equals("export_to_vip")) {
            exporting = false;
        }
    }

    /**
     * Picks the help string from purchase state. VIP data gets the VIP help text, and non-VIP data
     * that bought the MP3 gets the paid reminder. Otherwise it returns "" and, as a side effect,
     * hides helpTextView, so it needs initView to have bound that view first.
     */
    String getHelpText() {
        String ret = "";
        if (ttsData.isVip) {
            ret = this.getString(R.string.ExportHelpVip);
        } else {
            if (ttsData.mp3Purchased) {
                ret = this.getString(R.string.ExportHelpPayedRemind);
            } else {
                helpTextView.setVisibility(View.GONE);
            }
        }
        return ret;
    }

    /**
     * Opens the screen for local data on the given tab index (0 MP3, 1 video), with the tab row
     * shown by default. Any exception from starting the activity is only printed.
     */
    public static void startExport(Activity activity, String fromSource, int type, TTSData ttsData) {
        try {
            Intent intent = new Intent(activity, ExportActivity.class);
            intent.putExtra("key_tts_data", ttsData);
            intent.putExtra("from", fromSource);
            intent.putExtra("index", type);
            activity.startActivityForResult(intent, REQUEST_EXPORT_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as startExport, but the caller also decides whether the tab row is shown.
     */
    public static void startExportWithTitle(Activity activity, String fromSource, int type, TTSData ttsData,boolean showTitle) {
        try {
            Intent intent = new Intent(activity, ExportActivity.class);
            intent.putExtra("key_tts_data", ttsData);
            intent.putExtra("from", fromSource);
            intent.putExtra("index", type);
            intent.putExtra("show_title", showTitle);
            activity.startActivityForResult(intent, REQUEST_EXPORT_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the screen for remote data. With no "index" extra it starts on the MP3 tab, and with
     * no TTSData the local-only paths have nothing to work on.
     */
    public static void startExportReal(Activity activity, String fromSource, RealInfo realInfo) {
        try {
            Intent intent = new Intent(activity, ExportActivity.class);
            intent.putExtra("real_data", realInfo);
            intent.putExtra("from", fromSource);
            activity.startActivityForResult(intent, REQUEST_EXPORT_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the screen for local data on the default MP3 tab, with the tab row visible.
     */
    public static void startExportTts(Activity activity, String fromSource, TTSData ttsData) {
        try {
            Intent intent = new Intent(activity, ExportActivity.class);
            intent.putExtra("key_tts_data", ttsData);
            intent.putExtra("from", fromSource);
            activity.startActivityForResult(intent, REQUEST_EXPORT_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
