/*
 * Shows recording sample categories as tabbed pages. loadSampleTypes asks SamplesManager for the
 * category list, and its callbacks post message 0 or 1 to the handler. Case 0 builds one
 * SampleListFragment per category, attaches them to the ViewPager through MyPagerAdapter and binds
 * the SlidingTabLayout to that pager. A "more" button opens a full-screen dialog with a grid of
 * the same category names, which jumps straight to a page. The handler, the pager adapter and the
 * page listener share fragments, typeNames, items and currentPage, and currentPage must index
 * fragments because onPageSelected and stopPlayingPage read it to stop the page being left.
 */
package com.my.peiyine.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.RecordSamplesType;
import com.my.peiyine.bl.tts.SamplesManager;
import com.my.peiyine.cloud.file.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click, MediaPlayer and page-change listener; its player callbacks start
 * playback once prepared and release the player on error.
 */
public class RecordSamplesFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, ViewPager.OnPageChangeListener {
    // 分类页面
    private ArrayList<Fragment> fragments = new ArrayList<>();
    // MediaPlayer 播放音乐
    MediaPlayer mediaPlayer;
    // 所有分类集合
    List<RecordSamplesType.ItemsBean> items;
    private MyPagerAdapter pagerAdapter;
    View rootView;
    SlidingTabLayout tabLayout;// 标签栏
    // 当前分页
    private int currentPage = 0;
    private AlertDialog dialog;
    private TextView failTip;
    // 文本分类标题列表适配器
    SamplesTitleAdapter typeAdapter;
    // 文本分类标题集合
    List<String> typeNames;
    // 所有样本分类
    RecordSamplesType samplesType;
    private GridView gridView;// 点击更多出现的标题选择框
    private ViewPager viewPager;
    private ImageView arrowImage;

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A load that ends after the user left has no screen to fill.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    failTip.setVisibility(View.GONE);
                    // Clearing first keeps a reload from appending a second set of pages after the
                    // old ones.
                    fragments.clear();
                    // The new pager starts on its first page without telling onPageSelected.
                    currentPage = 0;
                    typeNames = new ArrayList<>();
                    // fragments and typeNames are filled in the same loop, so index i in both
                    // refers to the same category; the grid dialog relies on this when it turns a
                    // clicked cell into a page number.
                    for (RecordSamplesType.ItemsBean itm : samplesType.getItems()) {
                        fragments.add(SampleListFragment.newInstance(itm.getTypeId()));
                        typeNames.add(itm.getName());
                    }
                    // A new adapter is set on each load, and it reads fragments directly, so its
                    // count matches the list just built.
                    pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    // 将标签栏与ViewPager绑定(ViewPager必须已经实例，否则不起作用)
                    tabLayout.setViewPager(viewPager);
                    // Keeps every other page alive off screen: with 5 categories the limit is 4,
                    // so all five pages stay created while swiping. With a single category the
                    // value is 0, which ViewPager raises to its default of 1.
                    viewPager.setOffscreenPageLimit(typeNames.size() - 1);
                    viewPager.setCurrentItem(0);
                    viewPager.setCurrentItem(0, true);
                    break;
                // A failed load hides the spinner and shows the failure tip; pages from an earlier
                // successful load stay in place.
                case 1:
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    failTip.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    loadSampleTypes();
                    break;
            }
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onClick(View v) {
        // Only the view with id back is handled, and it ends the whole host activity with a result
        // rather than just removing this fragment.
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
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The activity's viewpager view is passed only to supply layout parameters; attachToRoot
        // is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_text_samples, (ViewGroup) getActivity().findViewById(R.id.viewpager), false);
        // 右侧箭头
        arrowImage = rootView.findViewById(R.id.arrow);
        // 加载失败提示
        failTip = rootView.findViewById(R.id.fail_tip);
        // ViewPager
        viewPager = rootView.findViewById(R.id.vp);
        // 实现ViewPager.OnPageChangeListener接口
        viewPager.addOnPageChangeListener(this);
        //右侧更多显示标题布局
        rootView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap, so the grid reflects the typeNames and
                // currentPage of that moment.
                dialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle)
                        .setTitle("")
                        .setMessage("")
                        .create();
                // 加载dialog布局
                dialog.setView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_title, null));
                dialog.show();
                // 面板向上箭头
                arrowImage.setImageResource(R.drawable.arrow_up);
                // 设置对话框的宽与高
                dialog.getWindow().setLayout((int) (ScreenUtil.getScreenWidth(getContext()) * 1.0), WindowManager.LayoutParams.MATCH_PARENT);
                // This replaces the content given to setView, so the findViewById calls below
                // resolve against the dialog_title layout set here. Because it comes after show(),
                // the AlertDialog's own layout cannot overwrite it.
                dialog.getWindow().setContentView(R.layout.dialog_title);
                // 背景透明
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // 监听点击空白事件
                dialog.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            // 面板变为向下箭头
                            arrowImage.setImageResource(R.drawable.arrow_down);
                        }
                    }
                });
                // 标题栏GridView
                gridView = dialog.findViewById(R.id.gview);
                // A transparent selector stops the grid from drawing its own pressed highlight.
                gridView.setSelector(new ColorDrawable(0));
                // typeNames stays null until the first successful load, so before then the dialog
                // opens with an empty grid.
                if (typeNames != null) {
                    typeAdapter = new SamplesTitleAdapter(getContext(), typeNames);
                    typeAdapter.setSelectedIndex(currentPage);
                    gridView.setAdapter(typeAdapter);
                    // 点击切换到对应分类
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1
                                , int arg2, long arg3) {
                            // Moving to a different page fires onPageSelected, which stops
                            // playback on the page being left and updates currentPage; picking the
                            // page already shown fires nothing.
                            viewPager.setCurrentItem(arg2);
                            typeAdapter.setSelectedIndex(arg2);
                            dialog.dismiss();
                            // 面板变为向下箭头
                            arrowImage.setImageResource(R.drawable.arrow_down);
                        }

                    });
                }
            }
        });
        // 标签栏
        tabLayout = rootView.findViewById(R.id.tl_1);
        // 加载文本分类
        loadSampleTypes();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releasing here frees the player if one is still held when the fragment ends; nulling it
        // keeps later code from using a released instance.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int i, int i1) {
        try {
            // Releasing and clearing the field here means onDestroy will not release the same
            // player a second time. Returning false tells MediaPlayer the error was not handled,
            // which makes it call onCompletion next.
            if (mediaPlayer != null) {
                // 关闭播放
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPageSelected(int i) {
        // currentPage still holds the old position here, so the page being left is stopped before
        // the index moves. For example, swiping from 2 to 3 stops fragment 2 and then sets
        // currentPage to 3.
        SampleListFragment fragment = (SampleListFragment) fragments.get(currentPage);
        fragment.stopPlaying();
        currentPage = i;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs when the view state is restored, so the pager returns to the first page instead of
        // a restored position.
        super.onViewStateRestored(savedInstanceState);
        // 重置到第一页
        scrollToFirstPage();
    }

    // 加载样本分类
    void loadSampleTypes() {
        // The loading layout stays visible until the handler hides it on either outcome. Both
        // callbacks only post messages; onSuccess stores the result in fields first, so case 0 can
        // read samplesType and getPageTitle can read items.
        rootView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        SamplesManager.instance().getRecordSamplesType(new SamplesManager.RecordSamplesTypeListener() {
            @Override
            public void onFail() {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(RecordSamplesType samplesType) {
                RecordSamplesFragment.this.samplesType = samplesType;
                RecordSamplesFragment.this.items = samplesType.getItems();
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 当前ViewPager滚动到第一页
     */
    public void scrollToFirstPage() {
        // viewPager is null until onCreateView has run, so an earlier call does nothing.
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * 停止当前页播放
     */
    public void stopPlayingPage() {
        // The size check covers the time before the first load. currentPage is valid as an index
        // because case 0 resets it to 0 whenever it rebuilds the list.
        if (fragments.size() > 0) {
            SampleListFragment fragment = ((SampleListFragment) fragments.get(currentPage));
            fragment.stopPlaying();
        }
    }

    /**
     * Serves pages straight from the outer fragments list, so that list must be complete before an
     * adapter is set on the pager.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * 构造方法
         *
         * @param fm fragment的管理器
         */
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * 获取每一个分类fragment
         *
         * @param position 当前索引
         * @return 相应的fragment
         */
        @Override
        public Fragment getItem(int position) {
            // 停止当前页播放
            stopPlayingPage();
            // The pager calls getItem when it creates a page, so playback on the current page is
            // stopped each time a page is instantiated.
            return fragments.get(position);
        }

        /**
         * 标题栏显示内容
         *
         * @param position 索引
         * @return 标题内容
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from items rather than typeNames; a position past its end gets an empty
            // title instead of an exception.
            if (position < items.size()) {
                return items.get(position).getName();
            } else {
                return "";
            }
        }
    }
}
