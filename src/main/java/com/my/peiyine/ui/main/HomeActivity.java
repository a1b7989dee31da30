/*
 * Runs the app's main screen: a non-swiping pager of five fragments whose bottom tab bar is kept
 * in step by selectTab, whether the change comes from a tab click, a page change, a new intent or
 * an RxBus "refresh" event. onCreate binds views, registers with RxBus, builds the pager and runs
 * startup work in initAppServices. That startup work covers storage setup behind a permission
 * check, a VIP status check and once-a-day resets keyed on today's date string. Results that
 * arrive through callbacks are turned into Messages for messageHandler, which shows the matching
 * dialog only while the activity is not finishing. A welcome dialog of anchors may also appear at
 * startup, driven by a remote config array and a counter kept in shared prefs. onResume checks the
 * version each time, and onDestroy unregisters from RxBus and drops pending handler work.
 */
package com.my.peiyine.ui.main;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.peiyine.R;
import com.my.peiyine.app.version.VersionChecker;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.base.ui.BottomDialog;
import com.my.peiyine.bl.bizinterface.model.InviteInfo;
import com.my.peiyine.bl.bizinterface.AccountService;
import com.my.peiyine.bl.bizinterface.SignService;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.Anchor;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.bl.tts.SynthesizerManage;
import com.my.peiyine.coinpay.callback.CoinConsumeHelper;
import com.my.peiyine.common.account.Keeper;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.common.config.EventTracker;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.DeviceIdHolder;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.pay.wxpay.EventPoster;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.LoginRewardDialog;
import com.my.peiyine.dialog.InviterDialog;
import com.my.peiyine.dialog.MembershipDialog;
import com.my.peiyine.dialog.ShareProgressDialog;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import com.my.peiyine.ui.adapter.PagerAdapter;
import com.my.peiyine.ui.adapter.AnchorAdapter4;
import com.my.peiyine.ui.fragment.HomeFragment;
import com.my.peiyine.ui.fragment.RealFragment;
import com.my.peiyine.ui.fragment.WorkFragment;
import com.my.peiyine.ui.fragment.ToolsFragment;
import com.my.peiyine.ui.fragment.UserCenterFragment;
import com.my.peiyine.ui.tts.AnchorActivity;
import com.my.peiyine.ui.usercenter.ChargeActivity;
import com.my.widget.NoSlideViewPager;
import com.qiyukf.unicorn.api.Unicorn;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends BaseActivity {

    /**
     * Set to true on the first onResume and never cleared anywhere in this class.
     */
    boolean isResumed;
    @BindView(R.id.m_bottom_ll)
    LinearLayout mBottomLl;
    @BindView(R.id.m_home_tv)
    TextView mHomeTv;
    @BindView(R.id.m_home_iv)
    ImageView mHomeIv;
    @BindView(R.id.m_work_tv)
    TextView mWorkTv;
    @BindView(R.id.m_work_iv)
    ImageView mWorkIv;
    @BindView(R.id.m_real_tv)
    TextView mRealTv;
    @BindView(R.id.m_real_iv)
    ImageView mRealIv;
    @BindView(R.id.m_tool_tv)
    TextView mToolTv;
    @BindView(R.id.m_tool_iv)
    ImageView mToolIv;
    @BindView(R.id.m_mine_tv)
    TextView mMineTv;
    @BindView(R.id.m_mine_iv)
    ImageView mMineIv;
    @BindView(R.id.view_pager)
    NoSlideViewPager mViewPager;
    @BindView(R.id.no_threshold_coupon_iv)
    ImageView mNoThresholdCouponIv;
    @BindView(R.id.no_threshold_coupon_close_iv)
    ImageView mNoThresholdCouponCloseIv;

    /**
     * The order of this list fixes the tab indices 0 to 4 that selectTab and onClick rely on.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Holds the last index passed to selectTab. It is not range-checked, so it can hold a value
     * the pager has clamped.
     */
    int currentIndex = 0;



    PagerAdapter pagerAdapter;
    @BindView(R.id.m_mine_ll)
    LinearLayout mMineLl;

    /**
     * Created lazily on the first onResume and reused on every later resume.
     */
    VersionChecker versionChecker;

    // 1/2: VIP/SVIP about to expire, 3/4: VIP/SVIP expired, 5: inviter list loaded
    Handler messageHandler = new Handler(new Handler.Callback() {

        // Each membership case reads msg.obj as an end-time string and passes 0 for VIP wording or
        // 1 for SVIP wording. The dialog is shown only if the activity is not finishing, so no
        // window is attached to a closing activity.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    String vipEndTime = (String) msg.obj;
                    MembershipDialog membershipDialog = new MembershipDialog(HomeActivity.this);
                    membershipDialog.setContent("VIP权益已经过期",
                            "您的VIP会员特权已失效，失效时间为" + vipEndTime + ",现在可以优惠续费VIP哦！",
                            0);
                    if (!HomeActivity.this.isFinishing()) {
                        membershipDialog.show();
                    }

                    break;
                case 1: {
                    String sVipEndTime = (String) msg.obj;
                    MembershipDialog membershipDialog1 = new MembershipDialog(HomeActivity.this);
                    membershipDialog1.setContent("VIP权益即将过期",
                            "您的VIP会员到期时间为" + sVipEndTime + ", 为了您可以正常使用VIP会员特权，请及时充值！",
                            0);
                    if (!HomeActivity.this.isFinishing()) {
                        membershipDialog1.show();
                    }

                    break;
                }
                case 2: {
                    String sSVipEndTime = (String) msg.obj;
                    MembershipDialog membershipDialog1 = new MembershipDialog(HomeActivity.this);
                    membershipDialog1.setContent("SVIP权益即将过期",
                            "您的SVIP会员到期时间为" + sSVipEndTime + ", 为了您可以正常使用SVIP会员特权，请及时充值！",
                            1);
                    if (!HomeActivity.this.isFinishing()) {
                        membershipDialog1.show();
                    }

                    break;
                }
                case 4: {
                    String sVipEndTime = (String) msg.obj;
                    MembershipDialog membershipDialog1 = new MembershipDialog(HomeActivity.this);
                    membershipDialog1.setContent("SVIP权益已经过期",
                            "您的SVIP会员特权已失效，失效时间为" + sVipEndTime + ",现在可以优惠续费VIP哦！",
                            1);
                    if (!HomeActivity.this.isFinishing()) {
                        membershipDialog1.show();
                    }

                    break;
                }
                case 5:
                    // msg.obj here is the non-null invitor list that requestInviter posted; the
                    // unchecked cast depends on only that sender using what 5.
                    List<com.my.peiyine.bl.bizinterface.model.InviteInfo> inviteInfos = (List<com.my.peiyine.bl.bizinterface.model.InviteInfo>) msg.obj;
                    final InviterDialog inviterDialog = new InviterDialog(HomeActivity.this);
                    inviterDialog.setData(inviteInfos);

                    if (!HomeActivity.this.isFinishing()) {
                        inviterDialog.show();
                    }

                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    @Override
    protected boolean supportsAudioRecording() {
        return true;
    }

    private void initView() {
        fragments.add(new HomeFragment());

        fragments.add(new WorkFragment());

        fragments.add(new RealFragment());

        fragments.add(new ToolsFragment());

        fragments.add(new UserCenterFragment());

        // The "Pay_user" event is sent only for a logged-in user, with flags as "1" or "0" and
        // coins as a string. For example, a VIP who is not SVIP and holds 120 coins sends isVip=1,
        // isSvip=0, coins=120.
        if (UserSession.getInstance().isLoggedIn()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("appid", "YOUR_APP_ID");
            map.put("userId", UserSession.getInstance().userId);
            if (UserManager.getInstance().isVip()) {
                map.put("isVip", "1");
            } else {
                map.put("isVip", "0");
            }
            if (UserManager.getInstance().isSvip()) {
                map.put("isSvip", "1");
            } else {
                map.put("isSvip", "0");
            }
            map.put("coins", "" + CoinConsumeHelper.getInstance(this).getCoins());
            EventTracker.onEvent(this, "Pay_user", map);
        }

        // Runs before the pager is built, so the storage, session and daily-date work starts
        // before any fragment is attached.
        initAppServices();

        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        // With five pages, a limit of 5 keeps every fragment within range of any current page, so
        // none are destroyed when tabs switch.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setCurrentItem(0);


        // selectTab calls setCurrentItem with the index already showing. ViewPager does not select
        // the same item again, so this listener and selectTab do not call each other in a loop.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

        });
    }


    /**
     * The five tab containers map to indices 0 to 4. The coupon image opens ChargeActivity with
     * index 0. The close icon stops the coupon animation and hides both coupon views for the rest
     * of this activity's life.
     */
    @OnClick({R.id.m_home_ll, R.id.m_work_ll, R.id.m_real_ll, R.id.m_tool_ll, R.id.m_mine_ll, R.id.no_threshold_coupon_iv, R.id.no_threshold_coupon_close_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_home_ll:
                selectTab(0);
                break;
            case R.id.m_work_ll:
                selectTab(1);
                break;
            case R.id.m_real_ll:
                selectTab(2);
                break;
            case R.id.m_tool_ll:
                selectTab(3);
                break;
            case R.id.m_mine_ll:
                selectTab(4);
                break;

            case R.id.no_threshold_coupon_iv:
                Intent intent = new Intent(HomeActivity.this, ChargeActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
                break;
            case R.id.no_threshold_coupon_close_iv:
                mNoThresholdCouponIv.clearAnimation();
                mNoThresholdCouponIv.setVisibility(View.GONE);
                mNoThresholdCouponCloseIv.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing "index" extra falls back to 0, which reopens the home tab.
        currentIndex = intent.getIntExtra("index", 0);
        selectTab(currentIndex);
    }

    /**
     * Each tab turns theme-coloured with its checked icon only when i equals its index. For an
     * out-of-range value such as 7, all five tabs turn grey, currentIndex stays 7, and ViewPager
     * clamps the page to 4.
     */
    public void selectTab(int i) {
        currentIndex = i;
        mHomeTv.setTextColor(getResources().getColor(i == 0 ? R.color.theme_color : R.color.txt_gray));
        mHomeIv.setImageResource(i == 0 ? R.mipmap.icon_home_checked : R.mipmap.icon_home_unchecked);

        mWorkTv.setTextColor(getResources().getColor(i == 1 ? R.color.theme_color : R.color.txt_gray));
        mWorkIv.setImageResource(i == 1 ? R.mipmap.icon_work_checked : R.mipmap.icon_work_unchecked);

        mRealTv.setTextColor(getResources().getColor(i == 2 ? R.color.theme_color : R.color.txt_gray));
        mRealIv.setImageResource(i == 2 ? R.mipmap.icon_real_checked : R.mipmap.icon_real_unchecked);

        mToolTv.setTextColor(getResources().getColor(i == 3 ? R.color.theme_color : R.color.txt_gray));
        mToolIv.setImageResource(i == 3 ? R.mipmap.icon_tool_checked : R.mipmap.icon_tool_unchecked);

        mMineTv.setTextColor(getResources().getColor(i == 4 ? R.color.theme_color : R.color.txt_gray));
        mMineIv.setImageResource(i == 4 ? R.mipmap.icon_mine_checked : R.mipmap.icon_mine_unchecked);

        // Passing false jumps straight to the page without a scroll animation.
        mViewPager.setCurrentItem(currentIndex, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the layout is inflated with AppTheme.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);

        // Views must be bound before initView, because initView and selectTab use the bound
        // fields.
        ButterKnife.bind(this);
        // Registration comes before initView, so refresh events posted during startup work can
        // already reach onRefresh.
        RxBus.get().register(this);
        initView();

        CommonUtils.initOcr();
        showWelcomeAnchors();
    }

    /**
     * The remote array holds anchor names, then a flag, then a count. For ["A","B","1","3"], the
     * flag is "1" and the count is 3. With a stored counter of 1, the dialog shows anchors A and
     * B, then the counter becomes 2. Once the counter reaches 3, nothing is shown until the
     * counter is reset.
     */
    private void showWelcomeAnchors() {
        try {
            String[] newAnchorStrings = com.my.peiyine.common.config.RemoteConfig.getInstance().getNewAnchor();
            SharedPrefs.LogUtils.DebugLog.DebugLogger.d("newAnchor " + JsonUtils.toJson(newAnchorStrings));

            // A short array or a non-numeric last entry throws here, and the catch below resets
            // the counter to 0.
            int count = Integer.parseInt(newAnchorStrings[newAnchorStrings.length - 1]);
            String flag = newAnchorStrings[newAnchorStrings.length - 2];
            if (!"1".equals(flag)) return;

            // The stored counter is read with 0L as the default and cast to Long, so the value
            // stored under this key must be a Long.
            Long count1 = (Long) PrefsHelper.get(HomeActivity.this, "showWelcomeDialog", 0L);
            SharedPrefs.LogUtils.DebugLog.DebugLogger.d("count = " + count + ";" + "spCount = " + count1);
            if (count <= count1) return;

            List<Anchor> anchors = new ArrayList<>();
            // The loop stops before the flag and count entries. Names that AnchorManager cannot
            // resolve are skipped.
            for (int i = 0; i < newAnchorStrings.length - 2; i++) {
                String anchorName = newAnchorStrings[i];
                Anchor anchor = AnchorManager.instance().getAnchorByName(anchorName);
                if (anchor != null) {
                    anchors.add(anchor);
                }
            }
            SharedPrefs.LogUtils.DebugLog.DebugLogger.d(JsonUtils.toJson(anchors));
            // If no name resolves, the method returns before incrementing the counter, so an empty
            // list does not use up a showing.
            if (anchors.isEmpty()) {
                SharedPrefs.LogUtils.DebugLog.DebugLogger.e("anchors is empty");
                return;
            }
            AnchorAdapter4 adapter = new AnchorAdapter4(this);
            BottomDialog.BottomDialogBuilder builder = new BottomDialog.BottomDialogBuilder<>(this);
            // Dismissing the dialog by any route releases AudioPlayer. The more-anchors button
            // routes to openAnchorActivity.
            builder.setContentView(R.layout.dialog_welcome2)
                    .setGravity(Gravity.CENTER)
                    .setAnimStyle(R.style.ScaleAnimStyle)
                    .setOnDismissListener(dialog -> AudioPlayer.release())
                    .setOnClickListener(R.id.more_anchors_iv, this::openAnchorActivity)
                    .setOnClickListener(R.id.close, (dialog, view) -> dialog.dismiss());
            // The RecyclerView is looked up in the builder's content view and filled before show.
            setupAnchorList(anchors, (RecyclerView) builder.findViewById(R.id.recycler_view), adapter, builder);
            builder.show();

            // The counter is written only after show, so one welcome showing adds exactly 1.
            PrefsHelper.put(HomeActivity.this, "showWelcomeDialog", count1 + 1L);
            SharedPrefs.LogUtils.DebugLog.DebugLogger.d("count = " + count + ";" + "spCount = " + count1);
        } catch (Exception e) {
            // Any exception, whether from the config, parsing or dialog setup, sets the counter
            // back to 0.
            PrefsHelper.put(HomeActivity.this, "showWelcomeDialog", 0L);
        }
    }

    /**
     * Copies the chosen anchor's settings into SettingsStore, with speed fixed at 50 and the list
     * position stored as the emotion position. It then posts a "refresh" event with action
     * "anchor" to subscribers and records the choice in analytics with the label "欢迎".
     */
    private void sendWelcomeToAnchor(int position, Anchor anchor, String anchorId) {
        SettingsStore.getInstance().setIsSVipVoicePerson(anchor.getDetail().getAnchor().getIssvip());
        SettingsStore.getInstance().setVoicePersonId(anchorId);
        SettingsStore.getInstance().setVoicePersonName(anchor.getDetail().getAnchor().getName());
        SettingsStore.getInstance().setVoiceSpeed(50);
        SettingsStore.getInstance().setVoiceLanguage(anchor.getDetail().getAnchor().getLg());
        SettingsStore.getInstance().setIsSrt(anchor.getDetail().getAnchor().getIssrt());
        SettingsStore.getInstance().setVoiceEmotionPosition(position);
        RxBus.get().post("refresh", new RefreshEvent<String>("anchor"));
        RxBus.get().post("refresh", new RefreshEvent<String>("anchor"));
        EventTracker.onAnchorSelected("欢迎", anchor.getDetail().getAnchor().getId(), anchor.getDetail().getAnchor().getName());
    }

    /**
     * A null list returns early and leaves the RecyclerView without an adapter. The cast to
     * SimpleItemAnimator assumes the RecyclerView has its default item animator. Turning off
     * change animations stops updated rows from cross-fading.
     */
    private void setupAnchorList(List<Anchor> anchors, RecyclerView recyclerView, AnchorAdapter4 adapter, BottomDialog.BottomDialogBuilder<BottomDialog.BottomDialogBuilder<?>> dialog) {
        if (anchors == null) return;
        adapter.setItems(anchors);
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        // Only taps on the matching_payment_tv child of a row select an anchor; a tap elsewhere on
        // the row does nothing here.
        adapter.setChildClickListener(R.id.matching_payment_tv, (view, holder, position) -> onAnchorItemClick(dialog, adapter, view, holder, position));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void openAnchorActivity(BottomDialog dialog, View view) {
        // The dialog is dismissed before AnchorActivity starts, and that dismissal also releases
        // AudioPlayer through the dismiss listener.
        dialog.dismiss();
        Intent intent = new Intent(this, AnchorActivity.class);
        intent.putExtra("from", "tts");
        startActivity(intent);
    }

    /**
     * The date string built below drives two separate once-a-day checks: one for sign status and
     * one for the launch report and welcome reset.
     */
    private void initAppServices() {
        String today;
        String consultInviteDate;
        CommonUtils.init();

        Unicorn.initSdk();

        // Everything in this block runs only when the storage permission is held. The app
        // directories are created before the raw audio files are copied into the music directory
        // inside them.
        if (CommonUtils.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            CommonUtils.createAppDirs();
            UserManager.getInstance().onRefresh("");
            Keeper.getInstance(this).start();

            FileUtil.copyRawFile(this, R.raw.diamond, "diamond.mp3", StoragePaths.musicDirPath());
            FileUtil.copyRawFile(this, R.raw.samplebgm, "samplebgm.mp3", StoragePaths.musicDirPath());
            CommonUtils.setDefaultDuration(60.0F);
        }



        UserSession.getInstance();
        // The current userId is passed to CryptographicUtils along with this context. It is logged
        // both before and after the call.
        CryptographicUtils cryptographicUtils = new CryptographicUtils();
        SharedPrefs.LogUtils.DebugLog.DebugLogger.d("UserBizInfo.instance().userid = " + UserSession.getInstance().userId);
        cryptographicUtils.setUserId(UserSession.getInstance().userId, this);
        SharedPrefs.LogUtils.DebugLog.DebugLogger.d("UserBizInfo.instance().userid = " + UserSession.getInstance().userId);

        // Each event code becomes msg.what for messageHandler, so the matching membership dialog
        // is built on the handler's main looper whatever thread this callback runs on.
        EventPoster.getInstance(this).checkVipStatus("", new EventPoster.Listener() {
            @Override
            public void onResult(int event, String mesage) {
                Message msg = new Message();
                msg.what = event;
                msg.obj = mesage;
                messageHandler.sendMessage(msg);
            }
        });

        today = SettingsStore.getInstance().getSignDate();
        // The current time in seconds is formatted as yyyy-MM-dd. When it differs from the stored
        // sign date, the daily prefs are cleared and sign status is requested.
        consultInviteDate = CommonUtils.formatTime(System.currentTimeMillis() / 1000 + "", "yyyy-MM-dd");
        if (!consultInviteDate.equals(today)) {
            PrefsHelper.put(this, "SignStatus", false);
            PrefsHelper.put(this, "ShowCoupou", false);
            PrefsHelper.put(this, "RemoveCopyExtraction", 0);
            // The sign date is saved only when the request succeeds, so after a failure this reset
            // runs again on the next launch.
            requestSignStatus(consultInviteDate);
        }


        String sInviteDate = SettingsStore.getInstance().getVoiceTempDummy();
        if (!consultInviteDate.equals(sInviteDate)) {
            // An active date of "0" is treated as the first run: today is stored and nothing is
            // reported. Otherwise the welcome counter is reset, the daily report is sent and today
            // is stored, so both happen once a day.
            if (!sInviteDate.equals("0")) {
                PrefsHelper.put(HomeActivity.this, "showWelcomeDialog", 0L);

                com.my.peiyine.pay.AdReporter.getInstance().reportLaunch(HomeActivity.this);
                SettingsStore.getInstance().setIsRetainToday(consultInviteDate);
            }else{
                SettingsStore.getInstance().setIsRetainToday(consultInviteDate);
            }
        }

        // SynthesizerManage is set up only when the synthesizer is enabled and its type is 1.
        // "isShowYZS" is written as false in both branches.
        if(com.my.peiyine.common.config.RemoteConfig.getInstance().isSynthesizerEnabled()){
            PrefsHelper.put(this, "isShowYZS", false);
            if(com.my.peiyine.common.config.RemoteConfig.getInstance().getSynthesizerType() == 1) {
                SynthesizerManage.instance(this);
            }
        }else {
            PrefsHelper.put(this, "isShowYZS", false);
        }
    }

    /**
     * Parses the account info JSON into InviteInfo and takes its invitor list. A non-null list,
     * even an empty one, is posted to messageHandler as what 5. Failures are ignored.
     */
    private void requestInviter() {
        AccountService service = new AccountService(this);
        service.getAccountInfo(new AccountService.ResultCallback() {
            @Override
            public void onSuccess(final String data) {
                InviteInfo inviteInfo = JsonUtils.fromJson(data, InviteInfo.class);
                List<com.my.peiyine.bl.bizinterface.model.InviteInfo> inviteInfos = inviteInfo.invitor;
                if (inviteInfos != null) {
                    Message msng = new Message();
                    msng.obj = inviteInfos;
                    msng.what = 5;
                    messageHandler.sendMessage(msng);
                }
            }

            @Override
            public void onFailed(String message) {

            }
        });
    }

    private void onAnchorItemClick(BottomDialog.BottomDialogBuilder<BottomDialog.BottomDialogBuilder<?>> dialog, AnchorAdapter4 adapter, RecyclerView view, View holder, int position) {
        // The welcome dialog is closed before the selection is applied. The custom-anchor flag is
        // cleared so the chosen preset anchor is used.
        dialog.dismiss();
        SettingsStore.getInstance().setCustomAnchor(false);
        Anchor anchor = adapter.getItem(position);
        String anchorId = anchor.getDetail().getAnchor().getId();
        sendWelcomeToAnchor(position, anchor, anchorId);
    }

    /**
     * On success, this stores the date the caller computed, not the string the service returns. As
     * a result, the stored date always matches the one initAppServices compares against.
     */
    private void requestSignStatus(String date) {
        SignService service = new SignService(this);
        service.request(new SignService.Callback() {
            @Override
            public void onSuccess(String today) {
                SettingsStore.getInstance().setSignDate(date);
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Exit happens only when CommonUtils.isDoubleClick(2000) returns true; otherwise a toast
        // asks for another press.
        if (CommonUtils.isDoubleClick(2000)) {
            super.onBackPressed();
        } else {
            toast("再按一次退出");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops RxBus deliveries to this activity. Clearing the handler drops any
        // queued membership or inviter dialog and the delayed login task, so none of them runs
        // against a destroyed activity.
        RxBus.get().unregister(this);
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Delivered on the main thread, so the tab and bottom-bar changes below can touch views
     * directly. An event whose action is null would throw at the first equals.
     */
    @Subscribe(tags = {
            @Tag("refresh")
    }, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        String action = event.action;
        if (action.equals("login")) {
            // The login work runs 3000 ms later. It shows the reward dialog only when neither the
            // VIP nor the SVIP flag is "1". It requests inviters and reports the login only once
            // the session is loaded. It then clears the usage counters and reloads the anchors.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String vipFlag = SettingsStore.getInstance().getVipStatus();
                    String svipFlag = SettingsStore.getInstance().getSVipStatus();
                    if (!vipFlag.equals("1") && !svipFlag.equals("1")) {
                        final LoginRewardDialog dialog = new LoginRewardDialog(HomeActivity.this);
                        dialog.show();
                    }

                    if (UserSession.getInstance().loaded) {
                        requestInviter();
                        com.my.peiyine.pay.AdReporter.getInstance().reportAction(HomeActivity.this, "login");
                    }

                    SettingsStore.getInstance().setUsedCount(0);
                    SettingsStore.getInstance().setUsedDuration(0);
                    AnchorManager.instance().loadAnchors();
                }
            }, 3000);

            // This key is removed right away, not inside the delayed task.
            PrefsHelper.remove(this, "BizWXGetUrlRequest");
        } else if (action.equals("home_index")) {
            // event.index goes straight to selectTab without a range check.
            selectTab(event.index);
        } else if (action.equals("keyboard_open")) {
            // The bottom tab bar is hidden while the keyboard is open and shown again on
            // keyboard_close.
            mBottomLl.setVisibility(View.GONE);
        } else if (action.equals("keyboard_close")) {
            mBottomLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isResumed) {
            isResumed = true;
        }

        "dyad".equals(DeviceIdHolder.deviceIdCache);
        MobclickAgent.onResume(this);



        // The checker is created on the first resume and kept, so validity is checked again on
        // every resume with the same instance.
        if (versionChecker == null) {
            versionChecker = new VersionChecker(this);

        }
        if (!versionChecker.isValid()) {
            // When the version is not valid, the agreement dialog is shown. Confirming opens a web
            // page and then ends the process 5000 ms after that intent is started; cancelling does
            // nothing.
            AgreementDialog2.show(this, new ShareProgressDialog.ShareDialogListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.dubbing.example"));
                    HomeActivity.this.startActivity(intent);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    }, 5000);
                }

                @Override
                public void onCancel() {

                }
            }, getString(R.string.invalid_version));
        }
        // Runs on every resume, whether or not the dialog was shown.
        versionChecker.markChecked(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        "dyad".equals(DeviceIdHolder.deviceIdCache);
        // Matches MobclickAgent.onResume in onResume, so each resume and pause pair is counted as
        // one session span.
        MobclickAgent.onPause(this);
    }

}
