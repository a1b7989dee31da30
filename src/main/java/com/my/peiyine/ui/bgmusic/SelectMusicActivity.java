/*
 * Hosts two pages, online music and local music, in a ViewPager driven by a segmented tab bar, and
 * passes the pick mode from the intent to both page fragments. Tab taps move the pager and pager
 * swipes move the tab, so the two stay in step in either direction. The screen ends either by
 * back, which reports result 1000, or by a "music" refresh event from RxBus, which reports
 * RESULT_OK.
 */
package com.my.peiyine.ui.bgmusic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.ui.fragment.LocalMusicFragment;
import com.my.peiyine.ui.fragment.OnlineMusicFragment;

/**
 * Background music picker: online music by category and the local music list. The choice is
 * stored in SettingsStore; a "music" event (music chosen or switched off) closes the screen with
 * RESULT_OK, back closes it with result 1000. Extra "type" is the pick mode (0: confirm in a
 * dialog, other: apply at once).
 */
public class SelectMusicActivity extends BaseActivity implements OnTabSelectListener, ViewPager.OnPageChangeListener {
    private SegmentTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Pick mode from the intent extra, 0 when absent. It is read before the pager adapter is set
     * because the fragments are created with it.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music);
        RxBus.get().register(this);
        type = getIntent().getIntExtra("type", 0);
        applyImmersiveTop(findViewById(R.id.title_layout));
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the online page and any other position is the local page. getCount
                // limits positions to 0 and 1.
                return position == 0 ? OnlineMusicFragment.newInstance(type) : LocalMusicFragment.newInstance(type);
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        tabLayout = findViewById(R.id.music_title);
        tabLayout.setTabData(getResources().getStringArray(R.array.music_title));
        tabLayout.setOnTabSelectListener(this);
        // Without this listener, swiping would change the page but leave the old tab highlighted.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        // Result 1000 lets the caller tell a back press apart from a completed choice, which
        // returns RESULT_OK.
        setResult(1000);
        finish();
    }

    @Override
    public void onTabSelect(int position) {
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onTabReselect(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        tabLayout.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        // Other refresh actions on the same tag are ignored here.
        if ("music".equals(event.action)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }
}
