/*
 * Shows six PlatformFragment pages in a ViewPager with a SlidingTabLayout, one page per entry in
 * titles, and lets a logged-in user submit a link. The commit button opens a login prompt for
 * guests, or a bottom dialog for signed-in users. The dialog's pay button runs onPayClicked, which
 * validates the pasted link and the session phone number. onPayClicked stores both in the content
 * and contact fields, and submitMedia then reads those fields to build and post a JSON request
 * through ApiClient. The result is reported with a toast or a notice dialog.
 */
package com.my.peiyine.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.base.ui.BottomDialog;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.ui.adapter.PagerAdapter;
import com.my.peiyine.ui.fragment.PlatformFragment;
import com.my.peiyine.ui.usercenter.BindMobileActivity;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

/**
 * 赚会员
 */
public class MediaActivity extends BaseActivity {
    @BindView(R.id.title_layout)
    RelativeLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_slide_tab)
    SlidingTabLayout mSlideTab;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    /**
     * Filled in initView in title order, so tab i shows PlatformFragment.newInstance(i).
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * The length of this array sets the page count, and its entries are the tab labels.
     */
    String[] titles = {"抖音", "快手", "小红书", "哔哩哔哩", "微博","头条"};
    PagerAdapter pagerAdapter;

    /**
     * Checks run in a fixed order: an empty link shows a toast, and a missing phone opens
     * BindMobileActivity. A phone that fails CommonUtils.isPhoneNumber also shows a toast. In
     * these three cases the dialog stays open; only a fully valid input closes it and submits.
     */
    private void onPayClicked(BottomDialog.BottomDialogBuilder builder, BottomDialog dialog, View view) {
        content = ((EditText) builder.getView(R.id.coupon_et)).getText().toString();
        contact = UserSession.getInstance().telephone;
        if (StringUtil.isEmpty(content)) {
            ToastUtil.show(this, "请粘贴图文或视频链接!");
        } else if (StringUtil.isEmpty(contact)) {
            // The stored auth type defaults to "weixin" when none is saved and is forwarded under
            // the "type" extra.
            String authtype = (String) PrefsHelper.get(this, "authtype", "weixin");
            Intent intent = new Intent();
            intent.setClass(this, BindMobileActivity.class);
            intent.putExtra("type", authtype);
            startActivity(intent);
        } else if (!CommonUtils.isPhoneNumber(contact)) {
            ToastUtil.show(this, "手机号格式不正确!");
        } else {
            // The loading indicator is shown before the request. onSuccess and the one-argument
            // onFailed both dismiss it.
            showLoadingSimple("提交中...");
            builder.dismiss();
            submitMedia();
        }
    }

    /**
     * Shared state written by onPayClicked immediately before submitMedia reads it, so submitMedia
     * must not be called on its own.
     */
    String content, contact;

    private void submitMedia() {
        // Gson turns this map into a flat JSON object with four string fields, such as
        // {"title":…,"advice":"","contact":<phone>,"url":<link>}. HashMap does not fix key order.
        Map<String, String> body = new HashMap<>();
        body.put("title", "新媒体推广");
        body.put("advice", "");
        body.put("contact", contact);
        body.put("url", content);
        ApiClient.post(this, "1088", new Gson().toJson(body), new StatusCallback() {
            @Override
            public void onFailed(String message) {
                ToastUtil.show(MediaActivity.this, "提交失败!");
                dismissLoading();
            }

            @Override
            public void onSuccess(String message) {
                dismissLoading();
                AgreementDialog2.show(MediaActivity.this, "温馨提示", "提交成功,客服审核后即可兑换会员!", "知道了", 0, R.color.theme_color, null);

            }

            @Override
            public void onFailed(String errorCode, String message) {
                ReportUtils.notifyFailed(this, errorCode, message);
            }
        });
    }


    /**
     * The builder is final because the click lambdas call builder.dismiss. The dialog is not
     * cancelable, so it closes only through close_iv or a valid pay tap, and each close releases
     * AudioPlayer through onDismiss.
     */
    private void showConvertDialog() {
        final BottomDialog.BottomDialogBuilder builder = new BottomDialog.BottomDialogBuilder(this);
        builder.setContentView(R.layout.dialog_medial_convert)
                .setHeight(80)
                .setStyle(R.style.BottomAnimStyle)
                .setCancelable(false)
                .onDismiss(dialog -> AudioPlayer.release())
                //隐藏
                .setClickListener(R.id.close_iv, (dialog, v) -> {
                    builder.dismiss();
                }).setClickListener(R.id.pay_tv, (dialog, view) -> {
                    onPayClicked(builder, dialog, view);
                })
                .show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        unbinder = ButterKnife.bind(this);
        initView();

    }

    protected void initView() {
        applyImmersiveTop(mRootLl);
        mTitleTv.setText("赚会员");
        // For example, the six titles produce fragments for indices 0 to 5.
        for (int i = 0; i < titles.length; i++) {
            Fragment fragment = PlatformFragment.newInstance(i);
            fragments.add(fragment);

        }
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        // ViewPager keeps up to four pages on each side of the current page. From page 0, pages
        // 1–4 stay alive and page 5 is created only when it comes within range.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setCurrentItem(0);
        // Must follow setAdapter, because the tab layout reads the pager to build one tab per
        // title.
        mSlideTab.setViewPager(mViewPager, titles);


    }


    @OnClick({R.id.m_back_iv, R.id.m_commit_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_commit_tv:
                // Guests never reach the convert dialog. Confirm code 1 is the login button, and
                // any other code does nothing.
                if (!UserSession.getInstance().isLoggedIn()) {
                    AgreementDialog2.showConfirm(this, "您尚未登录，请先登录!", "取消", "登录", new IntCallback() {
                        @Override
                        public void onCode(int code) {
                            if (code == 1) {
                                CommonUtils.goLogin(MediaActivity.this);
                            }
                        }
                    });
                } else {
                    showConvertDialog();
                }
                break;
        }
    }
}
