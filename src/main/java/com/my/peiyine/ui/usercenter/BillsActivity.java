/*
 * Shows billing history as two swipeable tabs. A ViewPager takes its pages from a fragment
 * adapter, and a SlidingTabLayout is attached afterwards to draw the titles and keep the selected
 * tab and page in step. The title array and the adapter's page order are matched by index, so
 * changing one means changing the other.
 */
package com.my.peiyine.ui.usercenter;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.ui.fragment.BillHistoryFragment;
import com.my.peiyine.ui.fragment.BillListFragment;

/**
 * 我的账单：两页，充值记录（BillListFragment）和字符包记录（BillHistoryFragment）。
 */
public class BillsActivity extends BaseActivity {
    /**
     * Index 0 labels the BillListFragment page and index 1 the BillHistoryFragment page. The array
     * length must equal getCount(), or tabs and pages fall out of step.
     */
    private final String[] tabTitles = {"充值记录", "字符包记录"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills);
        applyImmersiveTop(findViewById(R.id.title_layout));
        ((TextView) findViewById(R.id.m_title_tv)).setText("我的账单");
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        ViewPager viewPager = findViewById(R.id.vp);
        // The adapter must be set before the tab layout is attached below, because the tab layout
        // reads its pages from the pager.
        viewPager.setAdapter(new BillsPagerAdapter(getSupportFragmentManager()));
        ((SlidingTabLayout) findViewById(R.id.stl_)).setViewPager(viewPager, tabTitles);
    }

    private static class BillsPagerAdapter extends FragmentPagerAdapter {
        BillsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every position other than 0 yields the history fragment, so this relies on
            // getCount() limiting positions to 0 and 1.
            return position == 0 ? new BillListFragment() : new BillHistoryFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
