/*
 * Shows a membership purchase screen: a grid of price tiers passed in through the fragment
 * arguments, a banner of user comments, a long tip text with clickable and coloured phrases, and
 * the payment launch for WeChat Pay or Alipay. onCreateView registers the fragment on RxBus and
 * calls initViews, which fills chargeInfoMap, runs updatePrice and then initVipList, which picks
 * the default tier. The fields lastIndex, vipAdapter.selectedIndex, selectedPrice, originalPrice,
 * productId, flag and coupon are shared selection state: updatePrice reads lastIndex, so callers
 * set it first. RxBus "refresh" events add, apply, expire or consume a coupon, and pay() looks the
 * tier up again by its possibly discounted price.
 */
package com.my.peiyine.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.bl.bizinterface.model.ChargeInfo;
import com.my.peiyine.bl.bizinterface.model.CommentBean;
import com.my.peiyine.bl.bizinterface.model.CouponInfos;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.callback.listener.VoidCallback;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.pay.wxpay.PayHelper;
import com.my.peiyine.pay.wxpay.PayResultListener;
import com.my.peiyine.pay.wxpay.WxPayManager;
import com.my.peiyine.dialog.AgreementDialog;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.EquityDialog;
import com.my.peiyine.dialog.MessageDialog2;
import com.my.peiyine.pay.AdReporter;
import com.my.peiyine.ui.adapter.ChargeAdapter;
import com.my.peiyine.ui.adapter.PowerAdapter;
import com.my.peiyine.ui.usercenter.HelpActivity;
import com.my.widget.GridViewForScrollView;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * VIP会员页：包含金额选择、支付方式、优惠券展示与支付相关逻辑。
 */
