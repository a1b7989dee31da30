/*
 * Shows the invite-and-earn screen: commission rates from remote config, a fixed help text, invite
 * statistics from the account service, and two fragment pages under sliding tabs. The loaded
 * withdrawable amount is kept in a field that the withdraw dialog reads later. The share dialog
 * sets shareUrl before its WeChat option reads it. The link option reuses a time-stamped link kept
 * in preferences or, when that is absent or stale, asks WeixinClient for a token and then a link;
 * the callbacks come back through onShareTokenLoaded and onShareUrlLoaded, which cache the link
 * and show it on the UI thread.
 */
package com.my.peiyine.ui.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.base.ui.BottomDialog;
import com.my.peiyine.bl.bizinterface.AccountService;
import com.my.peiyine.bl.bizinterface.WeixinClient;
import com.my.peiyine.bl.bizinterface.model.InviteInfo;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.peiyine.cloud.file.ClipboardHelper;
import com.my.peiyine.ui.fragment.InviteEarnCashFragment;
import com.my.utils.strings.StringUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.TimeUtil;

public class InviteToEarnCashActivity extends BaseActivity  {
    private TextView inviteeCountTv;
    private TextView cumulativeIncomeTv;
    private TextView extractedTv;
    private TextView withdrawableTv;
    private TextView tierOneRateTv;
    private TextView tierTwoRateTv;
    private TextView tipsTv;
    private SlidingTabLayout tabLayout;
    /**
     * Stays "0" until loadInviteInfo succeeds, so tapping withdraw before then shows the
     * no-commission message.
     */
    private String withdrawableAmount = "0";
    private ViewPager viewPager;
    /**
     * Two titles, one for each page that MyPagerAdapter.getCount reports; tab i shows the fragment
     * built for position i.
     */
    private final String[] tabTitles = {"赚钱攻略", "打款晒单"};
    private MyPagerAdapter pagerAdapter;
    /**
     * Set in showShareDialog to the mini program start path plus "?userid=" and the user id,
     * before the dialog whose WeChat button leads to shareToWeixin is shown.
     */
    private String shareUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_to_earn_cash);
        initView();
    }

    private void initView() {
        View backView = findViewById(R.id.back);
        setImmersiveStatus(findViewById(R.id.title_rl), true);
        tabLayout = findViewById(R.id.stl_);
        viewPager = findViewById(R.id.vp);
        inviteeCountTv = findViewById(R.id.number_of_invitees_tv);
        cumulativeIncomeTv = findViewById(R.id.cumulative_income_tv);
        extractedTv = findViewById(R.id.extracted_tv);
        withdrawableTv = findViewById(R.id.can_be_withdrawn_tv);
        tierOneRateTv = findViewById(R.id.tier_one_commission_rate_tv);
        tierTwoRateTv = findViewById(R.id.tier_two_commission_rate_tv);
        tipsTv = findViewById(R.id.kind_tips_tv);
        backView.setOnClickListener(this::onBackClick);
        findViewById(R.id.withdrawn_tv).setOnClickListener(this::onWithdrawClick);
        findViewById(R.id.share_tv).setOnClickListener(this::onShareClick);
        findViewById(R.id.my_invitation_tv).setOnClickListener(this::onMyInvitationClick);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager, tabTitles);

        //获取佣金比例
        String[] proxyRewards = RemoteConfig.getInstance().getProxyReward().split(";");
        // The proxy reward string is split on ';': index 0 feeds tier one and index 1 feeds tier
        // two. Each part goes through multiplyDecimal with "100" and 0, so a fraction such as 0.3
        // becomes a percentage figure such as 30 for the commission_rate format.
        String tierTwoRate = String.format(getString(R.string.commission_rate),
                CommonUtils.multiplyDecimal(proxyRewards[1], "100", 0));
        String tierOneRate = String.format(getString(R.string.commission_rate),
                CommonUtils.multiplyDecimal(proxyRewards[0], "100", 0));
        {
            setAmountText(tierOneRateTv, tierOneRate);
            setAmountText(tierTwoRateTv, tierTwoRate);
            SpannableStringBuilder tips = new SpannableStringBuilder("1、如何提现?\n可在“用户中心->智能客服”联系客服提现。\n\n2、为什么我邀请的人充值后，我没有佣金？\n(1)被邀请人需要是没有使用过本产品的新用户。\n(2)被邀请人已经被其他用户邀请过了，不是你邀请的新用户。\n(3)需要通过本页面进行转发或生成专属海报推广才有效\n\n3.怎样才能赚更多的佣金？\n尽早邀请新用户锁定下级。\n");
            // These spans use fixed character offsets into the text above: bold on the three
            // headings (0-7, 29-51, 132-147) and the secondary colour on the answers between them.
            // Any edit to the text means recomputing every offset.
            tips.setSpan(new StyleSpan(Typeface.BOLD),0,7,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tips.setSpan(new StyleSpan(Typeface.BOLD),29,51,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tips.setSpan(new StyleSpan(Typeface.BOLD),132,147,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tips.setSpan(new ForegroundColorSpan(getColor(R.color.second_txt)),7,29,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tips.setSpan(new ForegroundColorSpan(getColor(R.color.second_txt)),51,132,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tips.setSpan(new ForegroundColorSpan(getColor(R.color.second_txt)),147,161,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod lets clickable spans respond to taps. The spans set above only
            // change style and colour.
            tipsTv.setMovementMethod(LinkMovementMethod.getInstance());
            tipsTv.setText(tips);
        }
        // Called last because its callback writes into the view fields bound above.
        loadInviteInfo();
    }

    /**
     * Enlarges only the last character of the text to 24dp; the true flag makes the size
     * density-independent. For a rate such as "30%", only the "%" is enlarged. The text must be
     * non-empty, or the span start becomes -1.
     */
    private void setAmountText(TextView amountTv, String amount) {
        SpannableStringBuilder tips = new SpannableStringBuilder(amount);
        tips.setSpan(new AbsoluteSizeSpan(24, true), amount.length() - 1, amount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountTv.setMovementMethod(LinkMovementMethod.getInstance());
        amountTv.setText(tips);
    }

    /**
     * Gives only the trailing unit character the title colour and an 18dp size. For "12人", only
     * "人" is styled, so callers always append a one-character unit.
     */
    private void setStatText(String stat, TextView statView) {
        SpannableStringBuilder statSpan = new SpannableStringBuilder(stat);
        statSpan.setSpan(new ForegroundColorSpan(getColor(R.color.title_txt)), stat.length() - 1, stat.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        statSpan.setSpan(new AbsoluteSizeSpan(18, true), stat.length() - 1, stat.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        statView.setMovementMethod(LinkMovementMethod.getInstance());
        statView.setText(statSpan);
    }

    private void onShareClick(View view) {
        showShareDialog();
    }

    private void onWithdrawClick(View view) {
        showWithdrawDialog();
    }

    private void loadInviteInfo() {
        // Fetches the account data asynchronously and fills the four statistic views when the
        // callback returns.
        new AccountService(this).getAccountInfo(new AccountService.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                // Null or empty data is skipped, and the views keep their previous text.
                if (!StringUtil.isNull(data)) {
                    InviteInfo info = JsonUtils.fromJson(data, InviteInfo.class);
                    setStatText(info.inviteNum + "人", inviteeCountTv);
                    setStatText(info.totalCash + "元", cumulativeIncomeTv);
                    // The amount already withdrawn is not sent; it is derived as total minus
                    // current cash. For example, totalCash 150 and cash 30 give "120元".
                    setStatText(CommonUtils.subtractDecimal(info.totalCash,info.cash,0) + "元", extractedTv);
                    // Saved for showWithdrawDialog, which parses it with BigDecimal.
                    withdrawableAmount = info.cash;
                    withdrawableTv.setText(String.format(getString(R.string.can_be_withdrawn), info.cash));
                    //记录下级数量
                    PrefsHelper.put(InviteToEarnCashActivity.this, "number_of_invitees",info.inviteNum);
                }
            }

            // Failures are ignored: the stat views keep their layout text and withdrawableAmount
            // keeps its last value.
            @Override
            public void onFailed(String msg) {

            }
        });
    };

    private void onBackClick(View view) {
        finish();
    }

    private void onMyInvitationClick(View view) {
        startActivity(new Intent(this,InvitedActivity.class));
    }

    private void showShareDialog() {
        // A guest is sent to the login screen, and no dialog opens, so shareUrl is left unchanged.
        if (!UserSession.getInstance().isLoggedIn()) {
            startActivity(new Intent(this,OtherLoginActivity.class));
            return;
        }
        shareUrl = RemoteConfig.getInstance().getMiniProgramStartPath() + "?userid=" + UserSession.getInstance().userId;
        final BottomDialog.BottomDialogBuilder dialogBuilder = new BottomDialog.BottomDialogBuilder(this);
        dialogBuilder.setLayout(R.layout.dialog_share2);
        dialogBuilder.setGravity(Gravity.BOTTOM);
        dialogBuilder.setAnimStyle(R.style.BottomAnimStyle);
        dialogBuilder.setClickListener(R.id.share_weixin, this::shareToWeixin);
        dialogBuilder.setClickListener(R.id.share_poster, this::openPoster);
        dialogBuilder.setClickListener(R.id.share_line, this::shareToLine);
        dialogBuilder.setCancelable(true);
        dialogBuilder.show();
    }

    /**
     * Opens the poster screen, then closes the share sheet it came from.
     */
    private void openPoster(BottomDialog dialog, View view) {
        startActivity(new android.content.Intent(InviteToEarnCashActivity.this, QrCodeActivity2.class));
        dialog.dismiss();
    }

    private void showWithdrawDialog() {
        final BottomDialog.BottomDialogBuilder dialogBuilder = new BottomDialog.BottomDialogBuilder(this);
        dialogBuilder.setLayout(R.layout.dialog_tips);
        dialogBuilder.setGravity(Gravity.CENTER);
        dialogBuilder.setAnimStyle(R.style.ScaleAnimStyle);
        dialogBuilder.setClickListener(R.id.ok_tv, (dialog, view) -> {
            dialog.dismiss();
        });
        dialogBuilder.setCancelable(false);
        TextView contentTv = (TextView) dialogBuilder.findView(R.id.content_tv);
        // intValue drops the fraction before the checks. For example, "199.99" becomes 199 and
        // gets the "reach 200 first" message, "200" gets the contact-support message, and "0" or a
        // negative value gets the no-commission message.
        BigDecimal amount = new BigDecimal(withdrawableAmount);
        int amountValue = amount.intValue();
        if (amountValue > 0 && amountValue < 200) {
            contentTv.setText("满200才能提现，继续分享赚佣金吧");
        } else if(amountValue >= 200) {
            contentTv.setText("可在“用户中心->智能客服”联系客服提现");
        } else {
            contentTv.setText("暂无佣金可提现，快去分享赚佣金吧");
        }
        dialogBuilder.show();
    }

    // 分两步获取推广链接：先请求凭证，凭证回调后再请求链接
    private void requestShareLink() {
        WeixinClient weixinClient = new WeixinClient(this);
        // The callback holds this activity and the same client, so the second request in
        // onShareTokenLoaded reuses that client.
        weixinClient.getAccessToken(new ShareTokenCallback(this, weixinClient));
    }

    private void requestShareUrl(WeixinClient weixinClient, String token) {
        weixinClient.generateUrlLink(token, new ShareUrlCallback(this));
    }

    private void showShareLinkOnUi(String url) {
        showShareLinkDialog(url);
    }

    private void cacheShareLink(String url) {
        String date = TimeUtil.now();
        // Cached as "timestamp;url". shareToLine splits on ';' and reads part 0 as the time and
        // part 1 as the link.
        String urlCacheInfo = date + ";" + url;
        PrefsHelper.put(this,"BizWXGetUrlRequest", urlCacheInfo);
        // The dialog is posted with runOnUiThread because this can run from a network callback,
        // and views must be created on the UI thread.
        runOnUiThread(() -> showShareLinkOnUi(url));
    }

    private void shareToLine(BottomDialog dialog, View view) {
        //检查链接缓存，存在且有效则直接弹框展示，否则刷新链接
        String urlCacheInfo = (String) PrefsHelper.get(this,"BizWXGetUrlRequest","");
        // With no cached entry, a new link is requested, and the dialog appears only after both
        // requests finish.
        if (StringUtil.isNull(urlCacheInfo)) {
            requestShareLink();
        } else {
            String[] params = urlCacheInfo.split(";");
            String date = TimeUtil.now();
            // The age is the current timestamp minus the saved one, worked out as a decimal with
            // scale 0 and then parsed as a long.
            String diff = CommonUtils.subtractDecimal(date,params[0],0);
            long savedTime = Long.parseLong(diff);
            // The limit is 1000*60*60*24 = 86,400,000 in the timestamps' unit. When the age
            // reaches it, a new link is requested; younger entries show the cached URL at once.
            if (savedTime >= 1000 * 60 * 60 * 24) {
                requestShareLink();
            } else {
                showShareLinkDialog(params[1]);
            }
        }
        // The share sheet closes on every path, even while a link request is still running.
        dialog.dismiss();
    }

    /**
     * Reuses the tips dialog layout: the OK button is relabelled as copy, and the dialog cannot be
     * cancelled, so closing it goes through copyLink.
     */
    private void showShareLinkDialog(String url){
        final BottomDialog.BottomDialogBuilder dialogBuilder = new BottomDialog.BottomDialogBuilder(this);
        dialogBuilder.setLayout(R.layout.dialog_tips);
        dialogBuilder.setGravity(Gravity.CENTER);
        dialogBuilder.setAnimStyle(R.style.ScaleAnimStyle);
        // The lambda captures url, so each dialog copies the link it was opened with.
        dialogBuilder.setClickListener(R.id.ok_tv,  (dialog, view) -> {
            copyLink(url, dialog, view);
        });
        dialogBuilder.setCancelable(false);
        TextView contentTv = (TextView) dialogBuilder.findView(R.id.content_tv);
        TextView okTv = (TextView) dialogBuilder.findView(R.id.ok_tv);
        contentTv.setText("成功获取您的专属推广链接（链接有效期时间29天），复制链接分享好友！");
        okTv.setText("复制");
        dialogBuilder.show();
    }

    /**
     * Puts the link on the clipboard, closes the dialog, then confirms with a toast.
     */
    private void copyLink(String url,  BottomDialog dialog, View view) {
        ClipboardHelper.copyToClipboard(InviteToEarnCashActivity.this, url);
        dialog.dismiss();
        toast("复制成功");
    }

    private void shareToWeixin(BottomDialog dialog, View view) {
        final IWXAPI shareApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // The web page link is a fallback for WeChat clients that cannot open mini programs.
        miniProgramObj.webpageUrl = "https://weixin.qq.com/"; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = RemoteConfig.getInstance().getShareVipSmallId();     // 小程序原始id
        // Opens the mini program at the start path with this user's id. shareUrl is set in
        // showShareDialog before this button can be reached.
        miniProgramObj.path = shareUrl;            //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = getString(R.string.app_name);                      // 小程序消息title
        msg.description = "";               // 小程序消息desc
        // Thumbnail bytes come from createThumbnail, a JPEG at quality 40.
        msg.thumbData = createThumbnail();                      // 小程序消息封面图片
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession; // 分享到会话
        shareApi.sendReq(req);
        dialog.dismiss();
    }

    /**
     * Assumes the thumbnail resource decodes to a BitmapDrawable, which the cast requires. JPEG
     * quality 40 keeps the byte array small enough to attach to the share message.
     */
    private byte[] createThumbnail() {
        Drawable drawable = getDrawable(R.mipmap.ic_weixin_thumb_data);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return baos.toByteArray();
    }

    // 由凭证回调调用
    public void onShareTokenLoaded(WeixinClient weixinClient, String token) {
        // The token is used only to request the URL link; the result comes back through
        // onShareUrlLoaded.
        requestShareUrl(weixinClient, token);
    }

    // 由链接回调调用
    public void onShareUrlLoaded(String url) {
        cacheShareLink(url);
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only
     * the first time a position is needed.
     */
    private static class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position, 0 or 1, tells the fragment which of the two tab pages to show.
            return InviteEarnCashFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
