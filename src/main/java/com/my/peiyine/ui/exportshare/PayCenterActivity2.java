/*
 * Builds a payment screen from the intent, converts the needed coins into a price, and starts a
 * WeChat or Alipay payment for either a coin top-up or one work's export. The mode comes from
 * isCoinPay, which is read both when drawing the screen and when handling events, so the same
 * intent extras steer every step. Results come back as RxBus refresh events. On the coin path the
 * coins are added to the local balance. On the work path the WeChat order number is stored, and
 * then the work is marked as purchased.
 */
package com.my.peiyine.ui.exportshare;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TTSDatabase;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.dialog.DialogHelper;
import com.my.peiyine.pay.wxpay.PayHelper;
import com.my.peiyine.pay.wxpay.WxPayManager;
import com.my.utils.strings.StringUtil;

/**
 * 金币支付中心，金币不够时打开：
 * <ul>
 * <li>"type" = {@link DialogHelper#TYPE_PAY}，"coins" = 需要的金币：按 {@link #COINS_PER_YUAN} 折成金额，
 * 用微信（payMode 0）或支付宝（payScene 0）买这些金币，支付成功（"pay_vip_success"）后记入本地金币余额；</li>
 * <li>"data" = 作品（TTSData）：直接付现金买这条作品的导出（payMode / payScene 4）；微信下单时记下订单号
 * （isCash、orderId，导出前由 CheckOrderStatus 向服务端核对），支付成功（"pay_export_success"）后作品记为已购买。</li>
 * </ul>
 * 支付结果只来自支付 SDK（微信、支付宝），这里不做任何赠送。
 */
public class PayCenterActivity2 extends BaseActivity implements View.OnClickListener {
    /** 1 元可买的金币数 */
    public static final int COINS_PER_YUAN = 10;

    private TTSData ttsData;
    private int coins;
    /**
     * Price in yuan. It is fixed in onCreate and used both for the label and for the order amount.
     */
    private double cost;
    /** 1 微信支付，2 支付宝 */
    private int payChannel = 2;
    private ImageView wechatCheckImage;
    private ImageView alipayCheckImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_center2);
        RxBus.get().register(this);
        ttsData = (TTSData) getIntent().getSerializableExtra("data");
        coins = getIntent().getIntExtra("coins", 0);
        // Without an explicit coin count, the work's fee is used, or its coins field when the fee
        // is not positive. With neither, coins stays 0.
        if (coins <= 0 && ttsData != null) {
            coins = ttsData.fee > 0 ? ttsData.fee : ttsData.coins;
        }
        // 至少一分钱
        cost = Math.max(0.01, Math.round(coins * 100.0 / COINS_PER_YUAN) / 100.0);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    private boolean isCoinPay() {
        // A missing work always means a top-up. When a work is present, the "type" extra decides,
        // so a work can also arrive with a coin request.
        return ttsData == null || DialogHelper.TYPE_PAY.equals(getIntent().getStringExtra("type"));
    }

    private void initView() {
        applyImmersiveTop(findViewById(R.id.title_layout));
        TextView titleText = findViewById(R.id.m_title_tv);
        TextView descText = findViewById(R.id.m_desc_tv);
        TextView coinsText = findViewById(R.id.m_coins_tv);
        TextView priceText = findViewById(R.id.m_price_tv);
        wechatCheckImage = findViewById(R.id.m_choose_wx_iv);
        alipayCheckImage = findViewById(R.id.m_choose_ali_iv);
        // The balance is read once, for display only.
        int balance = TTSDatabase.getInstance(this).getCoins();
        if (isCoinPay()) {
            titleText.setText(getString(R.string.charge_coin));
            descText.setText(getString(R.string.coin_not_enough) + "，充值后即可继续使用");
            coinsText.setText("充值 " + coins + " " + getString(R.string.coins) + "（当前余额 " + balance + "）");
        } else {
            titleText.setText("购买作品");
            String name = StringUtil.isEmpty(ttsData.title) ? ttsData.desc : ttsData.title;
            descText.setText("导出作品：" + (name == null ? "" : name));
            coinsText.setText("作品价格 " + coins + " " + getString(R.string.coins) + "（当前余额 " + balance + "）");
        }
        priceText.setText("需支付：￥" + CommonUtils.formatNumber("#.##", "" + cost));
        // The WeChat row is hidden when remote config turns WeChat pay off. Its click listener is
        // still set below, but a hidden row cannot be tapped.
        if (!RemoteConfig.getInstance().isShowWechatPay()) {
            findViewById(R.id.m_wechat_ll).setVisibility(View.GONE);
        }
        findViewById(R.id.m_back_iv).setOnClickListener(this);
        findViewById(R.id.m_wechat_ll).setOnClickListener(this);
        findViewById(R.id.m_alipay_ll).setOnClickListener(this);
        findViewById(R.id.m_pay_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.m_back_iv) {
            finish();
        } else if (id == R.id.m_wechat_ll) {
            payChannel = 1;
            wechatCheckImage.setImageResource(R.mipmap.icon_choice_pay);
            alipayCheckImage.setImageResource(R.mipmap.icon_unchice_pay);
        } else if (id == R.id.m_alipay_ll) {
            payChannel = 2;
            wechatCheckImage.setImageResource(R.mipmap.icon_unchice_pay);
            alipayCheckImage.setImageResource(R.mipmap.icon_choice_pay);
        } else if (id == R.id.m_pay_tv) {
            pay();
        }
    }

    private void pay() {
        // Payment needs a logged-in user. Otherwise the login screen opens and no order is
        // started.
        if (!UserSession.getInstance().isLoggedIn()) {
            CommonUtils.goLogin(this);
            return;
        }
        if (isCoinPay()) {
            String subject = coins + getString(R.string.coins);
            if (payChannel == 1) {
                // Coin top-ups use scene 0 on both channels, with the same cost passed as both
                // amount arguments.
                WxPayManager.getInstance(this).payByMode(subject, cost, cost, 0, this);
            } else {
                PayHelper.getInstance(this).payOrder(subject, cost, cost, 0, this);
            }
        } else {
            if (payChannel == 1) {
                // Work purchases use scene 4. The WeChat call takes only the amount and the scene,
                // and its order number arrives later in a "pay_cash" event.
                WxPayManager.getInstance(this).payCash(this, cost, 4);
            } else {
                String subject = StringUtil.isEmpty(ttsData.title) ? "作品导出" : ttsData.title;
                PayHelper.getInstance(this).payOrder(subject, cost, cost, 4, this);
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        // A work is needed to attach the order number to; without one the event is ignored.
        if ("pay_cash".equals(event.action) && ttsData != null) {
            // 微信现金订单：记下订单号，导出前向服务端核对是否已付
            ttsData.isCash = true;
            ttsData.orderId = event.getOrderNo();
            TtsDataDao.getInstance(this).update(ttsData);
        } else if ("pay_export_success".equals(event.action) && !isCoinPay()) {
            // isCoinPay returned false, so ttsData is not null here.
            ttsData.mp3Purchased = true;
            TtsDataDao.getInstance(this).update(ttsData);
            toast("支付成功，可以导出作品了");
            finish();
        } else if ("pay_vip_success".equals(event.action) && isCoinPay()) {
            TTSDatabase database = TTSDatabase.getInstance(this);
            // The credit is the coin count this screen was opened with. A "coin" refresh event
            // then tells other subscribers that the balance changed.
            database.setCoins(database.getCoins() + coins);
            RxBus.get().post("refresh", new RefreshEvent<>("coin"));
            finish();
        }
    }
}
