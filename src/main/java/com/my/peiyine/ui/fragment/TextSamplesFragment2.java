/*
 * Shows text samples grouped by type: a vertical list of type names serves as tabs, and a
 * ViewPager holds one TextSamplesFragment page per type. onCreateView sets up both and calls
 * loadSamples, which asks SamplesManager for the types. The callback stores the result and posts a
 * message to the handler, which rebuilds the pages and titles on success or shows the failure tip.
 * Picking a tab moves the pager, and moving to another page tells the page being left to release
 * its resources. MediaPlayer callbacks pass the playing position, or -1, -1 when playback ends or
 * fails, to sampleAdapter.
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
import com.my.peiyine.bl.bizinterface.model.TextSamplesType;
import com.my.peiyine.bl.tts.SamplesManager;
import com.my.peiyine.ui.adapter.ImageRequest;
import com.my.peiyine.ui.adapter.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

public class TextSamplesFragment2 extends Fragment implements View.OnClickListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, ViewPager.OnPageChangeListener {
    View rootView;
    TextSamplesType samplesType;
    List<TextSamplesType.ItemsBean> items;
    private ViewPager viewPager;
    private TextView failTip;
    private RecyclerView recyclerView;
    /**
     * Index of the last selected page; it picks the page whose resources are released when the
     * pager moves on.
     */
    private int currentPage = 0;
    private MyPagerAdapter pagerAdapter;
    /**
     * One page per sample type, in the same order as titles and the tab list; the adapter reads
     * this list directly.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private BackgroundExecutor tabAdapter;
    List<String> titles;

    // 0: samples loaded, 1: loading failed, 2: load again
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(Message msg) {
            // The handler runs on the looper of the thread that created the fragment, so the
            // SamplesManager callbacks hand their results over here instead of touching views
            // themselves.
            switch (msg.what) {
                case 0:
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    failTip.setVisibility(View.GONE);
                    // Pages and titles are rebuilt from scratch so a repeated load does not append
                    // duplicates; with two types, fragments ends up holding pages 0 and 1 and
                    // titles their two names.
                    fragments.clear();
                    if (titles == null) {
                        titles = new ArrayList<>();
                    } else {
                        titles.clear();
                    }
                    int size = samplesType.getItems().size();
                    for (int i = 0; i < size; i++) {
                        TextSamplesType.ItemsBean item = samplesType.getItems().get(i);
                        fragments.add(TextSamplesFragment.newInstance(item.getTypeId(), i));
                        titles.add(item.getName());
                    }
                    // Titles reach the tab list before the isAdded check, so the tabs update even
                    // when the pager is left as it was.
                    if (tabAdapter != null) {
                        tabAdapter.setItems(titles);
                    }
                    // A detached fragment has no usable child fragment manager, so the pager keeps
                    // its previous adapter.
                    if (!isAdded())
                        return;

                    pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0, false);
                    // The offscreen limit equals the page count, so every page stays alive once
                    // created; with 5 types the limit is 5.
                    viewPager.setOffscreenPageLimit(fragments.size());
                    break;
                case 1:
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    failTip.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    loadSamples();
                    break;
            }
        }
    };

    MediaPlayer mediaPlayer;
    ImageRequest sampleAdapter;
    int playGroup, playChild;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                Intent intent = new Intent();
                // Hands result code 1000 with an empty intent to the activity that started this
                // one, then closes it.
                getActivity().setResult(1000, intent);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (null != sampleAdapter) {
            sampleAdapter.setOverrideSize(-1, -1);
            sampleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's pager view is passed only so the layout root's params can be resolved;
        // attachToRoot is false because the fragment manager attaches the view.
        rootView = inflater.inflate(R.layout.fragment_text_samples2, (ViewGroup) getActivity().findViewById(R.id.viewpager), false);
        failTip = rootView.findViewById(R.id.fail_tip);
        viewPager = rootView.findViewById(R.id.vp);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        viewPager.addOnPageChangeListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        tabAdapter = new BackgroundExecutor(requireContext());
        tabAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // Switching pages without animation jumps straight to the tapped type, then the
                // tab list marks the same position as selected.
                viewPager.setCurrentItem(position, false);
                tabAdapter.setSelectedPosition(position);
            }
        });
        recyclerView.setAdapter(tabAdapter);

        loadSamples();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mediaPlayer) {
            // Releasing the player frees its native resources; nulling the field keeps a later
            // callback from using a released player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        try {
            // Releasing here and resetting the adapter mirrors onCompletion; returning false tells
            // MediaPlayer the error was not handled, so its completion listener is called as well.
            if (null != this.mediaPlayer) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            sampleAdapter.setOverrideSize(-1, -1);
            sampleAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    void loadSamples() {
        // The loading overlay stays visible until the handler receives message 0 or 1.
        rootView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        SamplesManager.instance().getTextSamplesType(new SamplesManager.TextSamplesTypeListener() {
            @Override
            public void onFail() {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(TextSamplesType samplesType) {
                // The result is stored in fields before the message is posted, because
                // handleMessage reads it from there; items supplies the pager's page titles.
                TextSamplesFragment2.this.samplesType = samplesType;
                items = samplesType.getItems();
                handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        ((TextSamplesFragment) fragments.get(currentPage)).releaseResources();
        currentPage = position;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts only once preparation has finished, and the adapter is then given
        // playGroup and playChild so the list reflects what is playing.
        mediaPlayer.start();
        sampleAdapter.setOverrideSize(playGroup, playChild);
        sampleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Every view-state restore puts the pager back on its first page.
        resetPage();
    }

    public void reloadCurrentPage() {
        // The size check keeps fragments.get(currentPage) from failing before any samples have
        // loaded.
        if (fragments.size() > 0) {
            ((TextSamplesFragment) fragments.get(currentPage)).releaseResources();
        }
    }

    public void resetPage() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0, false);
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Building a page also releases the resources of the page currently shown.
            reloadCurrentPage();
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are read from items rather than from titles; a position past its end gets an
            // empty title.
            if (position < items.size()) {
                return items.get(position).getName();
            } else {
                return "";
            }
        }
    }
}
