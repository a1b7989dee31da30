/*
 * Shows the user-center screen: the signed-in or signed-out profile, the membership status and
 * entries that open other screens. The view is inflated once in onCreate and reused.
 * updateUserState is the central refresh. It runs at creation, when the fragment becomes visible,
 * and on handler message 2. RxBus "refresh" events reach onRefresh on the main thread and are
 * turned into delayed Handler messages whose what codes (0 to 6) pick the UI action. The loading
 * dialog is shared by messages 4 to 6, updateUserState and onDestroy. onClick serves every
 * clickable view and routes each tap to an activity, dialog or external request.
 */
package com.my.peiyine.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.mingyang.common.SessionManager;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.cloud.file.ClipboardHelper;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.pay.wxpay.EventPoster;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.CountdownHelper;
import com.my.peiyine.cloud.file.FaceImageUtil;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.dialog.EarnCoinDialog;
import com.my.peiyine.dialog.LoadingDialog;
import com.my.peiyine.action.Dispatchable;
import com.my.peiyine.action.HandlerHelper;
import com.my.peiyine.ui.usercenter.AboutActivity;
import com.my.peiyine.ui.usercenter.BillsActivity;
import com.my.peiyine.ui.usercenter.CharacterPackageActivity;
import com.my.peiyine.ui.usercenter.ChargeActivity;
import com.my.peiyine.ui.usercenter.FeedBackActivity;
import com.my.peiyine.ui.usercenter.FeedBackTypeActivity;
import com.my.peiyine.ui.usercenter.InviteToEarnCashActivity;
import com.my.peiyine.ui.usercenter.SettingsActivity;
import com.my.peiyine.ui.usercenter.UserInfoActivity;
import com.my.peiyine.ui.usercenter.WeChatServiceActivity;
import com.my.utils.strings.StringUtil;
import com.my.widget.CircleImageView;
import com.snowplowanalytics.snowplow.Snowplow;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener, Dispatchable {
    private TextView vipTitleTv,
            vipTimeTv,
            remainingCharactersTv,
            buyCharacterPackTv;
    View rootView;
    TextView refreshVipTv,
            usernameTv,
            userIdTv;
    CircleImageView userIcon;
    /**
     * vipState holds the normal-member status and vipFlag the super-member status. Both are
     * reloaded from SettingsStore in onCreate and in updateUserState, then compared with "1", "0"
     * and "-1".
     */
    String vipState,
            vipFlag;

    LinearLayout loginedLayout,
            freeMembershipLayout,
            reportLayout;

    /**
     * Child area that message 3 empties and that the member branches of updateUserState hide.
     */
    private ViewGroup container;
    private RelativeLayout
            vipLayout,
            unloginLayout;
    /**
     * Set true when message 4 shows the login dialog. It is reset to false only by message 5, and
     * only if that dialog was showing.
     */
    private boolean isLoggingIn;
    /**
     * Mini-program user name, read once in onCreate. When it is empty, the free-membership entry
     * is hidden.
     */
    private String miniProgramPath;

    /**
     * Created on the first refresh-VIP tap and reused by later taps.
     */
    CountdownHelper countDownTimer;
    /**
     * Created lazily by message 4. It is set back to null after each dismissal, so the next
     * message 4 builds a new dialog.
     */
    LoadingDialog loadingDialog;

    /**
     * Message codes: 0 sets the avatar bitmap, 1 refreshes the avatar files and ID text, 2
     * recreates app directories and refreshes all state, 3 empties the container, 4 shows the
     * login dialog, and 5 and 6 dismiss it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // The sender must put a Bitmap in msg.obj, otherwise the cast throws
                // ClassCastException.
                case 0:
                    userIcon.setImageBitmap((Bitmap) msg.obj);
                    break;
                case 1:
                    refreshAvatar();
                    break;
                // App directories are created before the refresh, so the avatar files written by
                // refreshAvatar have a place to go.
                case 2:
                    CommonUtils.createAppDirs();
                    updateUserState();
                    break;
                case 3:
                    container.removeAllViews();
                    break;
                case 4:
                    isLoggingIn = true;
                    // An existing dialog is reused. Touching outside it cannot close it.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(requireActivity(), "登录中...");
                        loadingDialog.setCanceledOnTouchOutside(false);
                    }
                    loadingDialog.showDialog();

                    break;
                case 5:
                    // Nothing happens unless the dialog exists and is showing. In that case
                    // isLoggingIn stays as it was.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        isLoggingIn = false;
                        loadingDialog = null;
                    }
                    break;
                case 6:
                    // Same dismissal as message 5, but isLoggingIn is left unchanged.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
            }
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lets onRefresh receive "refresh" events. It is paired with unregister in
        // onDestroy.
        RxBus.get().register(this);

        // Inflating here needs an attached activity. Because attachToRoot is false, the view pager
        // only supplies layout params and the view is not added to it.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        rootView = inflater.inflate(R.layout.fragment_user_center3, (ViewGroup) getActivity().findViewById(
                R.id.viewpager), false);
        userIdTv = rootView.findViewById(R.id.user_id);
        userIcon = (CircleImageView) rootView.findViewById(R.id.usericon);
        userIcon.setOnClickListener(this);
        rootView.findViewById(R.id.login_btn).setOnClickListener(this);
        unloginLayout = (RelativeLayout) rootView.findViewById(R.id.unlogin_layout);
        vipLayout = (RelativeLayout) rootView.findViewById(R.id.vip_layout);
        loginedLayout = (LinearLayout) rootView.findViewById(R.id.logined_layout);
        usernameTv = (TextView) rootView.findViewById(R.id.username);
        refreshVipTv = rootView.findViewById(R.id.refresh_vip_tv);
        vipTitleTv = rootView.findViewById(R.id.vip_title_tv);
        buyCharacterPackTv = rootView.findViewById(R.id.buy_character_pack_tv);
        remainingCharactersTv = rootView.findViewById(R.id.remaining_characters_tv);
        vipTimeTv = rootView.findViewById(R.id.m_vip_time_tv);

        reportLayout = rootView.findViewById(R.id.report_ll);

        rootView.findViewById(R.id.order_history).setOnClickListener(this);
        rootView.findViewById(R.id.m_earn_coin_ll).setOnClickListener(this);
        rootView.findViewById(R.id.m_help_ll).setOnClickListener(this);
        rootView.findViewById(R.id.m_set_ll).setOnClickListener(this);
        rootView.findViewById(R.id.m_about_ll).setOnClickListener(this);
        rootView.findViewById(R.id.m_contact_ll).setOnClickListener(this);
        rootView.findViewById(R.id.m_vip_iv).setOnClickListener(this);
        rootView.findViewById(R.id.copy_id_tv).setOnClickListener(this);
        rootView.findViewById(R.id.open_vip_ll).setOnClickListener(this);
        rootView.findViewById(R.id.make_money_by_promoting_ll).setOnClickListener(this);

        reportLayout.setOnClickListener(this);
        rootView.findViewById(R.id.help_iv).setOnClickListener(this);

        refreshVipTv.setOnClickListener(this);
        freeMembershipLayout = rootView.findViewById(R.id.free_membership_ll);
        freeMembershipLayout.setOnClickListener(this);
        miniProgramPath = RemoteConfig.getInstance().getMiniProgramUserName();
        if (StringUtil.isEmpty(miniProgramPath)) {
            freeMembershipLayout.setVisibility(View.GONE);
        } else {
            freeMembershipLayout.setVisibility(View.VISIBLE);
        }
        container = (ViewGroup) rootView.findViewById(R.id.container);
        // When the VIP-info flag is true, the layout keeps the visibility set in the XML.
        // Otherwise it is hidden.
        if (RemoteConfig.getInstance().isVipInfoVisible()) {
        } else if (vipLayout != null) {
            vipLayout.setVisibility(View.GONE);
        }

        vipState = SettingsStore.getInstance().getVipStatus();
        vipFlag = SettingsStore.getInstance().getSVipStatus();

        // The feedback entry is only ever made visible, here and in updateUserState. No code in
        // this class hides it.
        if (SettingsStore.getInstance().isShowFeedBack()) {
            reportLayout.setVisibility(View.VISIBLE);
        }
        // Renders the initial state before the view is handed out by onCreateView.
        updateUserState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the same view built in onCreate on every call.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending messages 0 to 3 are dropped on pause. Messages 4 to 6 stay queued, so
        // login-dialog show and dismiss still run after pause.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
    }

    /**
     * refreshEvent.action must be non-null. Unknown types are ignored.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent refreshEvent) {
        // The action is compared with equals, so a null action throws NullPointerException. An
        // unmatched action posts nothing.
        String refreshFlag = refreshEvent.action;
        if (refreshFlag.equals("userinfo")) {
            // Both messages have the same one-second delay and are queued in send order, so the
            // dialog is dismissed before the refresh runs.
            handler.sendEmptyMessageDelayed(5, 1000);
            handler.sendEmptyMessageDelayed(2, 1000);

        } else if (refreshFlag.equals("coin")) {
            handler.sendEmptyMessageDelayed(1, 1000);
        } else if (refreshFlag.equals("ad")) {
            handler.sendEmptyMessageDelayed(3, 1000);
        } else if (refreshFlag.equals("logining")) {
            // Showing the login dialog is delayed 200 ms. The other actions wait 1000 ms.
            handler.sendEmptyMessageDelayed(4, 200);
        } else if (refreshFlag.equals("login_complete")) {
            handler.sendEmptyMessageDelayed(5, 1000);
        } else if (refreshFlag.equals("hide_logining")) {
            handler.sendEmptyMessageDelayed(6, 1000);
        }

    }

    /**
     * Resets the header and membership texts to their signed-out values.
     */
    private void showLoggedOutState() {

        // When the fragment is detached, the method returns at once. getString would otherwise
        // need an activity.
        if (getActivity() == null) {
            return;
        }
        usernameTv.setText(getString(R.string.login_hint));
        unloginLayout.setVisibility(View.VISIBLE);
        loginedLayout.setVisibility(View.GONE);
        // Runs before the default image is set, so the icon always ends on avatar_default. When
        // there is no user ID, refreshAvatar does nothing.
        refreshAvatar();
        userIcon.setImageResource(R.drawable.avatar_default);
        vipTitleTv.setText("开通会员");
        buyCharacterPackTv.setText("查看会员权益");
        buyCharacterPackTv.setClickable(false);
        remainingCharactersTv.setText("享受会员权益");
        vipTimeTv.setText("你还不是VIP会员哦~");
        // The device ID comes straight from CommonUtils.getDeviceId. The signed-in path prefers
        // the session's deviceId.
        CryptographicUtils cryptographicUtils = new CryptographicUtils();
        cryptographicUtils.setDeviceId(CommonUtils.getDeviceId(getActivity()));
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every case. Each case sets its own target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.usericon:
            case R.id.login_btn:
                if (UserSession.getInstance().isLoggedIn()) {
                    intent.setClass(getActivity(), UserInfoActivity.class);
                    startActivity(intent);
                } else {
                    // Login starts only when CommonUtils.isFastClick(800) returns false.
                    if (!CommonUtils.isFastClick(800)) {
                        CommonUtils.startLogin(getActivity());
                    }
                }
                break;
            case R.id.order_history:
                intent.setClass(getActivity(), BillsActivity.class);
                startActivity(intent);
                break;
            case R.id.buy_character_pack_tv:
                intent.setClass(requireActivity(), CharacterPackageActivity.class);
                startActivity(intent);
                break;
            case R.id.refresh_vip_tv:
                // The button stays disabled until the 10-second countdown finishes, ticking every
                // 1000 ms. For example, 7400 ms left shows as 7s, because 7400 / 1000 = 7 in
                // integer division.
                refreshVipTv.setClickable(false);
                if (countDownTimer == null) {
                    countDownTimer = new CountdownHelper(10 * 1000, 1000);
                }
                countDownTimer.startCountdown(new CountdownHelper.CountdownListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        refreshVipTv.setText("已刷新(" + millisUntilFinished / 1000 + "s)");
                    }

                    @Override
                    public void onFinish() {
                        refreshVipTv.setText("刷新会员");
                        refreshVipTv.setClickable(true);
                    }
                }, "refresh_vip");
                // The event is posted at the moment the countdown starts, without waiting for it
                // to finish.
                EventPoster.getInstance(getActivity()).post("", null);
                break;
            case R.id.report_ll:

                // When feedback display is off, the tap opens FeedBackActivity and returns early.
                // When it is on, it opens the feedback-type screen.
                if (!SettingsStore.getInstance().isShowFeedBack()) {
                    intent.setClass(getActivity(), FeedBackActivity.class);
                    startActivity(intent);
                    return;
                }
                intent.setClass(getActivity(), FeedBackTypeActivity.class);
                startActivity(intent);
                break;
            case R.id.free_membership_ll:
                // A new API object is created on every tap. The request targets miniProgramPath,
                // which is non-empty whenever this entry is visible.
                IWXAPI api = WXAPIFactory.createWXAPI(requireActivity(), "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req miniProgramReq = new WXLaunchMiniProgram.Req();
                miniProgramReq.userName = miniProgramPath;
                String xcxPath = RemoteConfig.getInstance().getMiniProgramPagePath();
                // The page path is set only when remote config supplies one. Otherwise the request
                // carries no path.
                if (!StringUtil.isEmpty(xcxPath)) {
                    miniProgramReq.path = xcxPath;
                }
                miniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                api.sendReq(miniProgramReq);
                break;
            case R.id.copy_id_tv:
                // Copies the text exactly as shown, which refreshAvatar formats through
                // R.string.user_id, not the bare ID.
                ClipboardHelper.getInstance().copy(getActivity(), userIdTv.getText().toString());
                break;
            case R.id.m_help_ll:
            case R.id.help_iv:
                // Help needs a signed-in user. Otherwise login starts. When signed in, the
                // customer-service flag chooses between CommonUtils.openCustomerService(0, …) and
                // the WeChat service screen.
                if (!UserSession.getInstance().isLoggedIn()) {
                    CommonUtils.startLogin(getActivity());
                } else {
                    if (RemoteConfig.getInstance().isCustomerServiceEnabled()) {
                        CommonUtils.openCustomerService(0, getActivity());
                    } else {
                        startActivity(new Intent(getActivity(), WeChatServiceActivity.class));
                    }
                }
                break;
            case R.id.m_about_ll:
                intent.setClass(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.m_set_ll:
                intent.setClass(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.m_vip_iv:
            case R.id.open_vip_ll:
                intent.setClass(getActivity(), ChargeActivity.class);
                startActivity(intent);
                break;
            case R.id.make_money_by_promoting_ll:
                intent.setClass(requireActivity(), InviteToEarnCashActivity.class);
                startActivity(intent);
                break;
            case R.id.m_earn_coin_ll:
                new EarnCoinDialog(getActivity()).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only when the fragment becomes visible. Becoming hidden changes nothing.
        if (isVisibleToUser) {
            updateUserState();
        }
    }

    private void refreshAvatar() {
        // A null or empty user ID leaves the ID text and the files untouched.
        if (UserSession.getInstance().userId == null
                || UserSession.getInstance().userId.length() <= 0) return;
        if (getActivity() == null) return;
        userIdTv.setText(String.format(getString(R.string.user_id), UserSession.getInstance().userId));
        final String fbImage = Environment.getExternalStorageDirectory() + "/.peyine_face";
        final File saveImage = new File(fbImage);
        // The face image is generated only when the file is absent. An existing file is left as
        // is.
        if (!saveImage.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.face);
            // Draws "ID:" plus the user ID on the face resource in black, using the arguments 4, 3
            // and 3 as passed to FaceImageUtil.
            bitmap = FaceImageUtil.drawTextOnBitmap(getActivity(), bitmap,
                    "ID:" + UserSession.getInstance().userId,
                    4,
                    Color.parseColor("#000000"), 3, 3);
            CommonUtils.saveBitmap(bitmap, fbImage);
        }

        final String fbImage2 = Environment.getExternalStorageDirectory() + "/.peyine_face2";
        // The second image is a plain copy of the face2 resource, written only when the file is
        // absent.
        if(!FileUtil.exists(fbImage2)){
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.face2);
            CommonUtils.saveBitmap(bitmap, fbImage2);
        }
    }

    /**
     * 更新用户信息
     */
    public void updateUserState() {
        // Copies the session's user ID and sid into the SessionManager config. The whole config,
        // serialized to JSON, then becomes the app ID of the "appTracker" Snowplow tracker. Any
        // exception is logged and the UI update below still runs.
        try {
            SessionManager.getInstance().getConfig()
                    .setUserId(UserSession.getInstance().userId);
            SessionManager.getInstance()
                    .getConfig().setSid(UserSession.getInstance().sid);

            if (Snowplow.getTracker("appTracker") != null) {
                Snowplow.getTracker("appTracker")
                        .setAppId(JsonUtils.toJson(SessionManager.getInstance()
                                .getConfig()));
            } else {
                DebugLogger.log("Snowplow.getTracker(AppConfig.APP_TRACKER) is null");
            }
        } catch (Exception e) {
            DebugLogger.error(e.getMessage());
        }
        if (UserSession.getInstance().isLoggedIn()) {
            unloginLayout.setVisibility(View.GONE);
            loginedLayout.setVisibility(View.VISIBLE);

            CryptographicUtils cryptographicUtils = new CryptographicUtils();
            // Uses the session's deviceId when present and falls back to the ID read from the
            // device.
            if (StringUtil.isEmpty(UserSession.getInstance().deviceId)) {
                cryptographicUtils.setDeviceId(CommonUtils.getDeviceId(requireActivity()));
            } else {
                cryptographicUtils.setDeviceId(UserSession.getInstance().deviceId);
            }

            // A signed-in state means the login dialog is no longer needed, so it is cancelled
            // here too.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog = null;
            }

            usernameTv.setText(UserSession.getInstance().getDisplayName());
            refreshAvatar();
            String avatar = UserSession.getInstance().photo;
            // Loads UserSession.photo into the icon, with avatar_default passed as both
            // placeholder arguments.
            ImageLoader imageLoader = ImageLoader.with(requireActivity());
            imageLoader.placeholder(R.drawable.avatar_default, R.drawable.avatar_default);
            imageLoader.load(avatar);
            imageLoader.into(userIcon);
            SettingsStore.getInstance().setLoginFlag("1");
            String avipTime = SettingsStore.getInstance().getVipEndTime();
            vipState = SettingsStore.getInstance().getVipStatus();
            vipFlag = SettingsStore.getInstance().getSVipStatus();
            // Branches are checked in order: both flags empty, then vipFlag "1" (super member wins
            // over vipState), vipState "-1", vipState "1", and finally either flag "0". Any other
            // combination leaves the membership texts as they were.
            if (StringUtil.isEmpty(vipState) && StringUtil.isEmpty(vipFlag)) {
                remainingCharactersTv.setText("你还不是VIP会员哦~");
                vipTimeTv.setText("你还不是VIP会员哦~");
                buyCharacterPackTv.setText("查看会员权益");
                buyCharacterPackTv.setClickable(false);
            } else if ("1".equals(vipFlag)) {
                vipTitleTv.setText("超级会员");
                buyCharacterPackTv.setText("查看会员权益");
                buyCharacterPackTv.setClickable(false);

                String svipTime = SettingsStore.getInstance().getSVipEndTime();
                if (StringUtil.isEmpty(svipTime)) {
                    vipTimeTv.setText("-");
                } else {
                    // Marks the VIP valid whenever an end time exists. This method never sets it
                    // back to false.
                    SettingsStore.getInstance().setVipValid(true);
                    // an end date more than 30 years ahead counts as lifetime membership
                    if (Integer.parseInt(svipTime.substring(0, 4)) -
                            Integer.parseInt(CommonUtils.formatTimestamp("" + System.currentTimeMillis() / 1000, "yyyy")) > 30) {
                        remainingCharactersTv.setText("终身享受会员权益");
                        vipTimeTv.setText("超级会员：终身会员");
                    } else {
                        // Shows the first ten characters of the end time, so the string must be at
                        // least ten characters long or substring throws.
                        vipTimeTv.setText("超级会员：" + svipTime.substring(0, 10));
                    }
                }
                // The container is hidden for super members.
                container.setVisibility(View.GONE);
            } else if ("-1".equals(vipState)) {
                remainingCharactersTv.setText("你还不是VIP会员哦~");
                vipTimeTv.setText("你还不是VIP会员哦~");
                vipTitleTv.setText("开通会员");
                // remainingCharactersTv is set twice in this branch, and the later text is the one
                // shown.
                remainingCharactersTv.setVisibility(View.VISIBLE);
                remainingCharactersTv.setText("享受更多会员权益");
                buyCharacterPackTv.setText("查看会员权益");
                buyCharacterPackTv.setClickable(false);

            } else if ("1".equals(vipState)) {
                container.setVisibility(View.GONE);
                vipTitleTv.setText("普通会员");
                buyCharacterPackTv.setText("查看会员权益");
                buyCharacterPackTv.setClickable(false);

                if (StringUtil.isEmpty(avipTime)) {
                    remainingCharactersTv.setText("-");
                } else {
                    SettingsStore.getInstance().setVipValid(true);
                    // The first four characters must parse as a year, or NumberFormatException
                    // escapes this method. Example: with the current year Y and an end year Y+31,
                    // 31 > 30 gives lifetime text. An end year of Y+30 gives 30, which is not >
                    // 30, so the date is shown instead.
                    if (Integer.parseInt(avipTime.substring(0, 4)) -
                            Integer.parseInt(CommonUtils.formatTimestamp("" + System.currentTimeMillis() / 1000, "yyyy")) > 30) {
                        remainingCharactersTv.setText("终身享受普通会员权益");
                        vipTimeTv.setText("普通会员：终身会员");
                    } else {
                        vipTimeTv.setText("普通会员：" + avipTime.substring(0, 10));
                    }
                }
                container.setVisibility(View.GONE);
            } else if ("0".equals(vipState) || "0".equals(vipFlag)) {
                vipTimeTv.setText("会员已过期，请及时续费");

                vipTitleTv.setText("开通会员");
                remainingCharactersTv.setText("享受更多会员权益");
                buyCharacterPackTv.setText("查看会员权益");
                buyCharacterPackTv.setClickable(false);
            }
            if (SettingsStore.getInstance().isShowFeedBack()) {
                reportLayout.setVisibility(View.VISIBLE);
            }

        } else {
            try {
                // Clears the identity in the session config before the signed-out UI is shown.
                // Failures are printed and ignored.
                SessionManager.getInstance().getConfig().setUserId("");
                SessionManager.getInstance().getConfig().setSid("");
            } catch (Exception e) {
                e.printStackTrace();
            }
            showLoggedOutState();
        }
    }

    @Override
    public boolean post(Runnable r) {
        // Each Dispatchable method hands this fragment to HandlerHelper and returns that helper's
        // result.
        return HandlerHelper.post(this, r);
    }

    @Override
    public boolean postAtTime(Runnable r, long uptimeMillis) {
        return HandlerHelper.postAtTime(this, r, uptimeMillis);
    }

    @Override
    public boolean postDelayed(Runnable r, long delayMillis) {
        return HandlerHelper.postDelayed(this, r, delayMillis);
    }

    @Override
    public void removeCallbacks() {
        HandlerHelper.removeCallbacks(this);
    }
}
