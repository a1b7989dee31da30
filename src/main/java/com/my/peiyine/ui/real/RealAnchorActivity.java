/*
 * Shows anchor categories as tabs over a ViewPager, with one RealSampleFragment per category, each
 * built from the category name. onCreate binds views with ButterKnife, reads the starting tab from
 * the "index" extra (default 0) and calls initView. initView takes the categories from the
 * RealAnchorManager cache, or, when that is null, fetches raw JSON and parses it with Gson. Both
 * paths end by sending message 1000 to the handler, which builds titles, fragments and the
 * adapter, then selects the starting tab.
 */
package com.my.peiyine.ui.real;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.RawRequestApi;
import com.my.peiyine.bl.bizinterface.model.AnchorTypes;
import com.my.peiyine.bl.tts.RealAnchorManager;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.ui.adapter.PagerAdapter;
import com.my.peiyine.ui.fragment.RealSampleFragment;

import java.util.ArrayList;
import java.util.List;

public class RealAnchorActivity extends BaseActivity {
    List<AnchorTypes.ItemsBean> anchorTypeItems = new ArrayList<>();
    /**
     * Tab index opened first, taken from the "index" extra and applied to both the tab strip and
     * the pager.
     */
    int selectedIndex;
    List<Fragment> fragments = new ArrayList<>();
    String[] tabTitles;

    @BindView(R.id.m_back_iv)
    ImageView mBackIv;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.title_layout)
    RelativeLayout mRootLl;
    @BindView(R.id.m_slide_tab)
    SlidingTabLayout mTabLayout;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    /**
     * The handler is tied to the looper of the thread that creates the activity, the main thread,
     * so the UI is built there whichever thread runs the network callback.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only message 1000 is handled; titles and fragments are filled in the same loop, so
            // index i of each refers to the same category, e.g. three categories give three titles
            // and three pages.
            if (message.what == 1000) {
                tabTitles = new String[anchorTypeItems.size()];
                for (int i = 0; i < anchorTypeItems.size(); i++) {
                    tabTitles[i] =  anchorTypeItems.get(i).getName();
                    fragments.add(RealSampleFragment.newInstance(anchorTypeItems.get(i).getName()));
                }
                mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragments));
                mTabLayout.setViewPager(mViewPager, tabTitles);
                // Tab and pager are both set to selectedIndex so the strip and the visible page
                // start in agreement.
                mTabLayout.setCurrentTab(selectedIndex);
                mViewPager.setCurrentItem(selectedIndex);
            }
            // Returning false lets the Handler's own handleMessage run too, and that default does
            // nothing.
            return false;
        }
    });

    private void initView() {
        applyImmersiveTop(findViewById(R.id.title_layout));
        mTitleTv.setText("配音分类");

        AnchorTypes anchorTypeItem = RealAnchorManager.instance().getAnchorTypes();

        if(anchorTypeItem == null) {
            loadAnchorTypes();
        } else {
            // The cached branch points anchorTypeItems at the list getItems returns, while the
            // network branch appends into the initial empty list.
            anchorTypeItems = anchorTypeItem.getItems();
            handler.sendEmptyMessage(1000);
        }
    }

    private void loadAnchorTypes() {
        new RawRequestApi(this).fetchRaw(new StatusCallback() {
            @Override
            public void onSuccess(String jsonData) {
                AnchorTypes data = new Gson().fromJson(jsonData, AnchorTypes.class);
                anchorTypeItems.addAll(data.getItems());
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFailed(String msg, String code) {
                // Here this is the anonymous StatusCallback, and that is what notifyFailed
                // receives; the one-argument failure callback does nothing.
                ReportUtils.notifyFailed(this, msg, code);
            }
        });
    }

    @OnClick({R.id.m_back_iv})
    public void onClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_anchor);
        ButterKnife.bind(this);
        selectedIndex = getIntent().getIntExtra("index", 0);
        initView();
    }
}
