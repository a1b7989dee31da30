/*
 * Loads the video sample categories through SamplesManager, then builds one VideoSamplesFragment2
 * page per category in a ViewPager and a matching tab list in a RecyclerView. The load callback
 * stores the result and posts message 0 or 1 to the handler, which hides the loading layout and
 * either builds the pages or shows the fail tip; message 2 starts a new load. Tab clicks move the
 * pager and mark the tab selected, and page changes call onReleaseResources on the page being
 * left. loadSamples touches rootView, so it can only run after onCreateView has inflated the
 * layout.
 */
package com.my.peiyine.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;
import com.my.peiyine.bl.bizinterface.model.VideoSamplesType;
import com.my.peiyine.bl.tts.SamplesManager;
import com.my.peiyine.ui.adapter.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class VideoSamplesFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    /**
     * Index of the last selected page; onPageSelected releases the page at this index before
     * overwriting it, and refreshCurrentFragment reads it too.
     */
    private int currentPage = 0;
    /**
     * One page per category, rebuilt on each successful load; MyPagerAdapter reads this list
     * directly, so its count follows it.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private MyPagerAdapter pagerAdapter;
    private RecyclerView recyclerView;
    /**
     * Category list from the last successful load, read by getPageTitle.
     */
    List<VideoSamplesType.ItemsBean> items;
    List<String> titles; // 存放标题名称
    private BackgroundExecutor tabAdapter;
    private TextView failTip;
    View rootView;
    VideoSamplesType samplesType;
    MediaPlayer mediaPlayer;
    /**
     * What 0, 1 and 2 mean is listed above; sending messages from the load callback moves the view
     * work onto the looper of the thread that created this fragment.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    failTip.setVisibility(View.GONE);
                    // Clearing both lists first keeps them aligned with the categories: page i and
                    // title i both come from category i, so a second load with 3 categories
                    // replaces the old entries instead of appending 3 more.
                    fragments.clear();
                    if (titles == null) {
                        titles = new ArrayList<>();
                    } else {
                        titles.clear();
                    }
                    for (int i = 0, size = samplesType.getItems().size(); i < size; i++) {
                        VideoSamplesType.ItemsBean items = samplesType.getItems().get(i);
                        fragments.add(VideoSamplesFragment2.newInstance(items.getTypeId(), i));
                        titles.add(items.getName());
                    }
                    if (tabAdapter != null) {
                        tabAdapter.setItems(titles);
                    }
                    // getChildFragmentManager throws IllegalStateException when the fragment is
                    // not attached, so the pager is rebuilt only while attached; the tab titles
                    // above are updated either way.
                    if (!isAdded()) {
                        return;
                    }
                    // A new adapter each load makes the pager drop the pages it built from the
                    // previous list.
                    pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0, false);
                    // Setting the limit to the page count keeps every category page alive, e.g.
                    // with 5 categories no page is destroyed when switching tabs.
                    viewPager.setOffscreenPageLimit(fragments.size());// 设置缓存的界面数,提前加载界面
                    break;
                }
                case 1: {
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    failTip.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    loadSamples();
                    break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The back button returns result code 1000 with an empty intent and closes the host
        // activity.
        if (v.getId() == R.id.back) {
            Intent intent = new Intent();
            getActivity().setResult(1000, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host's viewpager is passed only for layout parameters; false keeps the view from
        // being attached to it here.
        rootView = inflater.inflate(R.layout.fragment_text_samples2, getActivity().findViewById(R.id.viewpager), false);
        failTip = rootView.findViewById(R.id.fail_tip);
        viewPager = rootView.findViewById(R.id.vp);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        viewPager.addOnPageChangeListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        tabAdapter = new BackgroundExecutor(requireContext());
        // A tab click jumps the pager without animation and highlights the tab, so the pager and
        // the tab list stay on the same position.
        tabAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView rv, View itemView, int position) {
                viewPager.setCurrentItem(position, false);
                tabAdapter.setSelectedPosition(position);
            }
        });
        recyclerView.setAdapter(tabAdapter);
        // Loading starts here, after rootView exists, because loadSamples shows the loading layout
        // inside it.
        loadSamples();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player's resources and drops the reference so it cannot be used after
        // destroy.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        @Override
        public int getCount() {
            return fragments.size();
        }

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each time the pager asks for a page, the page at currentPage first releases its
            // resources.
            refreshCurrentFragment();
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the category list get an empty title.
            if (position < items.size())
                return items.get(position).getName();
            return "";
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        ((VideoSamplesFragment2)fragments.get(currentPage)).onReleaseResources();
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // After state is restored the pager always returns to the first page.
        resetToFirstPage();
    }

    void loadSamples() {
        rootView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        SamplesManager.instance().getVideoSamplesType(new SamplesManager.SamplesListener<VideoSamplesType>() {
            @Override
            public void onFail() {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(VideoSamplesType t) {
                // Both fields are set before message 0 is sent, so the handler reads the new
                // result.
                samplesType = t;
                items = t.getItems();
                if (titles != null) {
                    DebugLogger.logCount(titles.size());
                }
                handler.sendEmptyMessage(0);
            }
        });
    }

    public void refreshCurrentFragment() {
        // Guards the empty list before the first load, where get(currentPage) would throw.
        if (fragments.size() > 0) {
            VideoSamplesFragment2 fragment = (VideoSamplesFragment2) fragments.get(currentPage);
            fragment.onReleaseResources();
        }
    }

    public void resetToFirstPage() {
        // viewPager is null until onCreateView has run.
        if (viewPager != null)
            viewPager.setCurrentItem(0, false);
    }
}
