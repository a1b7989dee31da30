/*
 * Shows a one-tab pager that lists the account-history entries whose level is "一级代理", taken from
 * the account-detail response. onCreate inflates the layout and calls initView. initView wires the
 * buttons and builds a single-page adapter over the fragments list, then starts the first load
 * with loadHistory(0). loadHistory parses the "history" JSON array with Gson, filters it into the
 * shared historyList and hands that list to the fragment at index 0. The refresh button calls
 * loadHistory(1), which differs only in showing a success toast.
 */
package com.my.peiyine.ui.usercenter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.AccountService;
import com.my.peiyine.bl.bizinterface.model.Bills;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.ui.fragment.InvitedFragment;
import com.my.utils.strings.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitedActivity extends BaseActivity {

    /**
     * Tab titles passed to the tab layout; their single entry matches the one page that getCount
     * reports.
     */
    private final String[] titles = {"下级用户"};

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerAdapter adapter;
    private List<Bills.HistoryBean> historyList = new ArrayList<>();
    /**
     * Pages backing the adapter; index 0 is the only entry and the only target of setHistory in
     * loadHistory.
     */
    private List<InvitedFragment> fragments = new ArrayList<>();

    private void initView() {
        tabLayout = findViewById(R.id.stl_);
        viewPager = findViewById(R.id.vp);
        viewPager = findViewById(R.id.vp);

        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        findViewById(R.id.refresh_tv).setOnClickListener(this::onRefreshClick);
        applyImmersiveTop(findViewById(R.id.title_rl));

        if (!fragments.isEmpty()) {
            fragments.clear();
        }
        // Reuse the page that the fragment manager restored for this pager, if any.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":0");
        // After recreation, FragmentPagerAdapter returns the fragment it finds under this tag
        // instead of calling getItem. Keeping that instance means setHistory reaches the fragment
        // that is actually displayed; otherwise a fresh InvitedFragment is used.
        fragments.add(restored instanceof InvitedFragment ? (InvitedFragment) restored : new InvitedFragment());
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                // Fixed at 1, so getItem is only ever asked for position 0.
                return 1;
            }
        };
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager, titles);

        loadHistory(0);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * msg is 0 for the silent initial load and 1 for a manual refresh, which adds a success toast.
     */
    private void loadHistory(final int msg) {
        AccountService accountService = new AccountService(InvitedActivity.this);
        accountService.getAccountDetail(new AccountService.ResultCallback() {
            @Override
            public void onFailed(String error) {
                toast(error);
            }

            @Override
            public void onSuccess(String data) {
                List<Bills.HistoryBean> list = null;
                try {
                    JSONObject map = new JSONObject(data);
                    // getString throws JSONException when the key is missing; the catch below
                    // leaves list null, so nothing on screen changes.
                    String history = map.getString("history");
                    if (!StringUtil.isEmpty(history)) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Bills.HistoryBean>>() {
                        }.getType();
                        list = gson.fromJson(history, type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A null or empty result returns early, so the fragment keeps its previous data
                // and a refresh gives no toast.
                if (null == list || list.isEmpty()) {
                    return;
                }
                int length = list.size();
                // Clearing before filtering stops repeated refreshes from duplicating rows; the
                // same list instance goes to the fragment each time.
                historyList.clear();
                // Keep only first-level agents
                for (int i = 0; i < length; i++) {
                    Bills.HistoryBean bean = list.get(i);
                    if ("一级代理".equals(bean.getLvl())) {
                        historyList.add(bean);
                    }
                }
                fragments.get(0).setHistory(historyList);
                if (msg == 1) {
                    toast("刷新成功");
                }
            }
        });
    }

    private void onRefreshClick(View view) {
        // A load starts only when isFastClick(3000) reports false; otherwise a warning toast is
        // shown and nothing is fetched.
        if (!CommonUtils.isFastClick(3000)) {
            loadHistory(1);
        } else {
            toast("请不要快速点击");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited);
        initView();
    }

}
