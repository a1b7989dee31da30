/*
 * Lets the user pick a TTS voice ("anchor") from category tabs or a name search, preview emotion
 * samples, and save the choice into SettingsStore. initView loads the category types from
 * AnchorManager and calls setupLists. setupLists builds three parallel label arrays with one extra
 * trailing slot for a collections tab, then wires both adapters. If the types are not loaded yet,
 * typeHandler retries every second. Tab clicks refill the shared displayAnchors list through
 * filterAnchors, and a pick goes through chooseAnchor, which posts RxBus "refresh" events and
 * finishes. RxBus registration in onCreate and unregistration in onDestroy bracket onRefresh.
 */
package com.my.peiyine.ui.tts;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.base.ui.BottomDialog;
import com.my.peiyine.bl.bizinterface.model.AnchorCollectionBean;
import com.my.peiyine.bl.bizinterface.model.AnchorDetail;
import com.my.peiyine.bl.bizinterface.model.AnchorTypes;
import com.my.peiyine.business.db.AnchorCollectionDao;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.Anchor;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.common.config.EventTracker;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.ui.adapter.AnchorAdapter2;
import com.my.peiyine.ui.adapter.EmotionAdapter;
import com.my.peiyine.ui.adapter.LabelAdapter;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;

import lib.common.util.AppUtil;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

public class AnchorActivity extends BaseActivity {

    @BindView(R.id.input_et)
    EditText mInputEt;
    @BindView(R.id.m_label_gv)
    GridView mLabelGv;
    @BindView(R.id.list)
    ListView mAnchorLv;
    @BindView(R.id.m_texttomp3_ll)
    LinearLayout mTexttomp3Ll;
    @BindView(R.id.title_layout)
    LinearLayout titleLayout;

    AnchorAdapter2 anchorAdapter;
    LabelAdapter labelAdapter;
    /**
     * The adapter is handed this same list instance, and filterAnchors clears and refills it in
     * place, so a notifyDataSetChanged after filtering is enough to show new content.
     */
    List<Anchor> displayAnchors = new ArrayList<>();
    /**
     * Index into labels/labelValues of the current tab; it also picks the label name sent to
     * EventTracker in chooseAnchor.
     */
    int selectedLabel = 0;
    private AnchorTypes anchorTypes;
    /**
     * labels, labelValues and labelTags run in parallel, each sized to the type count plus one,
     * with the last slot reserved for the collections tab.
     */
    String[] labels;
    String[] labelValues;
    String[] labelTags;
    /**
     * Set by filterAnchors for any type other than "99"; applySearch later clears and refills this
     * same list with search results.
     */
    List<Anchor> showAnchors;
    String type;
    private AnchorManager anchorManager;
    public boolean hasCollections = false;

    /**
     * Message 1000 is the load retry: it re-reads the types and calls setupLists again, which
     * reschedules itself while they are still null, so polling continues once per second.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    Handler typeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1000) {
                anchorTypes = anchorManager.getAnchorTypes();
                setupLists();
            }
            return false;
        }
    });

    private void initView() {
        applyImmersiveTop(titleLayout);
        anchorManager = AnchorManager.instance();
        anchorTypes = anchorManager.getAnchorTypes();
        // Rejects the whole inserted chunk if any character is not a letter, digit, underscore or
        // hyphen. For example, pasting "ab c" inserts nothing because the space fails. Returning
        // null accepts the source unchanged. isLetterOrDigit also accepts non-Latin letters such
        // as Chinese characters.
        mInputEt.setFilters(new InputFilter[]{new InputFilter() {
            // 只允许字母、数字、下划线和连字符
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i)) &&
                            !Character.toString(source.charAt(i)).equals("_") &&
                            !Character.toString(source.charAt(i)).equals("-")) {
                        return "";
                    }
                }
                return null;
            }
        }});
        // Every edit re-runs applySearch, so results track the text without a submit button.
        mInputEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                applySearch();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // May run before the types arrive, in which case setupLists only schedules the retry.
        setupLists();
    }

    /**
     * index is stored as the emotion position, and the speed is reset to 50 on every pick. The
     * "anchor" refresh is always posted, while "anchor2" is posted only when the activity was
     * started with type "muilt".
     */
    private void chooseAnchor(int index, Anchor item, String anchorId) {
        AppUtil.hideKeyboard(this);
        SettingsStore.getInstance().setIsSVipVoicePerson(item.getDetail().getAnchor().getIssvip());
        SettingsStore.getInstance().setVoicePersonId(anchorId);
        SettingsStore.getInstance().setVoicePersonName(item.getDetail().getAnchor().getName());
        SettingsStore.getInstance().setVoiceSpeed(50);//默认值
        SettingsStore.getInstance().setVoiceLanguage(item.getDetail().getAnchor().getLg());
        SettingsStore.getInstance().setVoiceEmotionPosition(index);
        SettingsStore.getInstance().setIsSrt(item.getDetail().getAnchor().getIssrt());
        RxBus.get().post("refresh", new RefreshEvent<>("anchor"));
        if ("muilt".equals(type)) {
            RxBus.get().post("refresh", new RefreshEvent<>("anchor2"));

        }
        // Uses labels[selectedLabel], so the tracked category is the current tab even when the
        // pick came from a search result.
        EventTracker.post(labels[selectedLabel], item.getDetail().getAnchor().getId(), item.getDetail().getAnchor().getName());
        finish();
    }

