/*
 * Shows a titled screen with a back button above a pager whose tab labels come from titles. The
 * inner adapter builds ShortVideoFragment for page 0 and AnchorIdentifyVideoFragment for every
 * other index. Its page count and tab labels both read titles, so titles alone fixes how many
 * pages exist. onCreate inflates the layout before initView looks up any view.
 */
package com.my.peiyine.ui.main;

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
import com.my.peiyine.ui.fragment.AnchorIdentifyVideoFragment;
import com.my.peiyine.ui.fragment.ShortVideoFragment;

public class AnchorIdentifyActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    SlidingTabLayout tabLayout;

    private ViewPager viewPager;

    private MyPagerAdapter pagerAdapter;

    /**
     * Tab labels in page order; the length also sets the page count and the offscreen limit.
     */
    private String[] titles = new String[]{"短视频提取", "音视频提取"};

    private void initView(){
        applyImmersiveTop(findViewById(R.id.head));
        ((TextView)findViewById(R.id.title)).setText("主播识别");
        findViewById(R.id.back).setOnClickListener(this::onBackClicked);

        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        tabLayout = findViewById(R.id.viewPager_tl);

        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // Attached after setAdapter because the tab strip builds its tabs from the adapter that
        // the pager already holds.
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // A limit equal to the page count keeps both pages created while the user switches tabs,
        // rather than destroying the page that is out of view.
        viewPager.setOffscreenPageLimit(titles.length);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_identify);
        initView();
    }

    /**
     * These callbacks are registered on the pager in initView, but none of the three takes any
     * action.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * 适配器
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Index 0 maps to the short-video fragment, and every other index falls to the default
            // branch. A third title would therefore also get an AnchorIdentifyVideoFragment.
            switch (position) {
                case 0:
                    return ShortVideoFragment.newInstance();
                default:
                    return AnchorIdentifyVideoFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }
}
