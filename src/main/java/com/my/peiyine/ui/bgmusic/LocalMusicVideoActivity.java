/*
 * Hosts a two-page pager for choosing local music or local video, with a segmented tab bar kept in
 * step with the pager in both directions. The activity registers with RxBus in onCreate and
 * unregisters in onDestroy. Leaving through the system back button or the back view posts a
 * "no_select_music" refresh event. A "music" refresh event received on the main thread closes the
 * screen. A statement dialog appears on first launch, recorded by a preferences flag, and again
 * whenever the statement view is tapped.
 */
package com.my.peiyine.ui.bgmusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.ui.fragment.LocalMusicSelectFragment;
import com.my.peiyine.ui.fragment.LocalVideoSelectFragment;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

public class LocalMusicVideoActivity extends BaseActivity implements View.OnClickListener, OnTabSelectListener, ViewPager.OnPageChangeListener {
    private SegmentTabLayout tabLayout;
    ViewPager viewPager;
    private MyViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music_video);
        // Registration here is paired with unregister in onDestroy; only events posted while
        // registered reach onRefresh.
        RxBus.get().register(this);
        initView();
    }

    void initView() {
        applyImmersiveTop(findViewById(R.id.title_layout));
        Intent intent = getIntent();
        intent.getIntExtra("type", 0);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.music_statement).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.music_title);

        // Tab index i goes straight to the pager and back, so the tab order must match getItem:
        // index 0 is music and index 1 is video.
        tabLayout.setTabData(getResources().getStringArray(R.array.music_title2));
        tabLayout.setOnTabSelectListener(this);
        viewPager.addOnPageChangeListener(this);
        // The statement dialog is shown only once
        if (!(boolean) PrefsHelper.get(this, "statement_flag", false)) {
            showStatementDialog();
            PrefsHelper.put(this, "statement_flag", true);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Any state restore ends this screen and calls exitApp instead of rebuilding the pager's
        // fragments.
        finish();
        MyApplication.getInstance().exitApp();
    }

    @Override
    public void onBackPressed() {
        // This activity also receives its own "refresh" post, but the action "no_select_music"
        // does not equal "music", so onRefresh ignores it.
        RxBus.get().post("refresh", new RefreshEvent<>("no_select_music"));
        finish();
    }

    @Override
    public void onClick(final View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.back:
                // The back view behaves like the system back button: it notifies listeners first,
                // then finishes.
                RxBus.get().post("refresh", new RefreshEvent<>("no_select_music"));
                finish();
                break;

            case R.id.music_statement:
                showStatementDialog();
                break;
        }
    }

    @Override
    public void onTabSelect(final int position) {
        // Tapping a tab smooth-scrolls the pager; the page change then reaches onPageSelected,
        // which sets the tab to the same index.
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onTabReselect(final int position) {
    }

    @Override
    public void onPageScrolled(final int i, final float v, final int i1) {
    }

    @Override
    public void onPageSelected(final int i) {
        // Swiping the pager updates the highlighted tab so both stay on the same position.
        tabLayout.setCurrentTab(i);
    }

    @Override
    public void onPageScrollStateChanged(final int i) {
    }

    public class MyViewPagerAdapter extends FragmentPagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives music and every other position gives video; with getCount at 2,
            // only page 1 falls to the default.
            switch (position) {
                case 0:
                    // FragmentPagerAdapter calls getItem only when the fragment manager has no
                    // fragment for that page yet, so a new instance per call does not duplicate
                    // pages.
                    return new LocalMusicSelectFragment();
                default:
                    return new LocalVideoSelectFragment();
            }
        }


        @Override
        public int getCount() {
            return 2;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        if (pagerAdapter != null)
            pagerAdapter = null;
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager = null;
        }
    }

    private void showStatementDialog() {
        Dialog dialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
        dialog.show();
        // The layout is set after show(), because AlertDialog installs its default content when
        // first shown and would otherwise replace the custom layout.
        dialog.setContentView(R.layout.dialog_music_statement);
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The yes button only closes the dialog; the statement flag is handled by the
                // caller in initView.
                dialog.dismiss();
            }
        });
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        // Only the "music" action closes this screen; other actions posted under the same tag are
        // ignored.
        if (event.action.equals("music")) {
            finish();
        }
    }
}