    /**
     * Called by the dialog's play button: it stops the preview, stores the pending sample's style
     * and degree with the emotion flag on, then hands the pending position to chooseAnchor as the
     * emotion index.
     */
    private void onPlaySample(EmotionAdapter finalEmotionAdapter, Anchor anchor, BottomDialog dialog, View v1) {
        dialog.dismiss();
        finalEmotionAdapter.stopPlay(finalEmotionAdapter.getPendingPosition());
        SettingsStore.getInstance().setIsVoiceEmotion(true);
        SettingsStore.getInstance().setVoiceEmotion(finalEmotionAdapter.getItems().get(finalEmotionAdapter.getPendingPosition()).getStyle());
        SettingsStore.getInstance().setVoiceDegree(finalEmotionAdapter.getItems().get(finalEmotionAdapter.getPendingPosition()).getDegree());
        chooseAnchor(finalEmotionAdapter.getPendingPosition(), anchor, anchor.getDetail().getAnchor().getId());
    }


    /**
     * "99" swaps in the saved collections from the database. Otherwise anchors are kept by id
     * prefix using two flags. With both on, all are kept. With only the "isShowYZS" pref on,
     * "sbc_" ids are dropped. With only the remote flag on, "yzs_" ids are dropped. With both off,
     * both prefixes are dropped. For example, "sbc_01" is kept only when the remote flag is on.
     */
    private void filterAnchors(String type) {
        if ("99".equals(type)) {
            displayAnchors.clear();
            displayAnchors.addAll(AnchorManager.instance().getAnchorCollectionsFromDbList());
            return;
        }
        showAnchors = AnchorManager.instance().getShowAnchors(type);
        // Missing pref defaults to Boolean.FALSE before the cast.
        boolean isShowYzs = (Boolean) PrefsHelper.get(this, "isShowYZS", Boolean.FALSE);
        boolean isShowSbc = RemoteConfig.getInstance().isSBCEnable();
        if (isShowYzs) {
            if (isShowSbc) {
                displayAnchors.clear();
                displayAnchors.addAll(showAnchors);
            } else {
                displayAnchors.clear();
                for (int i = 0; i < showAnchors.size(); i++) {
                    if (!showAnchors.get(i).getDetail().getAnchor().getId().startsWith("sbc_")) {
                        displayAnchors.add(showAnchors.get(i));
                    }
                }
            }
        } else {
            displayAnchors.clear();
            for (int i = 0; i < showAnchors.size(); i++) {
                if (!showAnchors.get(i).getDetail().getAnchor().getId().startsWith("yzs_")) {
                    if (isShowSbc) {
                        displayAnchors.add(showAnchors.get(i));
                    } else {
                        if (!showAnchors.get(i).getDetail().getAnchor().getId().startsWith("sbc_")) {
                            displayAnchors.add(showAnchors.get(i));
                        }
                    }
                }
            }
        }
    }

