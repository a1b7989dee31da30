/*
 * Shows two swipeable tabs, video dubbing samples and dubbing templates, and closes when the back
 * view is tapped. onCreate builds the pager adapter and links the sliding tab bar to the pager
 * using the titles array, so title i labels adapter position i. The system back key goes first to
 * the video players registered under the list and seamless tags.
 */
package com.my.peiyine.ui.tts;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.ui.fragment.TextSamplesFragment2;
import com.my.peiyine.ui.fragment.VideoSamplesFragment;

import xyz.doikki.videoplayer.player.VideoViewManager;

public class ExampleTxtActivity extends BaseActivity implements View.OnClickListener {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The order must match getItem: index 0 is the video samples fragment and index 1 the text
     * samples fragment.
     */
    private final String[] titles = {"视频配音", "配音模板"};
    private MyPagerAdapter pagerAdapter;

    @Override
    public void onBackPressed() {
        //先交给标签为 list 的播放器处理返回
        if (VideoViewManager.instance().onBackPress("list")) return;
        //再交给标签为 seamless 的播放器处理返回
        if (VideoViewManager.instance().onBackPress("seamless")) return;
        // The activity handles the back press normally only when neither player has consumed it.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.back){
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_example_txt);
        this.setImmersiveStatus(findViewById(R.id.head_ll), true);

        this.findViewById(R.id.back).setOnClickListener(this);

        tabLayout = findViewById(R.id.stl_);
        viewPager = findViewById(R.id.vp);
        this.pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager,titles);
    }

    @Override
    protected boolean isPortraitLocked() {
        return false;
    }

    private static class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            // Kept equal to titles.length, and every position other than 0 yields the text samples
            // fragment.
            return 2;
        }
        @Override
        public Fragment getItem(int position) {
            if(position==0){
                return new VideoSamplesFragment();
            }
            return new TextSamplesFragment2();
        }
    }
}
