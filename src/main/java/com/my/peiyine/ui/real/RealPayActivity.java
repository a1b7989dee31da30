/*
 * Shows a checkout screen for a RealInfo order passed in the launching intent and starts payment
 * through one of two handlers. onCreate reads the "type" and "realInfo" extras, binds the views,
 * then bindPayInfo computes the prices, shows or hides the summary rows and writes paid, fee and
 * status back into the same RealInfo that onClick later hands to the pay call. Taps on the channel
 * rows switch the selected handler; tapping pay either starts payment or, with no logged-in
 * session, offers a login dialog. Between onCreate and onDestroy the activity listens on the RxBus
 * "refresh" tag and, on a payment success event, tells other screens to refresh, opens
 * OrderActivity and closes itself.
 */
package com.my.peiyine.ui.real;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.RealAnchorManager;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.pay.wxpay.PayHelper;
import com.my.peiyine.pay.wxpay.WxPayManager;
import com.my.peiyine.dialog.ConfirmDialog;
import com.my.utils.strings.StringUtil;

public class RealPayActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Deserialized from the "realInfo" extra; bindPayInfo overwrites its anchorprice, paid, fee
     * and status, and sometimes isaudition and bgmname, before it is passed to the payment call.
     */
    RealInfo realInfo;

    /**
     * Whole amounts shown with a yuan suffix: giftAmount is the coupon deduction, basePrice the
     * text-length price, videoPrice the flat video surcharge and paidAmount the amount actually
     * charged.
     */
    int giftAmount;
    int basePrice;
    int videoPrice;
    int paidAmount;

    /**
     * onClick sends the value 1 to WxPayManager and any other value to PayHelper, so the WeChat
     * handler is used until the Alipay row is tapped.
     */
    int payChannel=1;
    /**
     * Gross amount recorded in realInfo.fee; in pay mode it may drop its fixed 10 depending on
     * isaudition.
     */
    int totalFee;
    /**
     * Only the exact value "pay" selects the itemised checkout; any other value takes the flat 10
     * charge branch.
     */
    String payType;

    RelativeLayout titleLayout;

    ImageView backImage;
    TextView titleText;

    TextView sizeText;

    LinearLayout musicLayout;
    TextView musicText;

    LinearLayout videoLayout;
    TextView videoPriceText;

    LinearLayout auditionLayout;
    TextView auditionPriceText;

    LinearLayout txtLayout;
    TextView txtPriceText;

    LinearLayout couponLayout;
    TextView couponText;
    View couponLine;


    LinearLayout totalLayout;
    TextView totalPriceText;

    LinearLayout wechatLayout;
    ImageView wechatCheckImage;

    LinearLayout alipayLayout;
    ImageView alipayCheckImage;

    TextView payText;



    /**
     * Must run after setContentView and before bindPayInfo, which writes into these views; this
     * activity is the click listener for the pay button, both channel rows and the back arrow.
     */
    private void initView(){
        titleLayout=(RelativeLayout)findViewById(R.id.title_layout);
        applyImmersiveTop(titleLayout);
        backImage=(ImageView)findViewById(R.id.m_back_iv);
        titleText=(TextView)findViewById(R.id.m_title_tv);

        sizeText=(TextView)findViewById(R.id.m_size_tv);

        musicLayout=(LinearLayout)findViewById(R.id.m_music_ll);
        musicText=(TextView)findViewById(R.id.m_music_tv);

        videoLayout=(LinearLayout)findViewById(R.id.m_video_ll);
        videoPriceText=(TextView)findViewById(R.id.m_video_price_tv);

        auditionLayout=(LinearLayout)findViewById(R.id.m_audition_ll);
        auditionPriceText=(TextView)findViewById(R.id.m_audition_price_tv);

        txtLayout=(LinearLayout)findViewById(R.id.m_txt_ll);
        txtPriceText=(TextView)findViewById(R.id.m_txt_price_tv);

        couponLayout=(LinearLayout)findViewById(R.id.m_coupon_ll);
        couponText=(TextView)findViewById(R.id.m_coupon_tv);
        couponLine=findViewById(R.id.coupon_line);

        totalLayout=(LinearLayout)findViewById(R.id.m_total_ll);
        totalPriceText=(TextView)findViewById(R.id.m_total_price_tv);

        wechatLayout=(LinearLayout)findViewById(R.id.m_wechat_ll);
        wechatCheckImage=(ImageView)findViewById(R.id.m_choose_wx_iv);

        alipayLayout=(LinearLayout)findViewById(R.id.m_alipay_ll);
        alipayCheckImage=(ImageView)findViewById(R.id.m_choose_ali_iv);

        payText=(TextView)findViewById(R.id.m_pay_tv);


        payText.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    private void bindPayInfo(){
        titleLayout.setBackgroundResource(R.color.white);
        backImage.setImageResource(R.mipmap.icon_arrow_left_black);
        titleText.setTextColor(ContextCompat.getColor(this,R.color.title_txt));
        titleText.setText("支付");
        sizeText.setText(realInfo.textlength);


        // Replaces the serialized anchor price with the one RealAnchorManager holds for this
        // anchor id, so the amount is computed from the current rate.
        realInfo.anchorprice = RealAnchorManager.instance().getAnchorById(realInfo.anchorid).getAnchor().getPrice();

        basePrice= CommonUtils.calcPayAmount(realInfo.anchorprice,realInfo.textlength);
        if(StringUtil.isEmpty(realInfo.videourl)){
            videoPrice=0;
        }else{
            videoPrice=100;
        }
        if(StringUtil.isEmpty(realInfo.giftcard)){
            giftAmount=0;
        }else{
            giftAmount= Integer.parseInt(realInfo.giftcard);
        }
        // The fixed 10 is counted into the gross total here and then removed or kept by the
        // isaudition check below.
        totalFee=basePrice+videoPrice+10;
        if(payType.equals("pay")){
            musicLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);

            auditionLayout.setVisibility(View.GONE);
            txtLayout.setVisibility(View.VISIBLE);

            totalLayout.setVisibility(View.VISIBLE);

            videoPriceText.setText(videoPrice+"元");
            txtPriceText.setText(basePrice+"元");
            // The giftcard value is parsed again here; an empty or zero coupon hides the coupon
            // row and its divider.
            if(StringUtil.isEmpty(realInfo.giftcard)){
                couponLayout.setVisibility(View.GONE);
                couponLine.setVisibility(View.GONE);
                giftAmount=0;
                couponText.setText("0元");
            }else{
                giftAmount= Integer.parseInt(realInfo.giftcard);
                if(giftAmount==0){
                    couponLayout.setVisibility(View.GONE);
                    couponLine.setVisibility(View.GONE);
                }else{
                    couponLayout.setVisibility(View.VISIBLE);
                    couponLine.setVisibility(View.VISIBLE);
                }
                couponText.setText("-"+realInfo.giftcard+"元");
            }
            // Example: basePrice 30, a video and a 20 coupon give totalFee 140; with isaudition
            // "0" the fee drops to 130 and paid is 110, otherwise the fee stays 140 and paid is
            // 140-20-10=110, so the charge matches and only the recorded fee differs.
            if(realInfo.isaudition.equals("0")){
                totalFee=totalFee-10;
                paidAmount=totalFee-giftAmount;
            }else{
                paidAmount=totalFee-giftAmount-10;
            }

            totalPriceText.setText(paidAmount+"元");

            realInfo.paid=""+paidAmount;
            realInfo.fee=""+totalFee;
            // Status "3" marks the itemised purchase, against "1" in the flat-charge branch.
            realInfo.status="3";
        }else{
            // The charge is fixed at 10 while fee still records the full computed total, and
            // isaudition is forced to "1".
            realInfo.paid="10";
            realInfo.fee=""+totalFee;
            realInfo.status="1";
            realInfo.isaudition="1";
            // An empty background music name is replaced with fixed text so the music row is never
            // blank.
            if(StringUtil.isEmpty(realInfo.bgmname)){
                realInfo.bgmname="无";
            }
            musicText.setText(realInfo.bgmname);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_pay);
        // Registration is paired with the unregister in onDestroy so onRefresh receives events
        // only while this activity exists.
        RxBus.get().register(this);
        // Both extras must be read before bindPayInfo, which dereferences payType and realInfo.
        payType=getIntent().getStringExtra("type");
        realInfo=(RealInfo)getIntent().getSerializableExtra("realInfo");

        initView();
        bindPayInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.m_pay_tv:
                if(UserSession.getInstance().isLoggedIn()) {
                    if (payChannel == 1) {
                        // The realInfo passed here already carries the paid, fee and status values
                        // set by bindPayInfo.
                        WxPayManager.getInstance(this).payRealInfo(realInfo, 3, this);
                    } else {
                        PayHelper.getInstance(this).payRealInfo(realInfo, 3, this);
                    }
                }else{
                    // Confirming opens the login screen without dismissing the dialog; cancelling
                    // only dismisses it.
                    ConfirmDialog dialog = new ConfirmDialog(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    dialog.setCallback(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            CommonUtils.goLogin(RealPayActivity.this);
                        }
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.m_wechat_ll:
                // Swapping both check icons keeps exactly one channel marked as selected.
                payChannel=1;
                wechatCheckImage.setImageResource(R.mipmap.icon_choice_pay);
                alipayCheckImage.setImageResource(R.mipmap.icon_unchice_pay);
                break;
            case R.id.m_alipay_ll:
                payChannel=2;
                wechatCheckImage.setImageResource(R.mipmap.icon_unchice_pay);
                alipayCheckImage.setImageResource(R.mipmap.icon_choice_pay);
                break;
            case R.id.m_back_iv:
                finish();
                break;
        }
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("refresh")
            }
    )
    public void onRefresh(RefreshEvent event){
        // Events with any other action are ignored; on success, the home and work screens get
        // index events with index 2 and a work refresh is posted.
        if(event.action.equals("pay_real_success")){
            RefreshEvent refreshEvent1=new RefreshEvent<>("home_index");
            refreshEvent1.index=2;
            RxBus.get().post("refresh",refreshEvent1);
            RefreshEvent refreshEvent2=new RefreshEvent<>("work_index");
            refreshEvent2.index=2;
            RxBus.get().post("refresh",refreshEvent2);
            RxBus.get().post("refresh",new RefreshEvent<>("work_refresh"));
            // Finishing removes this checkout from the back stack, so Back from OrderActivity does
            // not return to a paid order.
            startActivity(new Intent(RealPayActivity.this, OrderActivity.class));
            finish();
        }
    }
}
