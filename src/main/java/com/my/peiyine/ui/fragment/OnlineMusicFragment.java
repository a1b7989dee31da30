/*
 * Loads background-music categories through BgMusicLoader in an AsyncTask. The loader's callback
 * posts message 0 on success or 1 on failure to a Handler, so the UI is updated in handleMessage.
 * On success it builds one PlayerFragment per category and shows them in a ViewPager with a
 * sliding tab strip. A static map holds TextViews by key and is shared across instances.
 * onDestroyView clears that map, drops the handler and clears the download listener, so results
 * that arrive later are ignored.
 */
package com.my.peiyine.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.peiyine.R;
import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.bl.bizinterface.model.BgMusicItems;
import com.my.peiyine.bl.bizinterface.BgMusicLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineMusicFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    SlidingTabLayout tabLayout;
    LinearLayout loadingLayout;
    MediaPlayer player;
    int type;
    List<BgMusicItems> musicItems;
    private ViewPager viewPager;
    private TextView failTip;

    /**
     * Index of the page shown before the latest selection. onPageSelected uses it to reset that
     * page.
     */
    private int currentPosition = 0; //记录当前现实哪个页面
    private MyPagerAdapter pagerAdapter;




    /**
     * Kept parallel to musicItems: entry i is the page for category i, and the adapter reads both
     * lists by the same index.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    BgMusicLoader musicLoader;
    /**
     * Static, so every instance shares it. It is created lazily by cacheView and cleared in
     * onDestroyView.
     */
    public static Map<String, TextView> viewRegistry;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0 means the loader returned a list in musicItems. 1 means loading failed.
            switch (msg.what) {
                case 0:
                    loadingLayout.setVisibility(View.GONE);
                    failTip.setVisibility(View.GONE);
                    for (BgMusicItems items : musicItems) {
                        fragments.add(PlayerFragment.newInstance(items,type));
                    }
                    pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setViewPager(viewPager);
                    viewPager.setCurrentItem(0);
                    // The limit equals the page count, so every category page stays created when
                    // the user swipes. For example, with 5 categories none of the 5 pages is
                    // destroyed.
                    viewPager.setOffscreenPageLimit(musicItems.size());
                    break;
                case 1:
                    loadingLayout.setVisibility(View.GONE);
                    failTip.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * The type goes into the arguments and is read back in loadMusic, so it survives the fragment
     * being recreated.
     */
    public static OnlineMusicFragment newInstance(int type) {
        OnlineMusicFragment fragment = new OnlineMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            Intent intent = new Intent();
            // Returns result code 1000 with an empty intent to the caller before closing the
            // activity.
            getActivity().setResult(1000, intent);
            getActivity().finish();
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_music,null);
        failTip = view.findViewById(R.id.fail_tip);
        viewPager = view.findViewById(R.id.vp);
        viewPager.addOnPageChangeListener(this);

        tabLayout = view.findViewById(R.id.tl_1);
        loadingLayout = view.findViewById(R.id.loading_layout);
        // Must run after loadingLayout is found, because loadMusic sets its visibility at once.
        loadMusic();
        return view;
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (viewRegistry != null) {
            viewRegistry.clear();
            viewRegistry = null;
        }
        // The loader callbacks check for null, so a result that arrives after the view is
        // destroyed is dropped instead of touching removed views.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        DownloadManage.getInstance().setDownloadListener(null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ((PlayerFragment)fragments.get(currentPosition)).resetAdapter();
        this.currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Returns null before the first cacheView call and after onDestroyView has cleared the map.
     */
    public static TextView getCachedView(String key) {
        if (viewRegistry != null) {
            return viewRegistry.get(key); // 根据 key 获取 View 对象
        }
        return null;
    }

    /**
     * A second put with the same key replaces the earlier view.
     */
    public static void cacheView(String key, TextView view) {
        if (viewRegistry == null) {
            viewRegistry = new HashMap<>();
        }
        viewRegistry.put(key, view); // 将 View 对象存储到缓存中
    }
    void loadMusic() {
        if (getArguments() != null) {
            // Without a "type" argument, type stays 0.
            type = getArguments().getInt("type",0);
        }
        loadingLayout.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Created once and reused if loadMusic runs again.
                if (musicLoader == null) {
                    musicLoader = new BgMusicLoader();
                }
                // The callbacks only store the list and post a message, so all view work happens
                // in handleMessage.
                musicLoader.load(false,new BgMusicLoader.BgMusicCallback() {
                    @Override
                    public void onSuccess(ArrayList<BgMusicItems> list) {
                        musicItems = list;
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }, getContext());
                // Runs on the background thread after load has been called.
                musicLoader.prefetch(getContext());
                return null;
            }
        }.execute();

    }

    /**
     * Count and titles come from musicItems and pages from fragments, so both lists must be filled
     * before this adapter is set, as handleMessage does.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return musicItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return musicItems.get(position).typename;
        }
    }
}
