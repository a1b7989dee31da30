/*
 * Shows voice identification results passed as JSON in the infoData extra. Matched anchors with
 * their scores fill one list, and three randomly chosen anchors fill a second, recommendation
 * list. Both lists use AnchorAdapter3, and each adapter's play-state listener clears the other
 * adapter's playing position and redraws it. Item changes in either list post a refresh event on
 * RxBus; the activity registers with RxBus in onCreate and unregisters in onDestroy. Leaving
 * through either back path releases AudioPlayer.
 */
package com.my.peiyine.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.IdentifyInfoData;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.Anchor;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.ui.adapter.AnchorAdapter3;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShowIdentifyResultActivity extends BaseActivity {

    private TextView successTextView;
    AnchorAdapter3 successAdapter;
    private ListView successListView;
    /**
     * successAnchors and successScores are appended together, so index i of one always matches
     * index i of the other.
     */
    List<Anchor> successAnchors = new ArrayList<>();
    List<String> successScores  = new ArrayList<>();
    List<Anchor> showAnchors    = new ArrayList<>();

    private ListView recommendListView;
    AnchorAdapter3 recommendAdapter;
    List<Anchor> recommendAnchors = new ArrayList<>();

    private String infoDataJson;
    private IdentifyInfoData identifyInfo;

    private void initView() {
        applyImmersiveTop(findViewById(R.id.head));

        ((TextView) findViewById(R.id.title)).setText("主播识别");
        findViewById(R.id.back).setOnClickListener(
                view -> onBackClick(view)
        );

        successListView = findViewById(R.id.recycler_view_success);
        recommendListView = findViewById(R.id.recycler_view_recommend);
        successTextView = findViewById(R.id.m_success_tv);

        infoDataJson = getIntent().getStringExtra("infoData");

        Gson gson = new Gson();
        // identifyInfo is rebuilt from the extra on every creation; its data.verifyTops holds the
        // speaker ids and scores read below.
        identifyInfo = gson.fromJson(infoDataJson, IdentifyInfoData.class);

        // A top whose speakerId has no anchor in AnchorManager is skipped along with its score, so
        // the two lists stay equal in length. For example, tops A, B, C with B unknown give
        // anchors [A, C] and scores [A's, C's].
        if (identifyInfo.data.verifyTops != null && identifyInfo.data.verifyTops.size() > 0) {
            for (int i = 0; i < identifyInfo.data.verifyTops.size(); i++) {
                Anchor tmpAnchor = AnchorManager.instance().getAnchorByName(identifyInfo.data.verifyTops.get(i).speakerId);
                String score = identifyInfo.data.verifyTops.get(i).score;
                if (tmpAnchor != null) {
                    successAnchors.add(tmpAnchor);
                    successScores.add(score);
                }
            }
        }

        // With no matched anchors, the heading and list are hidden and a toast is shown instead.
        // The empty adapter is still attached below.
        if (successAnchors.size() > 0) {
            successTextView.setVisibility(View.VISIBLE);
            successListView.setVisibility(View.VISIBLE);
        } else {
            toast("未识别到相关主播");

            successTextView.setVisibility(View.GONE);
            successListView.setVisibility(View.GONE);
        }

        successAdapter = new AnchorAdapter3(this);
        successAdapter.setData(successAnchors, successScores, -1);
        successAdapter.setShowMatchRate(true);
        successAdapter.setPlayStateListener(
                new AnchorAdapter3.PlayStateListener() {
                    @Override
                    public void onStateChanged() {
                        if (recommendAdapter != null) {
                            // Setting -1 and redrawing makes the recommendation list show no item
                            // as playing once the success list changes play state; the listener at
                            // 375 mirrors this.
                            recommendAdapter.playingPosition = -1;
                            recommendAdapter.notifyDataSetChanged();
                        }
                    }
                }
        );
        successAdapter.setItemChangeListener(
                new AnchorAdapter3.ItemChangeListener() {
                    @Override
                    public void onDataChanged() {
                        //主播列表改变通知刷新其他补充
                        RxBus.get().post("refresh", new RefreshEvent<String>("identify_collect"));
                    }
                }
        );
        successListView.setAdapter(successAdapter);


        showAnchors = AnchorManager.instance().getShowAnchors("12");
        // Each pass picks a random index and removes that anchor from showAnchors, so the three
        // picks are distinct. This requires showAnchors to hold at least three entries, because
        // nextInt needs a positive bound on every pass.
        for (int i = 0; i < 3; i++ ) {
            int position = new Random().nextInt(showAnchors.size());
            recommendAnchors.add(showAnchors.get(position));
            showAnchors.remove(position);
        }

        recommendAdapter = new AnchorAdapter3(this);
        // No scores are given for recommendations, which matches turning the match-rate display
        // off on the next line.
        recommendAdapter.setData(recommendAnchors, null, -1);
        recommendAdapter.setShowMatchRate(false);
        recommendAdapter.setPlayStateListener(
                new AnchorAdapter3.PlayStateListener() {
                    @Override
                    public void onStateChanged() {
                        if (successAdapter != null) {
                            successAdapter.playingPosition = -1;
                            successAdapter.notifyDataSetChanged();
                        }
                    }
                }
        );
        recommendAdapter.setItemChangeListener(
                new AnchorAdapter3.ItemChangeListener() {
                    @Override
                    public void onDataChanged() {
                        //主播列表改变通知刷新其他补充
                        RxBus.get().post("refresh", new RefreshEvent<String>("identify_collect"));
                    }
                }
        );
        recommendListView.setAdapter(recommendAdapter);

    }

    private void onBackClick(View view) {
        // The shared AudioPlayer is released before leaving, so playback started from either list
        // stops with the screen.
        AudioPlayer.release();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        AudioPlayer.release();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_identify_result);

        // Registered before initView builds the adapters, whose item-change listeners post refresh
        // events on the same bus.
        RxBus.get().register(this);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in onCreate.
        RxBus.get().unregister(this);
    }
}
