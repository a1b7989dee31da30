/*
 * Hosts two pages, MyRecordFragment and WorksFragment, in a ViewPager driven by a
 * NavigationTabStrip titled from titles. The fragment registers with RxBus in onCreateView and
 * unregisters in onDestroy; while registered, "refresh" events whose action is "work_index" switch
 * the visible page. Selecting the second page itself posts a "refresh" event with "is_real_login".
 * ButterKnife.bind must run before setupViewPager, because it fills the two view fields that
 * method uses.
 */
package com.my.peiyine.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hwangjr.rxbus.thread.EventThread;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.ui.adapter.PagerAdapter;
import com.my.widget.NavigationTabStrip;

import java.util.ArrayList;
import java.util.List;

public class WorkFragment extends BaseFragment {
    @BindView(R.id.nts_top)
    NavigationTabStrip mTabLayout;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    /**
     * Page order must match titles: position 0 is the first title, position 1 the second.
     */
    List<Fragment> fragments = new ArrayList<>();
    String[] titles = {"作品", "作品集"};

    private void setupViewPager() {
        // The add order fixes the positions that onPageSelected and the work_index event refer to.
        fragments.add(new MyRecordFragment());
        fragments.add(new WorksFragment());
        mViewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), fragments));
        mViewPager.setCurrentItem(0);
        // A limit of 2 keeps both pages alive while either is shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 切到作品集刷新数据
                if (position == 1) {
                    RxBus.get().post("refresh", new RefreshEvent<>("is_real_login"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTabLayout.setTitles(titles);
        mTabLayout.setTypeface(Typeface.SANS_SERIF);
        // The strip is attached after the adapter is set and starts on tab 0.
        mTabLayout.setViewPager(mViewPager, 0);
        mTabLayout.setStripType(NavigationTabStrip.StripType.POINT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work, null);
        ButterKnife.bind(this, view);
        RxBus.get().register(this);
        setupImmersionBar(mTabLayout, true);
        setupViewPager();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent refreshEvent) {
        // Only work_index actions move the pager; other refresh actions, including the one this
        // fragment posts, are ignored here. An index of 1 selects WorksFragment.
        if (refreshEvent.action.equals("work_index")) {
            int position = refreshEvent.index;
            mViewPager.setCurrentItem(position);
        }
    }
}
