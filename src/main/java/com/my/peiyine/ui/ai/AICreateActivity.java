/*
 * Screen that hosts two AI writing pages, a create page and an original page, in a ViewPager with
 * two tab labels above it. The starting tab comes from the "index" intent extra. Tabs change
 * through label clicks, swipes or "refresh" bus events, and all three paths go through selectTab,
 * which keeps the pager and label styling in step. On creation the screen fetches the AI quota and
 * stores it in SettingsStore. It stays registered on RxBus from initView until onDestroy.
 */
package com.my.peiyine.ui.ai;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.bizinterface.model.Data;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.ui.adapter.PagerAdapter;

import java.util.ArrayList;

public class AICreateActivity extends BaseActivity {

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_create_tv)
    TextView mCreateTv;
    @BindView(R.id.m_original_tv)
    TextView mOriginalTv;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    /**
     * Page order matters: position 0 is CreateFragment and position 1 is OriginalFragment,
     * matching the tab indices used everywhere else.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    int tabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_create);
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        applyImmersiveTop(mRootLl);
        // Registration is paired with the unregister in onDestroy. Without that unregister, the
        // bus would keep delivering events to a destroyed activity.
        RxBus.get().register(this);
        tabIndex = getIntent().getIntExtra("index", 0);
        fragments.add(new CreateFragment());
        fragments.add(new OriginalFragment());
        loadQuota();
        PagerAdapter mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mPagerAdapter);
        // The initial tab is applied before the page-change listener is attached, so the listener
        // only handles later page changes.
        selectTab(tabIndex);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }





    // Fetches the AI usage limits and counts and stores them in the local settings.
    private void loadQuota() {
        ApiClient.request(this, "1166", "", new StatusCallback() {
            @Override
            public void onSuccess(String result) {
                // The whole response is parsed into Data, and six values are read from its ai
                // section: limit and used count for AI writing, senior and original. A success
                // with no ai section would fail here.
                Data data = new Gson().fromJson(result, Data.class);
                SettingsStore.getInstance().setAIWriteLimit(data.ai.ailimit);
                SettingsStore.getInstance().setAIWriteNum(data.ai.ainum);
                SettingsStore.getInstance().setSeniorLimit(data.ai.seniorlimit);
                SettingsStore.getInstance().setSeniorNum(data.ai.seniornum);
                SettingsStore.getInstance().setOriginalLimit(data.ai.originallimit);
                SettingsStore.getInstance().setOriginalNum(data.ai.originalnum);
            }

            @Override
            public void onFailed(String error) {
            }

            @Override
            public void onFailed(String erCode, String erMessage) {
                ReportUtils.notifyFailed(this, erCode, erMessage);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Subscribe(tags = {@Tag("refresh")}
            , thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        if (event.action.equals("ai_create"))
            selectTab(0);
        else if (event.action.equals("ai_wyc"))
            selectTab(1);
        else if (event.action.equals("ai_sync"))
            loadQuota();
    }

    @OnClick({R.id.m_back_iv, R.id.m_create_tv, R.id.m_original_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_create_tv:
                selectTab(0);
                break;
            case R.id.m_original_tv:
                selectTab(1);
                break;
        }
    }

    /**
     * Moves the pager and highlights the matching label with the orange background and white text.
     * The other label loses its background and uses the title color. An index other than 0 or 1
     * leaves both labels unhighlighted.
     */
    public void selectTab(int index) {
        mViewPager.setCurrentItem(index);
        mCreateTv.setBackgroundResource(index == 0 ? R.drawable.rect_orange_18 : 0);
        mCreateTv.setTextColor(getResources().getColor(index == 0 ? R.color.white : R.color.title_txt));
        mOriginalTv.setBackgroundResource(index == 1 ? R.drawable.rect_orange_18 : 0);
        mOriginalTv.setTextColor(getResources().getColor(index == 1 ? R.color.white : R.color.title_txt));
    }

}
