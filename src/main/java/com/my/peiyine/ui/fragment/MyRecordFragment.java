/*
 * Shows the signed-in user's saved text-to-speech records in a list that can be refreshed,
 * reordered by dragging and acted on per item: play, loop, edit, share, export, add to works and
 * delete. onCreateView binds the views, registers with RxBus and calls initCloudLoader, which
 * starts the background "loadCloud" thread, wires pull-to-refresh, builds the adapter and loads
 * the data. When logged in, a "loadcloud" event hands the cloud list to cloudSyncTask on that
 * thread, which merges it into TtsDataDao. Message 7 on uiHandler then refills dataList, and
 * refreshList applies the saved drag order. dataList, currentData, loopIndex and playPending are
 * shared by the adapter callbacks, uiHandler messages and the RxBus subscribers.
 */
package com.my.peiyine.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.MyApplication;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.CheckOrderStatus;
import com.my.peiyine.bl.bizinterface.model.CloudDetails;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TTSDatabase;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.exportshare.ShareExportManage;
import com.my.peiyine.bl.exportshare.WorksNotifier;
import com.my.peiyine.bl.rxbus.MusicEvent;
import com.my.peiyine.bl.rxbus.PlayerService;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.Anchor;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.bl.tts.VoicePerson;
import com.my.peiyine.callback.listener.SimpleCallback;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.callback.listener.VoidCallback;
import com.my.peiyine.common.config.EventTracker;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.coinpay.callback.LocalMusicItem;
import com.my.peiyine.coinpay.callback.CoinConsumeHelper;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.BindPhoneDialog;
import com.my.peiyine.dialog.ConfirmDialog;
import com.my.peiyine.dialog.MoreDialog;
import com.my.peiyine.dialog.PayDialog;
import com.my.peiyine.ui.adapter.rv.RecordAdapterContracts;
import com.my.peiyine.ui.adapter.rv.RecordListAdapter;
import com.my.peiyine.ui.exportshare.ExportActivity;
import com.my.peiyine.ui.exportshare.PayCenterActivity2;
import com.my.peiyine.ui.main.HomeActivity;
import com.my.peiyine.ui.play.PlayActivity2;
import com.my.peiyine.ui.tts.MultiDubbingActivity;
import com.my.peiyine.ui.tts.TTsSettingsActivity2;
import com.my.peiyine.ui.usercenter.ChargeActivity;
import com.my.peiyine.ui.works.AddToWorksActivity;
import com.my.peiyine.ui.works.RemarkActivity;
import com.my.utils.strings.StringUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MyRecordFragment extends Fragment {

    @BindView(R.id.m_record_lv)
    RecyclerView mRecordLv;

    /**
     * Shown in place of the list by updateEmptyView whenever the adapter holds no items.
     */
    @BindView(R.id.m_empty_ll)
    LinearLayout mEmptyLl;

    /**
     * Made visible by reloadData only on the logged-in branch and hidden on the logged-out branch.
     */
    @BindView(R.id.m_tip_ll)
    LinearLayout mTipLl;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /**
     * Created once in initRecordList; every refreshList("show") hands it the current dataList
     * through setItems.
     */
    RecordListAdapter recordAdapter;
    /**
     * Records in display order; adapter and MoreDialog positions index into it. Some paths clear
     * and refill this object, others replace the reference with a fresh DAO query, so the adapter
     * only sees a replaced list after the next setItems.
     */
    ArrayList<TTSData> dataList = new ArrayList<>();
    boolean looping;
    /**
     * Built lazily on the first "more" click and reused; its position, mode and action listener
     * are set again on every click.
     */
    MoreDialog moreDialog;
    /**
     * Adapter position of the record playing in a loop, -1 for none; mirrored into prefs
     * "loop_index" so the "export" and "loop_status" events can restore it.
     */
    int loopIndex = -1;
    /**
     * The record last acted on, set by openRemark, editItem, onExportClick, onPlayChanged and the
     * "updatacloud3" event, and read later by message 4, the permission and order-check callbacks
     * and the "play_finish" replay.
     */
    TTSData currentData;
    /**
     * True once playData has scheduled a play and cleared by onItemClick; while true each
     * "play_finish" music event plays currentData again, which keeps a loop going.
     */
    boolean playPending;
    /**
     * Set in onMoreClick from the record type; when the anchor price lookup returns null it keeps
     * its previous value.
     */
    int coinPrice;

    /**
     * Replaced on the main thread by each "loadcloud" event and read by cloudSyncTask on the
     * background thread, which copies the reference at the start of each pass.
     */
    List<CloudDetails> cloudList = new ArrayList<>();
    /**
     * Runs cloudSyncTask on loadThread's looper, so database merging stays off the main thread.
     */
    Handler loadHandler;
    HandlerThread loadThread;
    /**
     * Set on the main thread with each new cloud list; cloudSyncTask keeps making passes while it
     * is true, and onDestroy clears it so a running task stops after its current pass.
     */
    boolean cloudLoadRunning;

    /**
     * Created on the thread that builds the fragment, so these cases run there. What values: 4
     * posts the play event, 5 opens the remark screen after phone binding, 6 starts the export
     * after an order check, 7 reloads records after a cloud sync. Returning false lets Handler's
     * own handleMessage run as well.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Plays the record chosen by playData 500 ms earlier. The URL prefers shareUrl and
                // falls back to ossMp3Url, while mixOldFileName comes from currentData rather than
                // from the message.
                case 4:
                    TTSData data2 = (TTSData) msg.obj;
                    MusicEvent musicEvent = new MusicEvent("play_music_pcm");
                    musicEvent.mixPcmFileName = data2.mixPcmFileName;
                    musicEvent.rawPcmFileName = data2.rawPcmFileName;
                    musicEvent.mixOldFileName = currentData.mixOldFileName;
                    if (StringUtil.isEmpty(data2.shareUrl)) {
                        musicEvent.url = data2.ossMp3Url;
                    } else {
                        musicEvent.url = data2.shareUrl;
                    }
                    musicEvent.ready = true;
                    musicEvent.startMs = 0;
                    musicEvent.endMs = 0;
                    musicEvent.uploadId = String.valueOf(data2.uploadId);
                    // Math.toIntExact throws ArithmeticException when the duration does not fit in
                    // an int.
                    musicEvent.durationMs = Math.toIntExact(data2.getDurationLong());
                    RxBus.get().post("music", musicEvent);
                    break;
                case 5:
                    // The position was captured when the bind-phone dialog opened and is read
                    // against dataList as it stands when this message runs.
                    int pos = msg.arg1;
                    openRemark(dataList.get(pos));
                    break;
                case 6:
                    TTSData data = (TTSData) msg.obj;
                    // arg1 is 1 only when checkOrderAndExport saw order status "2"; the record is
                    // stored as purchased before the export screen opens.
                    if (msg.arg1 == 1) {
                        data.mp3Purchased = true;
                        TtsDataDao.getInstance(getActivity()).update(data);
                    }
                    ExportActivity.startExportTts(getActivity(), "tts", data);
                    break;
                case 7:
                    // Clears and refills the same list object after cloudSyncTask has saved its
                    // pass, then re-applies the saved order.
                    dataList.clear();
                    // The user's records, as stored after the sync.
                    dataList.addAll(TtsDataDao.getInstance(getActivity()).queryByUserId(UserSession.getInstance().userId));
                    refreshList("show");
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Decides how a share proceeds: a paid record goes to purchaseData; a free one needs a bound
     * phone before openRemark. VIP or already purchased records have fee set to 0 in memory first,
     * so for example fee 30 with mp3Purchased true is treated as free.
     */
    private void shareItem(int position) {
        TTSData data = dataList.get(position);
        if (!data.isVip) {
            UserManager.getInstance().addToList(data);
        }
        if (data.isVip || data.mp3Purchased) {
            data.fee = 0;
        }
        if (data.fee > 0) {
            purchaseData(data);
        } else {
            // Without a phone number the share waits for the bind dialog, which passes the
            // position to uiHandler message 5 on completion.
            if (StringUtil.isEmpty(UserSession.getInstance().telephone)) {
                BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(getActivity());
                bindPhoneDialog.setCallback(new VoidCallback() {
                    @Override
                    public void onDone() {
                        Message message = new Message();
                        message.what = 5;
                        message.arg1 = position;
                        uiHandler.sendMessage(message);
                    }
                });
                bindPhoneDialog.show();
            } else {
                openRemark(data);
            }
        }
    }

    /**
     * uploadId 0 marks a record that has not been uploaded (MoreDialog uses "older" mode for it);
     * those go through the export agreement dialog, the others open RemarkActivity without the
     * "share" type that openRemark adds.
     */
    private void reviseItem(int pos) {
        if (dataList.get(pos).uploadId == 0) {
            AgreementDialog2.showExportDialog(getActivity(), dataList.get(pos), new AgreementDialog2.ExportDialogActionListener() {
                @Override
                public void onSuccess() {
                    // The dialog may have changed the stored record, so the user's records are
                    // re-queried and the saved order re-applied.
                    dataList = TtsDataDao.getInstance(getActivity()).queryByUserId(UserSession.getInstance().userId);
                    refreshList("show");
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            Intent intent = new Intent(getActivity(), RemarkActivity.class);
            intent.putExtra("data", dataList.get(pos));
            startActivity(intent);
        }
    }

    /**
     * Loads a single-voice record back into the home text editor. The two index events set the
     * home and TTS tabs to 0, the voice settings come from the first name before ";", and the
     * trimmed text goes to prefs "cache". The "anchor" and "txtInput" events are posted before
     * HomeActivity starts so listeners pick up the new settings.
     */
    private void openHomeWithAnchor() {
        RefreshEvent<Integer> event = new RefreshEvent<>("home_index");
        event.index = 0;
        RxBus.get().post("refresh", event);
        RefreshEvent<Integer> event2 = new RefreshEvent<>("tts_index");
        event2.index = 0;
        RxBus.get().post("refresh", event2);
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        String txt = currentData.text.trim();
        Anchor anchor = AnchorManager.instance().getAnchorByName(currentData.voiceName.split(";")[0]);
        // When no anchor has that name the previous voice-person settings stay, but the background
        // music name below is still replaced.
        if (anchor != null) {
            SettingsStore.getInstance().setVoicePersonId(anchor.getDetail().getAnchor().getId());
            SettingsStore.getInstance().setVoicePersonName(anchor.getDetail().getAnchor().getName());
            SettingsStore.getInstance().setIsSVipVoicePerson(anchor.getDetail().getAnchor().getIssvip());
            SettingsStore.getInstance().setIsSrt(anchor.getDetail().getAnchor().getIssrt());
        }
        SettingsStore.getInstance().setBackgroundMusicName(currentData.bgMusicName);
        PrefsHelper.put(getActivity(), "cache", txt);
        RxBus.get().post("refresh", new RefreshEvent<Integer>("anchor"));
        RxBus.get().post("refresh", new RefreshEvent<Integer>("txtInput"));
        startActivity(intent);
    }

    /**
     * Asks for MANAGE_EXTERNAL_STORAGE through the custom interceptor; only the granted callback
     * acts, so a refusal leaves nothing exported.
     */
    private void requestStoragePermission() {
        XXPermissions permission = XXPermissions.with(requireActivity());
        permission.permission(Permission.MANAGE_EXTERNAL_STORAGE);
        permission.interceptor(new ExternalStoragePermissionInterceptor());
        permission.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> list, boolean all) {
                MyApplication.getInstance().initUmeng();
                // With permission now available reloadData can read the records; the export then
                // goes through an order check when the record was bought with cash and is not yet
                // marked purchased.
                reloadData();
                if (currentData.isCash && !currentData.mp3Purchased) {
                    checkOrderAndExport();
                } else {
                    // A record without a raw PCM file name is re-read from the database by
                    // uploadId before export, since the in-memory copy may lack local file
                    // details.
                    if (currentData != null && StringUtil.isEmpty(currentData.rawPcmFileName)) {
                        currentData = TtsDataDao.getInstance(getActivity()).findById(currentData.uploadId + "");
                    }
                    ExportActivity.startExportTts(getActivity(), "tts", currentData);
                }
            }
        });
    }

    /**
     * Stores the loop position in prefs, marks a play as pending and posts message 4 with a 500 ms
     * delay, so the play event is sent from uiHandler.
     */
    private void playData(TTSData data) {
        PrefsHelper.put(getActivity(), "loop_index", loopIndex);
        playPending = true;
        Message message = new Message();
        message.what = 4;
        message.obj = data;
        uiHandler.sendMessageDelayed(message, 500L);
    }

    private void addToWorks(int pos) {
        Intent intent = new Intent(getActivity(), AddToWorksActivity.class);
        // The work id is passed as the record's uploadId in text form.
        intent.putExtra("workId", dataList.get(pos).uploadId + "");
        startActivity(intent);
    }

    /**
     * Records without an icon URL go to RemarkActivity in "share" mode; records that have one are
     * shared directly through ShareExportManage with the "cloud" type.
     */
    private void openRemark(TTSData data) {
        currentData = data;
        if (StringUtil.isEmpty(data.iconurl)) {
            Intent intent = new Intent(getActivity(), RemarkActivity.class);
            intent.putExtra("data", data);
            intent.putExtra("type", "share");
            startActivity(intent);
        } else {
            ShareExportManage.getInstance(getActivity()).prepareShare(data, "cloud", getActivity());
        }
    }

    private void purchaseData(TTSData data) {
        // VIP records, or balances that cover the fee, pay with coins straight away; for example
        // fee 30 with 50 coins goes to exportWithPayment, while 20 coins falls through to the
        // login and cash checks below.
        if (data.isVip || TTSDatabase.getInstance(getActivity()).getCoins() >= data.fee) {
            exportWithPayment(data, "分享导出", CoinConsumeHelper.TYPE_EXPORT);
        } else {
            if (UserSession.getInstance().isLoggedIn()) {
                // Remote config decides whether a logged-in user is sent to the cash pay screen or
                // only shown the VIP tip.
                if (RemoteConfig.getInstance().isShowPayCash()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PayCenterActivity2.class);
                    intent.putExtra("data", data);
                    startActivity(intent);
                } else {
                    CommonUtils.showVipTip(getActivity(), 0);
                }
            } else {
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), getActivity().getString(R.string.coin_not_enough), "您还没有登录，请先去登录!", "登录", "取消");
                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Login is checked again on confirm; the charge screen opens at tab 0 only
                        // for a logged-in user, otherwise the login flow starts.
                        if (UserSession.getInstance().isLoggedIn()) {
                            Intent intent = new Intent(getActivity(), ChargeActivity.class);
                            intent.putExtra("index", 0);
                            startActivity(intent);
                        } else {
                            CommonUtils.goLogin(getActivity());
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                confirmDialog.show();
            }
        }
    }

    /**
     * Must run after view binding, since it configures refreshLayout and, through initRecordList,
     * the RecyclerView. HandlerThread.getLooper waits until the started thread has its looper, so
     * the handler can be built straight after start().
     */
    private void initCloudLoader() {
        RemoteConfig.getInstance().loadConfig();
        loadThread = new HandlerThread("loadCloud");
        loadThread.start();
        loadHandler = new Handler(loadThread.getLooper());
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The refresh indicator is closed after 3000 ms whatever the reload does, because
                // cloud results arrive later through events.
                refreshLayout.finishRefresh(3000);
                RxBus.get().post("refresh", new RefreshEvent<Integer>("read_msg"));
                reloadData();
            }
        });
        // initRecordList ends with reloadData, so the first load happens here.
        initRecordList();
    }

    /**
     * Stops playback and clears the playing highlight before leaving for an editor. A record with
     * no text opens the TTS settings screen, one voice name goes back to the home editor, and
     * several ";"-separated voices open multi-voice dubbing.
     */
    private void editItem(int pos) {
        currentData = dataList.get(pos);
        RxBus.get().post("music", new MusicEvent("pause_music_pcm"));
        recordAdapter.playingPosition = -1;
        recordAdapter.notifyDataSetChanged();
        if (StringUtil.isEmpty(currentData.text)) {
            TTsSettingsActivity2.start(getActivity(), currentData);
        } else {
            String[] pers = currentData.voiceName.split(";");
            if (pers.length == 1) {
                openHomeWithAnchor();
            } else {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MultiDubbingActivity.class);
                // Text segments are split on "|&|" and paired with voice names by index, so each
                // segment needs a matching name. For example voiceName "A;B" with text "hi|&|yo"
                // gives two persons, A with "hi" and B with "yo".
                String[] text = currentData.text.split("\\|&\\|");
                List<VoicePerson> personList = new ArrayList<>();
                for (int i = 0; i < text.length; i++) {
                    VoicePerson person = new VoicePerson();
                    person.name = pers[i];
                    person.input = text[i];
                    Anchor anchor = AnchorManager.instance().getAnchorByName(person.name);
                    // A known anchor supplies its icon, using the default avatar when getIcon
                    // returns -1, and its id; an unknown name is kept only when it is a local file
                    // path, as type 2. Any other segment is dropped.
                    if (anchor != null) {
                        int res = anchor.getIcon();
                        if (-1 != res) {
                            person.icon = res;
                        } else {
                            person.icon = R.drawable.avatar_default;
                        }
                        person.id = anchor.getDetail().getAnchor().getId();
                        personList.add(person);
                    } else if (!StringUtil.isEmpty(person.name)) {
                        if (FileUtil.isLocalFile(person.name)) {
                            person.type = 2;
                            person.setPath(person.name);
                            personList.add(person);
                        }
                    }
                }
                // The dubbing screen gets its voices from the settings store and the "txtInput2"
                // event rather than from the Intent.
                SettingsStore.getInstance().setMultiVoiceList(personList);
                RxBus.get().post("refresh", new RefreshEvent<String>("txtInput2"));
                startActivity(intent);
            }
        }
    }

    /**
     * Pays for a share export with coins through CoinConsumeHelper; a VIP record is charged 0
     * under the VIP consume type instead of the type passed in.
     */
    private void exportWithPayment(TTSData data, final String name, String type) {
        if (data.isVip) {
            data.fee = 0;
            type = CoinConsumeHelper.TYPE_VIP;
        }
        CoinConsumeHelper.getInstance(getActivity()).startPay(data, data.fee, name, type, new LocalMusicItem() {
            @Override
            public void onSuccess() {
                if (data.desc != null && StringUtil.hasText(data.desc) && !StringUtil.isBlank(data.desc) && !data.desc.equals("声悦-专业配音服务软件")) {
                    String ss = data.desc;
                } else {
                    if (data.title != null && StringUtil.hasText(data.title) && !StringUtil.isBlank(data.title)) {
                        String ss = data.title;
                    } else {
                        if (data.desc != null && StringUtil.hasText(data.desc) && !StringUtil.isBlank(data.desc)) {
                            if (data.text.length() > 20) {
                                String text = data.text.substring(0, 20);
                                String filtered = StringUtil.filterText(text);
                                filtered.substring(0, Math.min(10, filtered.length()));
                            } else {
                                StringUtil.filterText(data.text);
                            }
                        }
                    }
                }

                // After payment the record is stored as purchased and free, synced to the cloud,
                // the list is re-queried and re-ordered, and the share flow opens for the same
                // record. The tracked event carries the text length; a failed payment leaves
                // everything unchanged.
                data.mp3Purchased = true;
                data.fee = 0;
                TtsDataDao.getInstance(getActivity()).update(data);
                WorksNotifier.getInstance(getActivity()).syncWork(data);
                //重新加载数据
                dataList = TtsDataDao.getInstance(getActivity()).queryByUserId(UserSession.getInstance().userId);
                refreshList("show");
                openRemark(data);
                EventTracker.track(getActivity(), "Export_Share_MP3_File_Coin_Consume", String.format("%d", data.textLength));
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private void updateEmptyView() {
        if (recordAdapter.getListSize() == 0) {
            mRecordLv.setVisibility(View.GONE);
            mEmptyLl.setVisibility(View.VISIBLE);
        } else {
            mRecordLv.setVisibility(View.VISIBLE);
            mEmptyLl.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the user's drag order in prefs "sortData", a map from uploadId to list position.
     * "sort" only records the current positions; any other type applies the saved order and pushes
     * the list to the adapter.
     */
    private void refreshList(String type) {
        HashMap sortData = (HashMap) PrefsHelper.get(getActivity(), "sortData", null);
        if (type.equals("sort")) {
            for (int i = 0; i < dataList.size(); i++) {
                sortData.put(dataList.get(i).uploadId, i);
            }
            PrefsHelper.put(getActivity(), "sortData", sortData);
        } else {

            // An existing but empty map is seeded from the current order, which is then shown
            // unchanged.
            if (sortData != null && sortData.isEmpty()) {
                for (int i = 0; i < dataList.size(); i++) {
                    sortData.put(dataList.get(i).uploadId, i);
                }
                PrefsHelper.put(getActivity(), "sortData", sortData);
            } else {//读取dataList 根据id对应相应的index排序
                if (sortData == null) {
                    sortData = new HashMap<>();
                }
                // Known ids take their stored index and unknown ids get their current position.
                // For example with stored {101:0, 102:1} and dataList [102, 101, 103], 103 gets 2
                // and the sort gives [101, 102, 103]. Collections.sort is stable, so a new item
                // whose position ties a stored index keeps its list order.
                for (int i = 0; i < dataList.size(); i++) {
                    TTSData p = dataList.get(i);
                    if (sortData.get(p.uploadId) == null) {
                        p.index = i;
                        sortData.put(p.uploadId, i);
                    } else {
                        p.index = (Integer) sortData.get(p.uploadId);
                    }
                    dataList.set(i, p);
                }
                PrefsHelper.put(getActivity(), "sortData", sortData);
                Collections.sort(dataList, new Comparator<TTSData>() {
                    @Override
                    public int compare(TTSData o1, TTSData o2) {
                        int id1 = o1.getIndex();
                        int id2 = o2.getIndex();
                        return Integer.compare(id1, id2);
                    }
                });

            }
            recordAdapter.setItems(dataList);
            updateEmptyView();
        }
    }

    private void initRecordList() {
        recordAdapter = new RecordListAdapter(getActivity());
        recordAdapter.setItems(dataList);
        // A loop position from an earlier session or view keeps its highlight when the list is
        // rebuilt.
        recordAdapter.playingPosition = loopIndex;
        recordAdapter.setListener(new RecordListAdapter.OnRecordActionListener() {
            @Override
            public void onItemClick(int position) {
                // Taps within 500 ms of the last one are ignored. Opening the player ends the
                // loop: playPending is cleared, PlayerService stopped and the highlight removed,
                // and PlayActivity2 gets a copy of the list plus the tapped position.
                if (!CommonUtils.isFastClick(500)) {
                    playPending = false;
                    RxBus.get().post("refresh", new RefreshEvent<Integer>("stop_play"));
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    getActivity().stopService(intent);
                    recordAdapter.playingPosition = -1;
                    recordAdapter.notifyDataSetChanged();
                    ArrayList list = new ArrayList<>(dataList);
                    Intent playIntent = new Intent(getActivity(), PlayActivity2.class);
                    playIntent.putExtra("data", list);
                    playIntent.putExtra("pos", position);
                    startActivity(playIntent);
                }
            }

            @Override
            public void onMoreClick(TTSData data, int position) {
                // Type 3 records use the remote record price and type 5 their own coins; other
                // types take element 0 of the anchor price for the first voice and the text
                // length.
                if (data.type == 3) {
                    coinPrice = RemoteConfig.getInstance().getRecordPrice();
                } else if (data.type == 5) {
                    coinPrice = data.coins;
                } else {
                    int[] ii = AnchorManager.instance().getAnchorPriceById(data.voiceName.split(";")[0], data.textLength);
                    if (ii != null) {
                        coinPrice = ii[0];
                    }
                }
                if (moreDialog == null) {
                    moreDialog = new MoreDialog(getActivity());
                }
                moreDialog.setPosition(position);
                // Records never uploaded (uploadId 0) get the "older" menu; the others get the
                // "work" menu.
                if (data.uploadId == 0) {
                    moreDialog.setMode("older");
                } else {
                    moreDialog.setMode("work");
                }

                moreDialog.setOnActionListener(new MoreDialog.OnActionListener() {
                    @Override
                    public void onAction(String action, int position) {
                        if (action.equals("revise")) {
                            reviseItem(position);
                        } else if (action.equals("edit")) {
                            editItem(position);
                        } else if (action.equals("share")) {
                            shareItem(position);
                        } else if (action.equals("del")) {
                            deleteItem(position);
                        } else if (action.equals("add")) {
                            addToWorks(position);
                        }
                    }
                });
                moreDialog.show();
            }

            @Override
            public void onExportClick(TTSData data) {
                // The permission callback exports whatever currentData holds at that moment, so it
                // is set before the request.
                currentData = data;
                requestStoragePermission();
            }

            @Override
            public void onPlayChanged(TTSData data, boolean play, boolean loop) {
                DebugLogger.d(JsonUtils.toJson(data));
                EventTracker.track(getActivity(), "PlayLoop", "主播id:" + data.anchorid + " " + "主播:" + data.voiceName);
                currentData = data;
                looping = play;
                if (play) {
                    RxBus.get().post("music", new MusicEvent("pause_music_pcm"));
                }
                loopIndex = recordAdapter.playingPosition;
                if (!currentData.isVip) {
                    UserManager.getInstance().addToList(currentData);
                }
                if (loop) {
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    getActivity().startService(intent);
                } else {
                    PrefsHelper.put(getActivity(), "loop_index", -1);
                    RxBus.get().post("refresh", new RefreshEvent<Integer>("stop_play"));
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    getActivity().stopService(intent);
                }
                // The price is element 0 of the anchor price for the first voice and text length,
                // or 0 when there is no price.
                int[] ii = AnchorManager.instance().getAnchorPriceById(currentData.voiceName.split(";")[0], currentData.textLength);
                int price = 0;
                if (ii != null) {
                    price = ii[0];
                }
                if (loop) {
                    PrefsHelper.put(getActivity(), "loop_index", loopIndex);
                    if (UserSession.getInstance().isLoggedIn()) {
                        // A logged-in user plays at once when the record is VIP, purchased or
                        // free. For a priced record with too few coins (price 20, coins 10) the
                        // loop highlight is cleared first, and in every priced case the pay dialog
                        // or VIP tip is shown, so play only starts from the dialog's onPay.
                        if (!currentData.isVip && !currentData.mp3Purchased) {
                            if (price > 0) {
                                if (CoinConsumeHelper.getInstance(getActivity()).getCoins() < price) {
                                    loopIndex = -1;
                                    PrefsHelper.put(getActivity(), "loop_index", loopIndex);
                                    recordAdapter.playingPosition = -1;
                                    recordAdapter.notifyDataSetChanged();
                                }

                                if (RemoteConfig.getInstance().isShowPayCash()) {
                                    PayDialog dialog = new PayDialog(getActivity());
                                    dialog.setPrice(price);
                                    dialog.setData(currentData);
                                    dialog.setOnPayListener(new PayDialog.OnPayListener() {
                                        @Override
                                        public void onPay(TTSData data) {
                                            playData(data);
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    CommonUtils.showVipTip(getActivity(), 0);
                                }
                            } else {
                                playData(currentData);
                            }
                        } else {
                            playData(currentData);
                        }
                    } else {
                        // A logged-out user with a priced record gets a pay dialog with no pay
                        // listener and a cleared highlight, or only the VIP tip when cash pay is
                        // off.
                        if (price > 0) {
                            if (RemoteConfig.getInstance().isShowPayCash()) {
                                PayDialog dialog = new PayDialog(getActivity());
                                dialog.setPrice(price);
                                dialog.setData(currentData);
                                dialog.show();
                                loopIndex = -1;
                                recordAdapter.playingPosition = -1;
                                recordAdapter.notifyDataSetChanged();
                            } else {
                                CommonUtils.showVipTip(getActivity(), 0);
                            }
                        } else {
                            playData(currentData);
                        }
                    }
                } else {//暂停
                    RxBus.get().post("music", new MusicEvent("pause_music_pcm"));
                }
            }

            @Override
            public void onShareClick(TTSData data, int position) {
                shareItem(position);
            }
        });
        mRecordLv.setAdapter(recordAdapter);
        mRecordLv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Dragging disables pull-to-refresh; when the drag ends it is enabled again and the new
        // positions are saved by refreshList("sort").
        RecordAdapterContracts itemTouchHelperCallback = new RecordAdapterContracts(recordAdapter, new SimpleCallback() {
            @Override
            public void onStart() {
                refreshLayout.setEnableRefresh(false);
            }

            @Override
            public void onCancel() {
                refreshLayout.setEnableRefresh(true);
                refreshList("sort");
            }
        });
        ItemTouchHelper touchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        touchHelper.attachToRecyclerView(mRecordLv);
        reloadData();
    }

    /**
     * Logged in, this branch leaves dataList alone and only starts the cloud load when storage
     * access is granted; the list is refilled once a "loadcloud" event runs cloudSyncTask. Logged
     * out, it shows every stored record through queryAll, but only with storage access, and does
     * nothing otherwise.
     */
    private void reloadData() {
        if (UserSession.getInstance().isLoggedIn()) {
            if (CommonUtils.hasPermission(getActivity(), Permission.MANAGE_EXTERNAL_STORAGE)) {
                WorksNotifier.getInstance(getActivity()).loadCloudWorks();
            }
            mTipLl.setVisibility(View.VISIBLE);
        } else {
            if (CommonUtils.hasPermission(getActivity(), Permission.MANAGE_EXTERNAL_STORAGE)) {
                dataList.clear();
                dataList = TtsDataDao.getInstance(getActivity()).queryAll();
                mTipLl.setVisibility(View.GONE);
                refreshList("show");
            }
        }
    }

    /**
     * Looks up the cash order of currentData; status "2" sets arg1 to 1 so message 6 marks the
     * record purchased before the export. Any other status still exports without that mark, and a
     * failed lookup exports nothing.
     */
    private void checkOrderAndExport() {
        new CheckOrderStatus(getActivity()).checkOrder(currentData.orderId, new StatusCallback() {
            @Override
            public void onSuccess(String status) {
                // The export is routed through uiHandler so it runs on the handler's thread
                // whichever thread delivers this callback.
                Message message = new Message();
                message.obj = currentData;
                message.what = 6;
                if (status.equals("2")) {
                    message.arg1 = 1;
                } else {
                    message.arg1 = 0;
                }
                uiHandler.sendMessage(message);
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }
    
    /**
     * Out-of-range positions are ignored. Playback and the loop are stopped first, and
     * "loop_status" makes subscribers re-read the cleared loop index. An uploaded record is also
     * deleted in the cloud before the local row and the list entry go.
     */
    private void deleteItem(int position) {
        if (position < dataList.size() && position >= 0) {
            RxBus.get().post("refresh", new RefreshEvent<Integer>("stop_play"));
            Intent intent1 = new Intent(getActivity(), PlayerService.class);
            getActivity().stopService(intent1);
            PrefsHelper.put(getActivity(), "loop_index", -1);
            RxBus.get().post("refresh", new RefreshEvent<Integer>("loop_status"));
            if (dataList.get(position).uploadId != 0) {
                WorksNotifier.getInstance(getActivity()).deleteCloudWork(dataList.get(position).uploadId + "");
            }
            TtsDataDao.getInstance(getActivity()).delete(dataList.get(position));
            dataList.remove(position);
            recordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be bound before initCloudLoader, and the RxBus registration must come
        // before the first load so events it triggers reach this fragment.
        View root = inflater.inflate(R.layout.fragment_my_record, null);
        ButterKnife.bind(this, root);
        RxBus.get().register(this);
        initCloudLoader();
        return root;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag ends a running sync after its current pass, removeCallbacks drops
        // queued ones, and quitSafely finishes what is already due before the looper stops.
        // Removing all uiHandler messages keeps a pending play or reload from reaching a destroyed
        // fragment.
        super.onDestroy();
        cloudLoadRunning = false;
        loadHandler.removeCallbacks(cloudSyncTask);
        loadThread.quitSafely();
        uiHandler.removeCallbacksAndMessages(null);
        RxBus.get().unregister(this);
    }

    Runnable cloudSyncTask = new Runnable() {
        @Override
        public void run() {
            // Each pass clears the flag as it begins, so a list that arrives during a pass gets a
            // pass of its own.
            while (cloudLoadRunning) {
                // Each pass works on the list that was current when it began.
                List<CloudDetails> cloudList = MyRecordFragment.this.cloudList;
                // Cloud entries with status "1" are skipped. An entry with no local row is saved
                // only when it has an audio or share URL; an existing row gets its cloud fields
                // overwritten.
                cloudLoadRunning = false;
                for (int i = 0; i < cloudList.size(); i++) {
                    if (!cloudList.get(i).status.equals("1")) {
                        TTSData generateData = TtsDataDao.getInstance(getActivity()).findById(cloudList.get(i).id);
                        if (generateData == null) {
                            if (StringUtil.isEmpty(cloudList.get(i).audiourl) && StringUtil.isEmpty(cloudList.get(i).shareurl)) {
                                continue;
                            }
                            //加载云端
                            TTSData tts = WorksNotifier.getInstance(getActivity()).convertDetails(cloudList.get(i));
                            TtsDataDao.getInstance(getActivity()).save(tts);
                        } else {
                            //更新本地记录
                            CloudDetails cloudDetails = cloudList.get(i);
                            generateData.title = cloudDetails.title;
                            generateData.desc = cloudDetails.description;
                            generateData.ossMp3Url = cloudDetails.audiourl;
                            generateData.shareUrl = cloudDetails.shareurl;
                            generateData.ossLrcUrl = cloudDetails.lrcurl;
                            // Empty numeric strings become 0 and other values go through
                            // Integer.parseInt, so a non-numeric value throws
                            // NumberFormatException; for example fee "" gives 0 and "15" gives 15.
                            // An empty icon URL is stored as null.
                            generateData.fee = StringUtil.isEmpty(cloudDetails.fee) ? 0 : Integer.parseInt(cloudDetails.fee);
                            generateData.iconurl = StringUtil.isEmpty(cloudDetails.iconurl) ? null : cloudDetails.iconurl;
                            generateData.ischeck = StringUtil.isEmpty(cloudDetails.ischeck) ? 0 : Integer.parseInt(cloudDetails.ischeck);
                            // A local status of 2 is kept whatever the cloud reports.
                            if (generateData.status != 2) {
                                generateData.status = StringUtil.isEmpty(cloudDetails.status) ? 0 : Integer.parseInt(cloudDetails.status);
                            }
                            generateData.checkstatus = StringUtil.isEmpty(cloudDetails.checkstatus) ? 0 : Integer.parseInt(cloudDetails.checkstatus);
                            TtsDataDao.getInstance(getActivity()).update(generateData);
                        }
                    }
                }
                // One reload message per pass, sent after the whole list has been written.
                uiHandler.sendEmptyMessage(7);
            }
        }
    };

    /**
     * RxBus delivers these on the main thread. "save_file" and "export" reload the user's records,
     * and "export" also restores the loop index saved in prefs; "stop_play" and "loop_status"
     * reset or restore the loop highlight.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        if (event.action.equals("save_file") || event.action.equals("export")) {
            dataList.clear();
            dataList.addAll(TtsDataDao.getInstance(getActivity()).queryByUserId(UserSession.getInstance().userId));
            if (event.action.equals("export")) {
                //重置loop
                loopIndex = (int) PrefsHelper.get(getActivity(), "loop_index", -1);
                recordAdapter.playingPosition = loopIndex;
            }
            refreshList("show");
        } else if (event.action.equals("stop_play")) {
            RxBus.get().post("music", new MusicEvent("pause_music_pcm"));
            loopIndex = -1;
            recordAdapter.playingPosition = -1;
            recordAdapter.notifyDataSetChanged();
        } else if (event.action.equals("loop_status")) {
            loopIndex = (int) PrefsHelper.get(getActivity(), "loop_index", -1);
            recordAdapter.playingPosition = loopIndex;
            recordAdapter.notifyDataSetChanged();
        } else if (event.action.equals("loadcloud")) {
            // A new list sets the flag and posts the task again; if a pass is already running, the
            // flag makes its loop take one more pass over the new list.
            cloudList = event.getList();
            cloudLoadRunning = true;
            loadHandler.post(cloudSyncTask);
        } else if (event.action.equals("login")) {
            reloadData();
        } else if (event.action.equals("updatacloud")) {
            // Resetting "cloud_time" to 0 before reloading affects what the next cloud load
            // fetches.
            PrefsHelper.put(getActivity(), "cloud_time", 0L);
            reloadData();
        } else if (event.action.equals("share_cloud")) {
            TTSData data = (TTSData) event.getData();
            // The mini program path gets the record's uploadId and authorid as query parameters,
            // with its title and icon URL as the share card.
            CommonUtils.shareMiniProgram(getActivity(), RemoteConfig.getInstance().getShareWxSmallPath() + "?workid=" + data.uploadId + "&authorid=" + data.authorid, data.title, data.iconurl);
        } else if (event.action.equals("updatacloud3")) {
            currentData = (TTSData) event.getData();
        }
    }

    @Subscribe(tags = {@Tag("music")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(MusicEvent event) {
        // Each finished play restarts currentData through playData while a play is pending, which
        // is what keeps a loop running. When CommonUtils.isFastClick(1000) reports true, a pause
        // event is posted before the restart.
        if (event.action.equals("play_finish")) {//播放完成
            if (playPending) {
                if (CommonUtils.isFastClick(1000)) {
                    RxBus.get().post("music", new MusicEvent("pause_music_pcm"));
                }
                playData(currentData);
            }
        }
    }
}
