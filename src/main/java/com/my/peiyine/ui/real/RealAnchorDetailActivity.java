/*
 * Shows the cached anchor list from RealAnchorManager in a ViewPager, with the selected anchor's
 * description, price and samples below. position tracks the current page: it starts from the id in
 * the "id" extra, and each page change releases any playing sample and refills the text and
 * samples through refreshAnchor. Samples play through the static AudioPlayer with this activity as
 * its prepared and completion listener. The make button and the sample adapter's onFailure both
 * build a RealInfo for the current anchor, open MakeActivity and finish; onFailure also fills in
 * the sample name and url.
 */
package com.my.peiyine.ui.real;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.AnchorDetails;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.bl.tts.RealAnchorManager;
import com.my.peiyine.callback.listener.StatusListener;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.DepthPageTransformer;
import com.my.peiyine.ui.adapter.RealViewPagerAdapter;
import com.my.peiyine.ui.adapter.SampleListAdapter;
import com.my.utils.strings.StringUtil;
import com.my.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选主播
 */
public class RealAnchorDetailActivity extends BaseActivity implements
        View.OnClickListener, RealViewPagerAdapter.OnLoadListener,
        ViewPager.OnPageChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    ViewPager viewPager;
    TextView titleTv;
    ImageView backBtn;
    Button makeBtn;
    TextView introTv;
    TextView priceTv;
    ListViewForScrollView sampleList;

    RealViewPagerAdapter pagerAdapter;
    List<AnchorDetails.AnchorsBean> anchors;

    /**
     * Index into anchors for the page on screen; every lookup of the current anchor uses it.
     */
    int position;
    String anchorId;

    SampleListAdapter sampleAdapter;
    List<AnchorDetails.AnchorsBean.SampleBean> samples = new ArrayList<>();

    @Override
    public void onDataReady() {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // position must be updated before refreshAnchor, which reads it.
        position = i;
        // Releasing first stops a sample of the previous anchor from playing over the new page.
        AudioPlayer.release();
        refreshAnchor();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void refreshAnchor() {
        introTv.setText(anchors.get(position).getAnchor().getDesc());
        samples = RealAnchorManager.instance().getAnchors().getAnchors().get(position).getSample();
        sampleAdapter.setData(samples);
        // The selection is reset whenever the samples are swapped, since an index from the
        // previous anchor's list would point at a different sample.
        sampleAdapter.setSelectedPosition(-1);
        sampleAdapter.notifyDataSetChanged();
        String price = RealAnchorManager.instance().getAnchors().getAnchors().get(position).getAnchor().getPrice();
        priceTv.setText(CommonUtils.formatPriceText(price));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_real_anchor_detail);
        anchorId = getIntent().getStringExtra("id");

        backBtn = findViewById(R.id.back);
        titleTv = findViewById(R.id.title);
        viewPager = findViewById(R.id.viewpager);
        introTv = findViewById(R.id.m_intro_tv);
        priceTv = findViewById(R.id.m_anchor_price_tv);
        sampleList = findViewById(R.id.m_sample_lv);
        makeBtn = findViewById(R.id.m_make_btn);

        titleTv.setText("主播详情");
        applyImmersiveTop(findViewById(R.id.head));

        backBtn.setOnClickListener(this);
        makeBtn.setOnClickListener(this);

        anchors = RealAnchorManager.instance().getAnchors().getAnchors();

        // Maps the id from the extra to the index of that anchor in the cached list.
        position = RealAnchorManager.instance().getPositionById(anchorId);
        pagerAdapter = new RealViewPagerAdapter(this, this);
        pagerAdapter.setItems(anchors);
        // Up to four pages on each side of the current one stay built, so short swipes do not
        // rebuild pages.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(false, new DepthPageTransformer());
        // The initial page is set before the listener is added, so this jump does not trigger
        // onPageSelected; refreshAnchor is called explicitly at the end of onCreate instead.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(this);
        sampleAdapter = new SampleListAdapter(this);
        sampleAdapter.setStatusListener(new StatusListener() {

            @Override
            public void onResult(String url, boolean isPlay) {
                // A play request with an empty url is ignored; a stop request releases the player
                // whatever the url.
                if (isPlay) {
                    if (!StringUtil.isEmpty(url)) {
                        playSample(url);
                    }
                } else {
                    AudioPlayer.release();
                }
            }

            // The parameter position is the sample index, which shadows the field; the anchor is
            // chosen by the activity's page position.
            @Override
            public void onFailure(int position) {
                Intent makeIntent = new Intent(RealAnchorDetailActivity.this, MakeActivity.class);
                AnchorDetails.AnchorsBean anchorsBean = RealAnchorManager.instance().getAnchors().getAnchors().get(RealAnchorDetailActivity.this.position);
                RealInfo realInfo = new RealInfo();
                realInfo.anchorid = anchorsBean.getAnchor().getId();
                realInfo.anchorname = anchorsBean.getAnchor().getName();
                realInfo.anchorprice = anchorsBean.getAnchor().getPrice();
                realInfo.anchorPic = anchorsBean.getAnchor().getIcon();
                realInfo.samplename = anchorsBean.getSample().get(position).getName();
                realInfo.sampleurl = anchorsBean.getSample().get(position).getUrl();
                makeIntent.putExtra("realInfo", realInfo);
                startActivity(makeIntent);
                finish();
            }
        });

        sampleList.setAdapter(sampleAdapter);

        // First fill of the description, price and samples for the starting page.
        refreshAnchor();
    }

    private void playSample(String url) {
        // The activity receives prepare and completion events; no error listener is registered.
        AudioPlayer.playWithoutErrorListener(url, this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.release();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.m_make_btn:
                // Playback is stopped before the screen is left for MakeActivity.
                AudioPlayer.release();
                Intent makeIntent = new Intent(RealAnchorDetailActivity.this, MakeActivity.class);
                AnchorDetails.AnchorsBean.AnchorBean anchorBean = RealAnchorManager.instance().getAnchors().getAnchors().get(position).getAnchor();
                RealInfo realInfo = new RealInfo();
                realInfo.anchorid = anchorBean.getId();
                realInfo.anchorname = anchorBean.getName();
                realInfo.anchorprice = anchorBean.getPrice();
                realInfo.anchorPic = anchorBean.getIcon();
                makeIntent.putExtra("realInfo", realInfo);
                startActivity(makeIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback begins only once the player reports it is prepared.
        AudioPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Releasing on completion frees the player, so the next sample starts from a fresh one.
        AudioPlayer.release();
    }
}
