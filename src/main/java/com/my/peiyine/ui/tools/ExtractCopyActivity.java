/*
 * Hosts a four-tab screen for extracting text: a ViewPager driven by a SlidingTabLayout. Its pages
 * come from an inner FragmentPagerAdapter that picks a fragment type for each tab index and labels
 * the tabs from the titles array. initView wires the header, back button, pager and tabs once, in
 * onCreate, after the layout is set.
 */
package com.my.peiyine.ui.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.ui.fragment.ExtractCopyImageFragment;
import com.my.peiyine.ui.fragment.OnlineExtractFragment;
import com.my.peiyine.ui.fragment.LocalExtractCopyFragment;
import com.my.peiyine.ui.fragment.ExtractCopyLocalFragment;

public class ExtractCopyActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * The array length fixes the page count, and its order must match the index checks in getItem;
     * adding a tab means changing both.
     */
    private String[] titles = new String[]{"短视频链接", "本地音视频", "Txt/Word", "拍照取字"};
    private ViewPager viewPager;

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("提取文案");
        applyImmersiveTop(findViewById(R.id.head));
        findViewById(R.id.back).setOnClickListener(this::goBack);
        viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.addOnPageChangeListener(this);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tl_1);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The tab strip reads its titles from the pager's adapter, so the adapter has to be set
        // before this call.
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // With four pages, a page is at most three steps from the current one. A limit of four
        // therefore keeps every fragment alive once created, so switching tabs never recreates
        // them.
        viewPager.setOffscreenPageLimit(titles.length);
    }

    SlidingTabLayout tabLayout;
    private MyPagerAdapter pagerAdapter;

    private void goBack(View view) {
        onBackPressed();
    }

    @Override

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_extract_copy);
        initView();
    }

    /**
     * None of the page events changes anything in this activity.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Index 2 falls through to the else branch; for example, position 2 yields
            // ExtractCopyLocalFragment.newInstance(2). Index 3 gets the image fragment, which
            // takes no position.
            if (position == 0) {
                fragment = OnlineExtractFragment.newInstance(position);
            } else if (position == 1) {
                fragment = LocalExtractCopyFragment.newInstance(position);
            } else if (position == 3) {
                fragment = new ExtractCopyImageFragment();
            } else {
                fragment = ExtractCopyLocalFragment.newInstance(position);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position stays inside titles because the pager only asks for indices below
            // getCount.
            return titles[position];
        }
    }
}