public class VipFragment extends Fragment implements View.OnClickListener {
    /**
     * Pay channel: 1 is WeChat Pay and 2 is Alipay; updatePrice forces 2 whenever the tier is a
     * subscription.
     */
    private int payType = 2;
    GridViewForScrollView vipGridView;
    GridViewForScrollView powerGridView;
    TextView payTv;
    TextView totalPriceTv;
    /**
     * Price actually charged; equals originalPrice unless a coupon discount has been subtracted,
     * and onRefresh compares the two to detect that a discount was used.
     */
    String selectedPrice;
    String originalPrice;
    String productId;
    /**
     * "1" marks a continuous subscription tier; it chooses the agreement text, the renewal tip and
     * whether the WeChat option is shown.
     */
    String subscribeFlag;
    TextView couponPriceTv;
    TextView couponNameTv;
    CountdownView couponTimeTv;
    LinearLayout couponLayout;
    TextView couponPriceTv2;
    LinearLayoutCompat couponLayout2;
    LinearLayout wxPayLayout;
    LinearLayout aliPayLayout;
    ImageView wxChooseIv;
    ImageView aliChooseIv;
    CheckBox cb;
    TextView cbTv;
    /**
     * Quantity passed to both payment calls; nothing in this class changes it from 1.
     */
    private int buyCount = 1;
    TextView tipTv;
    TextView vipTipTv;
    PowerAdapter powerAdapter;
    BGABanner bgaBanner;
    CouponInfos coupon;
    /**
     * True while a coupon discount should be applied to tiers priced 90 or more; set on tier taps
     * and coupon_get, cleared on coupon_use and coupon_over.
     */
    boolean flag = false;
    /**
     * Set once a payment has been launched here, so a pay_vip_success event only consumes the
     * coupon file after this fragment started a payment.
     */
    boolean paied = false;
    String path;
    List<ChargeInfo> vipList;
    ChargeAdapter vipAdapter;
    /**
     * Tier index that updatePrice reads; kept equal to the adapter selection before every
     * updatePrice call.
     */
    int lastIndex = 0;
    /**
     * Icon resources handed to PowerAdapter for the benefits grid.
     */
    int[] powerRes = new int[]{R.mipmap.ic_vip_1, R.mipmap.ic_vip_2, R.mipmap.ic_vip_3, R.mipmap.ic_vip_4, R.mipmap.ic_vip_5, R.mipmap.ic_vip_6, R.mipmap.ic_vip_7};
    /**
     * Tier lookup keyed by the price formatted with pattern "0", an underscore and the tier index,
     * e.g. the tier at index 2 gets key formatNumber("0", its price) + "_2"; coupon_get adds a
     * second key built from the discounted price so pay() can still find the tier.
     */
    HashMap<String, ChargeInfo> chargeInfoMap = new HashMap<>();
    /**
     * 用户协议超链接（用户服务条款）。
     */
    ClickableSpan xieyi = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            // Opens the terms page in HelpActivity with the given title and address.
            HelpActivity.openUrl(getActivity(), "用户服务条款",
                    "http://www.dubbing.example/newapp/default/#/?app=配音鹅&c=示例企业&type=py&abb=示例");
        }
    };
    /**
     * 消费者权益保护法入口。
     */
    ClickableSpan consumerLaw = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            // Shows the quoted law text in a dialog whose only button has no callback.
            MessageDialog2 dialog = new MessageDialog2(requireActivity());
            dialog.setTitle("消费者权益保护法");
            dialog.setContent("第二十五条 经营者采用网络、电视、电话、邮购等方式销售商品，消费者有权自收到商品之日起七日内退货，且无需说明理由，但下列商品除外：\n（一）消费者定作的；\n（二）鲜活易腐的；\n（三）在线下载或者消费者拆封的音像制品、计算机软件等数字化商品；\n（四）交付的报纸、期刊。");
            dialog.setButton("知道了", R.drawable.bg_tip, R.color.white, null);
            dialog.show();
        }
    };
    /**
     * 查看服务权益入口（点击弹出权益说明弹窗）。
     */
    ClickableSpan viewInterests = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            showEquityDialog();
        }
    };
    /**
     * 会员协议入口。
     */
    ClickableSpan vipxy = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.openUrl(getActivity(), "会员协议",
                    "http://www.dubbing.example/newapp/default/#/pages/agreement/agreement?app=配音鹅&c=示例企业&type=py&abb=示例");
        }
    };
    /**
     * 到期自动续费协议入口。
     */
    ClickableSpan autoCostXy = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.openUrl(getActivity(), "续费协议",
                    "https://www.dubbing.example/newapp/default/#/pages/autoCost/andord?app=配音鹅&c=示例企业&type=py&abb=示例");
        }
    };
    TextView couponBondNameTv;


    /**
     * Must run after the layout is inflated and while the fragment is attached, since
     * requireActivity() is called for colours and preferences.
     */
    private void initViews(View view) {
        //获取传递过来的vip列表
        if (getArguments() != null) {
            // If no arguments were set vipList stays null; the price block below is then skipped
            // and selectDefaultVip does nothing.
            vipList = (List<ChargeInfo>) getArguments().getSerializable("vips");
        }

        vipGridView = view.findViewById(R.id.m_vip_gv);
        payTv = view.findViewById(R.id.m_pay_tv);
        totalPriceTv = view.findViewById(R.id.m_price_tv);
        wxPayLayout = view.findViewById(R.id.m_wxpay_ll);
        aliPayLayout = view.findViewById(R.id.m_alipay_ll);
        wxChooseIv = view.findViewById(R.id.m_choose_wx_iv);
        aliChooseIv = view.findViewById(R.id.m_choose_ali_iv);
        ImageView vipIv = view.findViewById(R.id.m_vip_iv);
        powerGridView = view.findViewById(R.id.m_power_gv);
        tipTv = view.findViewById(R.id.m_tip_tv);
        vipTipTv = view.findViewById(R.id.m_vip_tip_tv);

        couponLayout = view.findViewById(R.id.m_get_coupon_ll);
        couponPriceTv = view.findViewById(R.id.m_coupon_price_tv);
        couponTimeTv = view.findViewById(R.id.m_coupon_time_tv);
        couponNameTv = view.findViewById(R.id.m_coupon_name_tv);

        couponLayout2 = view.findViewById(R.id.legislative_reduction_of_bonds_llc);
        couponBondNameTv = view.findViewById(R.id.legislative_reduction_tv);//名字
        couponPriceTv2 = view.findViewById(R.id.legislative_reduction_money_tv2);//价钱
        CountdownView couponTimeTv2 = view.findViewById(R.id.legislative_reduction_coupon_time_tv);//倒计时

        cb = view.findViewById(R.id.cb);
        cbTv = view.findViewById(R.id.cb_tv);


        powerAdapter = new PowerAdapter(getActivity());
        powerAdapter.setIcons(powerRes);
        powerGridView.setAdapter(powerAdapter);
        bgaBanner = view.findViewById(R.id.banner_comment);
        // ImageLoader.loadComments fills this list before it is handed to the banner; the adapter
        // binds each CommentBean to the item_comment views and leaves an item untouched when its
        // model is null.
        ArrayList<CommentBean> data = new ArrayList<>();
        ImageLoader.loadComments(data);
        bgaBanner.setAdapter((BGABanner.Adapter<View, CommentBean>) (banner, itemView, model, position) -> {
            if (model != null) {
                TextView nameTv = itemView.findViewById(R.id.name_tv);
                TextView hintTv = itemView.findViewById(R.id.hint_tv);
                ImageView headIv = itemView.findViewById(R.id.head_iv);
                TextView commentTv = itemView.findViewById(R.id.comment_tv);
                nameTv.setText(model.name);
                hintTv.setText(model.hint);
                commentTv.setText(model.comment);
                headIv.setBackgroundResource(model.head);
            }
        });
        bgaBanner.setData(R.layout.item_comment, data, null);
        // The phrases marked below are located with indexOf and spanned by fixed lengths (6, 5,
        // 10, 8 and 4 characters); if the text is edited so a phrase disappears, indexOf returns
        // -1 and setSpan throws.
        String value = "管理连续订阅请移步支付宝-支付设置\n" +
                "1.会员时长1个月=30天。\n" +
                "2.开通会员默认您已同意配音鹅《用户协议》，所有主播可试听效果，会员开通后不支持退款，请试听满意后再购买。" +
                "(虚拟产品不支持退款，详情请查看《消费者权益保护法》)\n" +
                "3、VIP特权仅限于智能配音的导出和分享，暂不支持真人配音，真人配音一单一价，若有其他疑问，请咨询客服。\n" +
                "4、vip与svip享有不同权益，点击查看。\n" +
                "5、若开通会员后10分钟内会员仍然没有到账，请跳转会员中心界面刷新会员或联系客服。" +
                "6、如有其他疑问，请联系客服。" ;

        SpannableStringBuilder builder = new SpannableStringBuilder(value);
        int index = value.indexOf("《用户协议》");//你需要指定的位置
        // indexOf finds the first occurrence, so only the phrase in item 2 is coloured red, not
        // the later one inside the parentheses.
        int index2 = value.indexOf("不支持退款");//你需要指定的位置
        int index3 = value.indexOf("《消费者权益保护法》");//你需要指定的位置
        int index4 = value.indexOf("暂不支持真人配音");//你需要指定的位置
        int index5 = value.indexOf("点击查看");//你需要指定的位置
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(requireActivity().getColor(R.color.svip));
        //设置超链接
        builder.setSpan(xieyi, index, index + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//6为该条子串的长度，+的部分也要加上
        //设置前景色
        builder.setSpan(blueSpan, index, index + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Red highlight only, with no click handler.
        builder.setSpan(new ForegroundColorSpan(requireActivity().getColor(R.color.red)), index2, index2 + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(requireActivity().getColor(R.color.svip));
        // Clickable span opening the consumer-law dialog, coloured blue on the next line.
        builder.setSpan(consumerLaw, index3, index3 + 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//10为该条子串的长度，+的部分也要加上
        builder.setSpan(blueSpan2, index3, index3 + 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(requireActivity().getColor(R.color.red)), index4, index4 + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan blueSpan3 = new ForegroundColorSpan(requireActivity().getColor(R.color.svip));
        // Clicking this phrase opens the same equity dialog as the more_interests_tv button.
        builder.setSpan(viewInterests, index5, index5 + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(blueSpan3, index5, index5 + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //添加点击事件必须要设置
        tipTv.setMovementMethod(LinkMovementMethod.getInstance());
        tipTv.setText(builder);

        if (vipList != null && vipList.size() > 0) {
            // Each tier gets its key from its undiscounted promotion price and position, so two
            // tiers with the same price still get distinct keys.
            for (int i = 0; i < vipList.size(); i++)
                chargeInfoMap.put(CommonUtils.formatNumber("0",
                        vipList.get(i).getPromotionPrice()) + "_" + i, vipList.get(i));
            // updatePrice() fills the tip, agreement text and pay options for position 0.
            // selectDefaultVip() afterwards refreshes them for the selected tier, then sets the
            // price fields and the total text.
            lastIndex = 0;
            updatePrice();
        }

        payTv.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        view.findViewById(R.id.more_interests_tv).setOnClickListener(this);

        // The agreement checkbox is restored from preferences (default false) and every change is
        // written back, so consent survives reopening the screen.
        Boolean agreement = (Boolean) SharedPrefs.Keeper.MessageUtils.PrefsHelper.getBoolean(requireActivity(), "key_vip_agreement", Boolean.FALSE);
        cb.setChecked(agreement);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefs.Keeper.MessageUtils.PrefsHelper.putBoolean(requireActivity(), "key_vip_agreement", isChecked);
            }
        });
        // Runs last because it creates vipAdapter, which selectDefaultVip and the later selection
        // logic depend on.
        initVipList();


    }

    /**
     * Empty; both payment failure listeners call it, so a failed payment changes nothing on
     * screen.
     */
    private void onCouponReady() {
    }

    /**
     * Empty; only the coupon_get2 event calls it.
     */
    private void onCouponPaid() {
    }

    /**
     * Creates the tier adapter, wires tier taps and then selects the default tier; the coupon file
     * path is read once here and reused on every tap.
     */
    private void initVipList() {
        path = StoragePaths.couponFilePath();
        vipAdapter = new ChargeAdapter(getActivity());
        vipAdapter.setCharges(vipList);
        vipGridView.setAdapter(vipAdapter);
        vipGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the tier that is already selected does nothing.
                if (vipAdapter.selectedIndex != position) {
                    lastIndex = position;
                    selectedPrice = vipList.get(position).getPromotionPrice();
                    originalPrice = selectedPrice;
                    // 设置当前商品id
                    productId = vipList.get(position).getProductId();
                    // 优惠券文件存在且已有优惠券时，刷新价格时应用优惠券
                    if (new File(path).exists() && coupon != null) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    // lastIndex is set above, so updatePrice recomputes price, tip, agreement text
                    // and pay options for the tapped tier before the grid highlight moves to it.
                    updatePrice();
                    vipAdapter.selectedIndex = position;
                    vipAdapter.notifyDataSetChanged();
                }
            }
        });

        selectDefaultVip();
    }

    /**
     * 选择默认 VIP：quantity 最大的那条，同时标为推荐项。
     */
    private void selectDefaultVip() {
        if (vipList != null) {
            // max starts at 0, so only tiers with a positive quantity can win and ties keep the
            // first; e.g. quantities 1, 3, 12 select and recommend index 2.
            int max = 0;
            //找出quantity最大的vip
            for (int i = 0; i < vipList.size(); i++) {
                int in = vipList.get(i).getQuantityInt();
                if (in > max) {
                    max = in;
                    vipAdapter.selectedIndex = i;
                    vipAdapter.recommendedIndex = i;
                }
            }
            // If no tier had a positive quantity, selectedIndex keeps whatever value the adapter
            // had, and an out-of-range value falls back to the first tier.
            if (vipAdapter.selectedIndex >= vipList.size() || vipAdapter.selectedIndex < 0) {
                vipAdapter.selectedIndex = 0;
            }

            // lastIndex follows the selection, and updatePrice() refreshes the tip, agreement text
            // and pay options for this tier. The total is then shown without discount and without
            // formatPrice.
            lastIndex = vipAdapter.selectedIndex;
            updatePrice();
            ChargeInfo chargeInfo = vipList.get(vipAdapter.selectedIndex);
            // Resets selectedPrice and originalPrice to the undiscounted promotion price,
            // replacing any discount updatePrice applied; coupon_get recomputes the discount after
            // calling this method.
            selectedPrice = chargeInfo.getPromotionPrice();
            productId = chargeInfo.getProductId();
            originalPrice = selectedPrice;
            totalPriceTv.setText("总计：￥" + selectedPrice);

            vipAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 切换支付方式（微信为 1，支付宝为 2）、发起支付及打开协议与权益说明。
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_wxpay_ll:
                payType = 1;
                wxChooseIv.setImageResource(R.drawable.select);
                aliChooseIv.setImageResource(R.drawable.unselect);
                break;
            case R.id.m_alipay_ll:
                payType = 2;
                wxChooseIv.setImageResource(R.drawable.unselect);
                aliChooseIv.setImageResource(R.drawable.select);
                break;
            case R.id.m_pay_tv:
                // The pay channel dialog starts from the current payType and reports the chosen
                // value back through onPayChannelSelected.
                AgreementDialog2.showPayChannel(requireActivity(), payType, value -> onPayChannelSelected(value));
                break;
            case R.id.more_interests_tv:
                showEquityDialog();
                break;
            // cbTv is not registered with this listener in initViews, so this case runs only if
            // something else registers it.
            case R.id.cb_tv:
                HelpActivity.openUrl(requireActivity(), "会员协议",
                        "https://www.dubbing.example/app/default/vip-privacy/example/membership_agreement.html");
                break;
            default:
                break;
        }
    }

    /**
     * Only value 1 goes on to pay(); every other value returned by the dialog is ignored.
     */
    private void onPayChannelSelected(int payType_T) {
        if (payType_T == 1) {
            pay();
        }
    }

    /**
     * 处理开通会员支付：
     * 1) 校验同意协议与登录状态；
     * 2) 根据当前选择的产品/价格与支付方式发起支付。
     */
    private void pay() {
        //用户是否同意过协议
        if (!cb.isChecked()) {
            // Without consent an agreement dialog is shown instead; confirming checks the box,
            // which also persists consent through the checkbox listener, and calls pay() again,
            // which now passes this check.
            AgreementDialog dialog = new AgreementDialog(requireActivity());
            dialog.setStatus(subscribeFlag);//是否为连续包月   1 是
            dialog.setCallback(new VoidCallback() {
                @Override
                public void onDone() {
                    cb.setChecked(true);
                    pay();
                }
            });
            dialog.show();
            return;
        }
        if (UserSession.getInstance().isLoggedIn()) {
            paied = true;
            // After coupon_get the discounted key exists, so the tier is found by the charged
            // price; otherwise the lookup misses and the selected list entry is used.
            ChargeInfo chargeInfo = chargeInfoMap.get(CommonUtils.formatNumber("0", selectedPrice) + "_" + vipAdapter.selectedIndex);
            if (chargeInfo == null)
                chargeInfo = vipList.get(vipAdapter.selectedIndex);
            //吊起支付
            //微信
            if (payType == 1) {
                // WeChat Pay receives the tier's own product id, the possibly discounted price and
                // the tier's promotion price; a non-numeric price makes Double.parseDouble throw
                // before any payment starts.
                WxPayManager.getInstance(getActivity()).payVipOrder(
                        chargeInfo.getProductId(),
                        "1",
                        Double.parseDouble(selectedPrice),
                        Double.parseDouble(chargeInfo.getPromotionPrice()),
                        buyCount,
                        getActivity()
                );
                // The result listener is set after the payment call and replaces the manager's
                // previous listener; success reports the charged price to AdReporter.
                WxPayManager.getInstance(getActivity()).setResultListener(new PayResultListener() {
                    @Override
                    public void onSuccess(String message) {
                        AdReporter.getInstance().reportPay(getActivity(), selectedPrice);

                    }

                    @Override
                    public void onFailure(String message) {
                        onCouponReady();
                    }
                });
            } else {
                //支付宝
                PayHelper.getInstance(getActivity()).payMembership(
                        productId,
                        "2",
                        Double.parseDouble(selectedPrice),
                        Double.parseDouble(originalPrice),
                        buyCount,
                        chargeInfo.getTitle(),
                        chargeInfo.getIsSubscribe(),
                        chargeInfo.getSubscribePrice(),
                        chargeInfo.getQuantity(),
                        getActivity()
                );
                PayHelper.getInstance(getActivity()).setCallback(new PayResultListener() {
                    @Override
                    public void onSuccess(String message) {
                        AdReporter.getInstance().reportPay(getActivity(), selectedPrice);
                    }

                    @Override
                    public void onFailure(String message) {
                        onCouponReady();
                    }
                });
            }
        } else {
            // Not logged in: the login flow opens and no payment is attempted.
            CommonUtils.goLogin(getActivity());
        }

    }

    /**
     * The list is cast to Serializable, so it must be a serializable implementation such as
     * ArrayList or this cast throws ClassCastException.
     */
    public static VipFragment newInstance(List<ChargeInfo> vips) {
        VipFragment instance = new VipFragment();
        Bundle args = new Bundle();
        args.putSerializable("vips", (Serializable) vips);
        instance.setArguments(args);
        return instance;
    }

    /**
     * 刷新价格显示：
     * - 根据当前选择的档位填充总价文本；
     * - 初始化对应会员说明（小标/提示位）。
     * - 档位价格不低于90且有优惠券时，以 价格 - 优惠券金额 填充总价文本
     */
    private void updatePrice() {
        // Reads the tier at lastIndex and restores the undiscounted price before deciding whether
        // a discount applies.
        ChargeInfo chargeInfo = vipList.get(lastIndex);
        selectedPrice = chargeInfo.getPromotionPrice();
        originalPrice = selectedPrice;
        productId = chargeInfo.getProductId();
        //判断原始价格是否不低于90从而判断是否使用优惠券
        if (Float.parseFloat(selectedPrice) >= 90 && flag && coupon != null) {
            BigDecimal bigDecimalTotal = new BigDecimal(selectedPrice);
            BigDecimal bigDecimalCoupon = new BigDecimal(coupon.price);
            BigDecimal bigDecimalResult = bigDecimalTotal.subtract(bigDecimalCoupon);
            selectedPrice = bigDecimalResult.toPlainString();
        }
        subscribeFlag = chargeInfo.getIsSubscribe();
        totalPriceTv.setText("总计：￥" + CommonUtils.formatPrice(selectedPrice));
        setAgreementText(subscribeFlag);
        // Subscription tiers force Alipay and show a renewal tip naming the tier's promotion price
        // and quantity in months.
        if ("1".equals(subscribeFlag)) {
            payType = 2;
            wxChooseIv.setImageResource(R.drawable.unselect);
            aliChooseIv.setImageResource(R.drawable.select);
            String vipTip = "到期后以" + chargeInfo.getPromotionPrice() + "元续费，会员延长" + chargeInfo.quantity + "个月。" + "超级主播人声近似度96%，普通主播人声近似度82%。";
            vipTipTv.setText(vipTip);
        } else {
            vipTipTv.setText("超级主播人声近似度96%，普通主播人声近似度82%");
        }

        // Remote config can hide WeChat Pay for every tier; INVISIBLE keeps the row's space in the
        // layout.
        if (RemoteConfig.getInstance().isShowWechatPay()) {
            //支持微信支付
            if ("1".equals(subscribeFlag)) {
                //连续包月的商品
                wxPayLayout.setVisibility(View.INVISIBLE);//微信支付不支持连续包月
            } else {
                //非连续包月的商品
                wxPayLayout.setVisibility(View.VISIBLE);//微信支付显示
            }
        } else wxPayLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_vip, null);
        // Registered before initViews so coupon events posted while the screen builds are
        // received; paired with unregister in onDestroy.
        RxBus.get().register(this);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        String name = event.action;
        // event.action must be non-null, because equals is called on it.
        if (name.equals("pay_vip_success")) {//支付完成，移除优惠券
            // The coupon file is deleted only when this fragment launched the payment, a discount
            // was in effect, the charged price differs from the original and the file exists;
            // coupon_use is then posted to hide the coupon row and clear flag.
            path = StoragePaths.couponFilePath();
            File file = new File(path);
            if (paied) {
                if (flag && !selectedPrice.equals(originalPrice) && file.exists()) {
                    file.delete();
                    RxBus.get().post("refresh", new RefreshEvent<>("coupon_use"));
                }
            }
        } else if (name.equals("coupon_get")) {
                // Coupons are ignored for logged-out users and hidden for users who are already
                // VIP.
                if (!UserSession.getInstance().isLoggedIn()) return;
                if (UserManager.getInstance().isVip()) {
                    couponLayout.setVisibility(View.GONE);
                    return;
                }
                File file = new File(StoragePaths.couponFilePath());
                coupon = event.getCoupon();
                // A coupon discounts the default tier only when the coupon file exists and at
                // least one tier is present; the tier is reselected first so originalPrice is its
                // full price.
                if (file.exists() && vipList.size() > 0) {
                    selectDefaultVip();
                    ChargeInfo chargeInfo = vipList.get(vipAdapter.selectedIndex);
                    couponLayout.setClickable(false);
                    flag = true;
                    if (Float.parseFloat(originalPrice) >= 90 && flag) {
                        // Float subtraction yields text such as "89.0" for 99 minus 10, and the
                        // map entry keyed by that price lets pay() find this tier again.
                        selectedPrice = "" + (Float.parseFloat(chargeInfo.getPromotionPrice()) - Float.parseFloat(coupon.price));
                        chargeInfoMap.put(CommonUtils.formatNumber("0", selectedPrice) + "_" + vipAdapter.selectedIndex, chargeInfo);
                    }
                    // With event flag 1 the discounted price is prepared but the coupon row, its
                    // texts and the total are left as they were.
                    if (event.flag == 1) {
                        return;
                    }
                    couponLayout.setVisibility(View.VISIBLE);
                    couponPriceTv.setText("" + CommonUtils.formatNumber("#.##", coupon.price));
                    couponNameTv.setText(coupon.desc);
                    totalPriceTv.setText("总计：￥" + selectedPrice);

                    // Remaining coupon time in seconds, end time minus the current Unix time; a
                    // negative value means it expired and the row is hidden.
                    long time = (Long.parseLong(coupon.end_time) - (System.currentTimeMillis() / 1000));
                    if (time < 0) {
                        couponLayout.setVisibility(View.GONE);
                    } else {
                        long totalTime = Long.parseLong(coupon.end_time) - Long.parseLong(coupon.start_time);
                        DynamicConfig style;
                        DynamicConfig.Builder builder = new DynamicConfig.Builder();
                        // Coupons lasting at most a day (86400 seconds) show hours, minutes and
                        // seconds; longer ones also show days.
                        if (totalTime <= 3600) {
                            style = builder.setShowDay(false).setShowHour(true).setShowMinute(true).setShowSecond(true).setShowMillisecond(false).build();
                        } else if (totalTime <= 86400) {
                            style = builder.setShowDay(false).setShowHour(true).setShowMinute(true).setShowSecond(true).setShowMillisecond(false).build();
                        } else {
                            style = builder.setShowDay(true).setShowHour(true).setShowMinute(true).setShowSecond(true).setShowMillisecond(false).build();
                        }
                        couponTimeTv.dynamicShow(style);
                        // The countdown takes milliseconds, e.g. 5400 seconds left starts it at
                        // 5,400,000.
                        couponTimeTv.start(time * 1000);
                        couponTimeTv.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                            @Override
                            public void onEnd(CountdownView countdownView) {
                                // When the countdown ends, coupon_over is posted so the file is
                                // deleted and the full price restored.
                                RxBus.get().post("refresh", new RefreshEvent<>("coupon_over"));
                            }
                        });
                    }
                }

        } else if (name.equals("coupon_use")) {
            couponLayout.setVisibility(View.GONE);
            flag = false;
        } else if (name.equals("coupon_over")) {
            // Expiry removes the coupon file, hides the row, clears flag, reprices the tier at
            // lastIndex in full and clears the session's newcomer coupon state.
            new File(StoragePaths.couponFilePath()).delete();
            couponLayout.setVisibility(View.GONE);
            flag = false;
            updatePrice();
            UserSession.getInstance().setNewcomerCoupon(false);
        } else if ("coupon_get2".equals(name)) {
            event.getCoupon();
            onCouponPaid();
        } else if ("coupon_use2".equals(name)) {
            couponLayout2.setVisibility(View.GONE);
        } else if ("coupon_over2".equals(name)) {
            // The second coupon row's expiry deletes the same coupon file path and reprices the
            // tier at lastIndex with the current flag.
            new File(StoragePaths.couponFilePath()).delete();
            couponLayout2.setVisibility(View.GONE);
            updatePrice();
        }
    }

    /**
     * Shared by the tip-text span and the more-interests button; touching outside closes the
     * dialog.
     */
    private void showEquityDialog() {
        EquityDialog dialog = new EquityDialog(requireActivity());
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 将对应协议转为可点击样式（蓝色），根据是否连续订阅分别展示会员协议与续费协议超链接。
     */
    private void setAgreementText(String isSubscribeFlag) {
        if ("1".equals(isSubscribeFlag)) {
            SpannableStringBuilder builder = new SpannableStringBuilder("开通前请阅读《会员协议》和《续费协议》");
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#5490FF"));
            ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(Color.parseColor("#5490FF"));
            // The offsets are fixed: "开通前请阅读" fills 0–5, 《会员协议》 spans 6–12, "和" is 12 and 《续费协议》
            // spans 13–19, so editing the sentence requires updating these numbers.
            builder.setSpan(vipxy, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(autoCostXy, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(blueSpan, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(blueSpan2, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the clickable spans would not respond to taps.
            cbTv.setMovementMethod(LinkMovementMethod.getInstance());
            cbTv.setText(builder);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder("开通前请阅读《会员协议》");
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#5490FF"));
            builder.setSpan(vipxy, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(blueSpan, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cbTv.setMovementMethod(LinkMovementMethod.getInstance());
            cbTv.setText(builder);
        }
    }

}