    private void setupLists() {
        if (anchorTypes != null) {
            // hasCollections decides whether the trailing tab gets a real label.
            List<AnchorCollectionBean> allBeans = AnchorCollectionDao.getInstance().queryAll();
            if (allBeans != null && allBeans.size() > 0) {
                hasCollections = true;
            } else {
                hasCollections = false;
            }
            // One extra slot beyond the type count, filled by addCollectionLabel.
            labels = new String[anchorTypes.getItems().size() + 1];
            labelValues = new String[anchorTypes.getItems().size() + 1];
            labelTags = new String[anchorTypes.getItems().size() + 1];
            for (int i = 0; i < anchorTypes.getItems().size(); i++) {
                labels[i] = anchorTypes.getItems().get(i).getName();
                labelValues[i] = anchorTypes.getItems().get(i).getType();
                labelTags[i] = anchorTypes.getItems().get(i).getTag();

            }
            addCollectionLabel();
            labelAdapter = new LabelAdapter(this);
            labelAdapter.setLabels(labels);
            labelAdapter.setTags(labelTags);
            mLabelGv.setAdapter(labelAdapter);
            // The initial list comes from the first tab's type, and the adapter gets index 0 to
            // match.
            filterAnchors(labelValues[0]);
            anchorAdapter = new AnchorAdapter2(this);
            anchorAdapter.setAnchors(displayAnchors, 0);
            anchorAdapter.setSampleMode(labelValues[0]);
            // Type "9" opens the emotion dialog. If building it throws, for instance because the
            // sample list is null and the ArrayList copy fails, the anchor is chosen directly
            // instead.
            anchorAdapter.setCallback(new AnchorAdapter2.OnAnchorActionListener() {
                @Override
                public void onSelect(int index, int nanchorSelectedIdx, String typeAnchor) {
                    Anchor anchor = anchorAdapter.getAnchors().get(nanchorSelectedIdx);
                    String anchorId = anchor.getDetail().getAnchor().getId();
                    if ("9".equals(typeAnchor)) {
                        try {
                            showEmotionDialog(anchor);
                        } catch (Exception e) {
                            chooseAnchor(index, anchor, anchorId);
                        }
                    } else {
                        chooseAnchor(index, anchor, anchorId);
                    }
                }
            });
            // Called after a collect toggle; only the collections tab is refreshed, and the
            // arguments are not used.
            anchorAdapter.setSelectListener((index, nanchorSelectedIdx, anchorId) -> onCollectionChanged(index, nanchorSelectedIdx, anchorId));
            mAnchorLv.setAdapter(anchorAdapter);

        } else {
            // Types not loaded yet, so this retries in one second through typeHandler.
            typeHandler.sendEmptyMessageDelayed(1000, 1000);
        }
    }

    /**
     * Re-queries the DAO so the trailing tab reflects the current collection count.
     */
    private void onCollectionChanged(int index, int label, String anchorId) {
        List<AnchorCollectionBean> allBeans = AnchorCollectionDao.getInstance().queryAll();
        hasCollections = allBeans != null && allBeans.size() > 0;

        addCollectionLabel();
        labelAdapter.notifyDataSetChanged();
    }

    /**
     * Writes only the trailing slot at index getItems().size(). With no collections the slot gets
     * empty strings, so the grid still holds that entry with a blank label. The arrays are changed
     * in place, and callers follow with labelAdapter.notifyDataSetChanged.
     */
    private void addCollectionLabel() {
        if (hasCollections) {
            labels[anchorTypes.getItems().size()] = "收藏";
            labelValues[anchorTypes.getItems().size()] = "99";
            labelTags[anchorTypes.getItems().size()] = "";
        } else {
            labels[anchorTypes.getItems().size()] = "";
            labelValues[anchorTypes.getItems().size()] = "";
            labelTags[anchorTypes.getItems().size()] = "";

        }
    }

