/*
 * Builds the real-voice tab screen: a white title bar, a one-image auto-playing banner, an
 * optional scrolling notice whose visibility and text come from RemoteConfig, and a ViewPager of
 * two child fragments driven by a NavigationTabStrip. onCreateView binds views with ButterKnife,
 * registers with RxBus and then runs initView, which must come after binding because every step
 * there touches the bound fields. Clicks on the back, close and order icons all land in onClick.
 */
package com.my.peiyine.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.ui.adapter.PagerAdapter;
import com.my.peiyine.ui.real.OrderActivity;
import com.my.widget.NavigationTabStrip;

import java.util.ArrayList;
import java.util.List;

public class RealFragment extends BaseFragment {

    @BindView(R.id.m_back_iv)
    ImageView mBackIv;
    @BindView(R.id.banner)
    BGABanner mBanner;
    @BindView(R.id.m_marquee_ll)
    LinearLayout mMarqueeLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.title_layout)
    RelativeLayout mRoolLl;
    @BindView(R.id.m_marquee_tv)
    TextView mMarqueeTv;
    @BindView(R.id.nts_top)
    NavigationTabStrip tab;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    /**
     * Pager pages in display order; initViewPager adds exactly two, and the strip titles are
     * matched to them by position.
     */
    List<Fragment> fragments = new ArrayList<>();
    String[] titles = {"配音分类", "真人主播"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout_* attributes are not applied against a container.
        View view = inflater.inflate(R.layout.fragment_real, null);
        ButterKnife.bind(this, view);
        RxBus.get().register(this);
        initView(view);
        return view;
    }

    private void initView(View view) {
        setupImmersionBarDefault(view.findViewById(R.id.title_layout));
        // The back icon is hidden, so the m_back_iv branch in onClick only runs if something shows
        // it again.
        mBackIv.setVisibility(View.GONE);
        mRoolLl.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.white));
        mTitleTv.setText("真人配音");
        mTitleTv.setTextColor(ContextCompat.getColor(getActivity(),R.color.title_txt));
        initViewPager();
        List<Integer> imgs = new ArrayList<>();
        imgs.add(R.mipmap.bg_real_time);
        // Each banner model is an Integer drawable id, and the item layout's root must be an
        // ImageView for this cast to hold.
        mBanner.setAdapter((banner, itemView, model, position) ->
                ((ImageView)itemView).setImageResource((int)model));
        mBanner.setData(R.layout.item_real_banner, imgs, null);
        mBanner.startAutoPlay();
        // The notice row is shown only when the remote flag equals exactly 1; any other value
        // leaves it at its layout default.
        boolean k = RemoteConfig.getInstance().getRealVoiceEnable() == 1;
        if (k){
            mMarqueeLl.setVisibility(View.VISIBLE);
            String text = RemoteConfig.getInstance().getRealVoiceText();
            mMarqueeTv.setText(text);
            mMarqueeTv.setMovementMethod(LinkMovementMethod.getInstance());
            // valueOf("MARQUEE") resolves to TruncateAt.MARQUEE; a marquee scrolls only on a
            // single-line TextView that is selected or focused, which is why the calls below set
            // all of these.
            mMarqueeTv.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
            mMarqueeTv.setMarqueeRepeatLimit(Integer.MAX_VALUE);
            mMarqueeTv.setSingleLine(true);
            mMarqueeTv.setFocusable(true);
            mMarqueeTv.setFocusableInTouchMode(true);
            mMarqueeTv.setSelected(true);
        }
    }

    private void initViewPager() {
        RealTypeFragment f1 = new RealTypeFragment();
        Fragment f2 = TypeFragmentFactory.create("0");
        fragments.add(f1);
        fragments.add(f2);
        mViewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), fragments));
        mViewPager.setCurrentItem(0);
        // With two pages, a limit of 2 keeps both child fragments alive instead of recreating them
        // on swipe.
        mViewPager.setOffscreenPageLimit(2);
        tab.setTitles(titles);
        tab.setTypeface(Typeface.SANS_SERIF);
        tab.setViewPager(mViewPager,0);
        tab.setStripType(NavigationTabStrip.StripType.POINT);
    }

    @OnClick({R.id.m_back_iv, R.id.m_close_iv,R.id.m_order_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                requireActivity().finish();
                break;
            case R.id.m_close_iv:
                // Hides the notice only for this view; it shows again the next time initView runs
                // with the flag on.
                mMarqueeLl.setVisibility(View.GONE);
                break;
            case R.id.m_order_iv:
                    startActivity(new Intent(getActivity(), OrderActivity.class));
                break;
        }
    }
}
