/*
 * Backs a ViewPager with a list of fragments supplied by the caller; page count and page order
 * follow that list.
 */
package com.my.peiyine.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over the given fragment list, in list order; the list is kept, not copied.
 */
public class PagerAdapter extends FragmentPagerAdapter {
    /**
     * Read on every getCount and getItem, so the list must hold one fragment per page for as long
     * as the pager uses it.
     */
    List<Fragment> fragments;

    public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