    /**
     * An empty keyword leaves results null, which brings back the tab grid and displayAnchors. Any
     * other keyword hides the grid and shows the matches, even when the returned list is empty. It
     * returns early while the adapter is not yet built, i.e. while types are still loading.
     */
    private void applySearch() {
        String keyword = mInputEt.getText().toString();
        List<Anchor> results = null;
        if (!StringUtil.isEmpty(keyword)) {
            results = AnchorManager.instance().searchByName(keyword);
        }
        if (anchorAdapter == null) {
            return;
        }
        anchorAdapter.setSampleMode("99");
        if (results == null) {
            mLabelGv.setVisibility(View.VISIBLE);
            anchorAdapter.setAnchors(displayAnchors, 0);
            anchorAdapter.notifyDataSetChanged();
        } else {
            mLabelGv.setVisibility(View.GONE);
            // Search results reuse the showAnchors list rather than displayAnchors, so the current
            // tab's list is left intact for when the search is cleared.
            showAnchors.clear();
            showAnchors.addAll(results);
            anchorAdapter.setAnchors(showAnchors, 0);
            anchorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 主播分类标签选择
     *
     * @param position 标签位置
     */
    @OnItemClick({R.id.m_label_gv})
    public void OnLabelItemClick(int position) {
        // Tapping the tab that is already selected does nothing.
        if (selectedLabel != position) {
            selectedLabel = position;
            labelAdapter.selectedPosition = position;
            labelAdapter.notifyDataSetChanged();
            // Switching tabs hides the other-app panel and shows the anchor list.
            mTexttomp3Ll.setVisibility(View.GONE);
            mAnchorLv.setVisibility(View.VISIBLE);
            filterAnchors(labelValues[selectedLabel]);
            anchorAdapter.setSampleMode(labelValues[selectedLabel]);
            anchorAdapter.setAnchors(displayAnchors, selectedLabel);
            anchorAdapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.detail, R.id.m_back_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            // If the package is installed, its splash activity is launched by explicit component.
            // Otherwise a VIEW intent opens a web page in the browser.
            case R.id.detail:
                // 跳转其他app
                boolean isInter = AppUtil.isAppInstalled(this, "com.my.texttomp3");
                if (isInter) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName comp = new ComponentName("com.my.texttomp3", "com.my.texttomp3.ui.main.SplashActivity");
                    intent.setComponent(comp);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://www.sample-app.example");
                    intent.setData(content_url);
                    startActivity(intent);
                }
                break;
            // Releases the player and resets the adapter's playing state before leaving, so no
            // preview keeps sounding.
            case R.id.m_back_iv:
                AudioPlayer.release();
                if (anchorAdapter != null) {
                    anchorAdapter.resetPlayingView();
                }
                finish();
                break;
        }
    }

    /**
     * Builds a bottom sheet (80 is Gravity.BOTTOM) with a 7-column emotion grid. It auto-plays
     * sample 0, which is also set as the pending choice. The compose button only dismisses and
     * stops playback, while the play button goes through onPlaySample.
     */
    @SuppressLint("DefaultLocale")
    public void showEmotionDialog(Anchor anchor) {
        // 有情绪情况下显示情绪样本
        EmotionAdapter emotionAdapter = new EmotionAdapter(this);
        BottomDialog.BottomDialogBuilder builder = new BottomDialog.BottomDialogBuilder<>(this);
        builder.setLayout(R.layout.dialog_anchor_emotion);
        builder.setGravity(80);
        builder.setAnimStyle(R.style.BottomAnimStyle);
        builder.setViewClickListener(R.id.m_compose_tv, (dialog, view) -> {
            dialog.dismiss();
            emotionAdapter.stopPlay(emotionAdapter.getPendingPosition());
        });
        builder.setViewClickListener(R.id.tts_play_btn, (dialog, view) -> {
            onPlaySample(emotionAdapter, anchor, dialog, view);
        });
        RecyclerView lv_emotion = builder.getContentView().findViewById(R.id.m_emotion_lv);
        ImageView imageView = builder.getContentView().findViewById(R.id.iv_head);
        ImageLoader.load(this, imageView, anchor);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 7);
        lv_emotion.setLayoutManager(gridLayoutManager);
        List<AnchorDetail.SampleBean> items = emotionAdapter.getItems();
        // The adapter is freshly created, so the samples are copied in here. A null sample list
        // makes the copy throw, which onSelect catches.
        if (items == null || items.isEmpty()) {
            items = new ArrayList<>(anchor.getDetail().getSample());
            emotionAdapter.addItems(items);
        }
        // The title shows the anchor name followed by the emotion count, e.g. a name with 5
        // samples gets "(5种情绪)".
        builder.setText(R.id.tv_title, String.format("%s(%d种情绪)", anchor.getDetail().getAnchor().getName(), items.size()));
        emotionAdapter.setItems(items);
        emotionAdapter.setPendingPosition(0);
        emotionAdapter.playAt(0);
        emotionAdapter.setSelection(0, -1);

        // 切换情绪adapter
        lv_emotion.setAdapter(emotionAdapter);
        builder.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor);
        ButterKnife.bind(this);
        // A missing "type" extra becomes "", so the equals checks in chooseAnchor never meet null.
        type = getIntent().getStringExtra("type");
        if (StringUtil.isEmpty(type)) {
            type = "";
        }
        // Registered before initView so collection events are not missed once lists exist.
        RxBus.get().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.release();
        if (anchorAdapter != null) {
            anchorAdapter.resetPlayingView();
        }
        // Drops a pending retry so it cannot run setupLists on a destroyed activity.
        typeHandler.removeMessages(1000);
        RxBus.get().unregister(this);
    }

    /**
     * "anchor_finish" closes the screen. "identify_collect" refreshes the collections tab once the
     * lists exist. Other actions, including the "anchor" ones this class posts itself, match no
     * case.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        switch (event.action) {
            case "anchor_finish":
                finish();
                break;
            case "identify_collect":
                if (labelAdapter == null) {
                    break;
                }
                List<AnchorCollectionBean> allBeans = AnchorCollectionDao.getInstance().queryAll();
                hasCollections = allBeans != null && allBeans.size() > 0;
                addCollectionLabel();
                labelAdapter.notifyDataSetChanged();
                break;
        }
    }

}
