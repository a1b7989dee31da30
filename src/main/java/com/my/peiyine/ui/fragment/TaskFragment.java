/*
 * Shows the task screen: a title bar with its back icon hidden, a set of task entries, and a VIP
 * entry that is visible only while the user is not VIP. onCreateView binds the views, registers
 * the fragment with RxBus and fills in the page; onDestroy drops that registration again. While
 * registered, a "refresh" event whose action is "userinfo" makes the fragment re-read the VIP flag
 * and show or hide the VIP entry. Taps on the entries all arrive in onClick, which opens an
 * activity or a dialog depending on the tapped view's id.
 */
package com.my.peiyine.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.ui.task.MediaActivity;
import com.my.peiyine.ui.usercenter.ChargeActivity;
import com.my.peiyine.ui.usercenter.InviteToEarnCashActivity;

public class TaskFragment extends BaseFragment {

    @BindView(R.id.title_layout)
    RelativeLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_back_iv)
    ImageView mBackIv;
    @BindView(R.id.m_vip_ll)
    LinearLayout mVipLl;
    @BindView(R.id.m_video_tip_tv)
    TextView mVideoTipTv;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the layout root's own layout params are not resolved against a
        // container; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_task, null);
        ButterKnife.bind(this, view);
        // Registration comes after ButterKnife.bind because onRefresh touches mVipLl, which is
        // only set once binding has run.
        RxBus.get().register(this);
        initPage();
        return view;
    }

    private void initPage() {
        setupImmersionBarDefault(mRootLl);
        mTitleTv.setText("任务");
        mBackIv.setVisibility(View.GONE);
        updateVipState();
    }

    private void updateVipState() {
        // The flag is read fresh on each call, so calling this again after the user info changes
        // is enough to update the entry.
        boolean vip = UserManager.getInstance().isVip();
        if (vip){
            mVipLl.setVisibility(View.GONE);
        }else {
            mVipLl.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.m_share_ll, R.id.m_video_ll, R.id.m_earn_ll, R.id.m_follow_ll, R.id.m_vip_ll})
    public void onClick(View view) {
        // One Intent serves every tap; only the cases that start an activity give it a target
        // class.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.m_share_ll:
                break;
            case R.id.m_video_ll:
                intent.setClass(getActivity(), MediaActivity.class);
                startActivity(intent);
                break;
            case R.id.m_earn_ll:
                intent.setClass(getActivity(), InviteToEarnCashActivity.class);
                startActivity(intent);
                break;
            case R.id.m_follow_ll:
                // Shows a one-button dialog with a fixed message instead of starting an activity.
                AgreementDialog2.show(getActivity(), null, "关注微信公众号：示例助手", "我知道了", 0, R.color.theme_color, null);
                break;
            case R.id.m_vip_ll:
                intent.setClass(getActivity(), ChargeActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView; without it the bus would keep a reference
        // to the destroyed fragment and keep delivering events to it.
        RxBus.get().unregister(this);
    }

    /**
     * Delivered on the main thread, so view visibility can be changed directly; events on this tag
     * with any action other than "userinfo" are ignored.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent refreshEvent) {
        String type = refreshEvent.action;
        if (type.equals("userinfo")) {
            updateVipState();
        }
    }
}
