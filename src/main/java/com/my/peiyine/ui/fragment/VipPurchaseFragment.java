/*
 * Runs the super-membership purchase screen: a horizontal package list, a WeChat or Alipay choice,
 * agreement text with tappable phrases, a comment banner and a coupon countdown, ending in an
 * order for the selected package. newInstance stores the packages and the upgrade item as
 * arguments; onCreateView registers with RxBus and builds the views through initViews,
 * initPackages and selectBestPackage. Choosing a package or an upgrade month count rewrites the
 * shared fields price, totalPrice, productId, quantity and couponUsable, which updatePriceText
 * turns into the shown total. The pay button reaches pay() through AgreementDialog2, and "refresh"
 * bus events drive the coupon views and consume the coupon file.
 */
package com.my.peiyine.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BottomDialog;
import com.my.peiyine.bl.bizinterface.model.ChargeInfo;
import com.my.peiyine.bl.bizinterface.model.CommentBean;
import com.my.peiyine.bl.bizinterface.model.CouponInfos;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.cloud.setting.CouponSettings;
import com.my.peiyine.pay.wxpay.PayHelper;
import com.my.peiyine.pay.wxpay.PayResultListener;
import com.my.peiyine.pay.wxpay.WxPayManager;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.EquityDialog;
import com.my.peiyine.dialog.MessageDialog2;
import com.my.peiyine.dialog.MonthChoiceDialog;
import com.my.peiyine.dialog.SvipUpgradeDialog;
import com.my.peiyine.pay.AdReporter;
import com.my.peiyine.ui.adapter.PowerAdapter;
import com.my.peiyine.ui.adapter.VipChargeAdapter;
import com.my.peiyine.ui.usercenter.HelpActivity;
import com.my.widget.GridViewForScrollView;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives clicks for the pay button, both payment rows, the upgrade row and the more-benefits
 * link through onClick. Every handler reads and writes the same fields, so the price fields hold
 * whatever the last selection handler, updatePriceText or bus event wrote into them.
 */
public class VipPurchaseFragment extends Fragment implements View.OnClickListener {
    LinearLayout wxPayLayout;
    LinearLayout alipayLayout;
    ImageView wxChooseIv;
    ImageView aliChooseIv;
    LinearLayout upLayout;
    TextView upTipTv;
    LinearLayout couponGetLayout;
    TextView couponPriceTv;
    TextView couponNameTv;
    CheckBox agreeCheck;
    TextView agreementTv;
    List<ChargeInfo> svips;
    ChargeInfo upVip;
    RecyclerView vipList;
    TextView payTv;
    TextView priceTv;
    TextView vipTipTv;
    TextView reductionTv;
    LinearLayoutCompat couponLayout;
    TextView legislativeMoneyTv;
    GridViewForScrollView powerGrid;
    TextView tipText;
    CountdownView couponCountdown;
    PowerAdapter powerAdapter;
    VipChargeAdapter packageAdapter;
    
    /**
     * Starts on Alipay; updatePriceText forces it back to 2 whenever a subscription package hides
     * the WeChat row, so a hidden WeChat choice cannot stay selected.
     */
    private int payType = 2; // 支付方式：1 微信，2支付宝
    /**
     * Passed unchanged as the auto-renew argument of both membership order calls in pay(); nothing
     * in this class changes it.
     */
    private int autoRenew = 1;
    /**
     * Fourteen benefit icons handed to PowerAdapter in initPackages for the benefits grid.
     */
    int[] svipIcons = { R.mipmap.ic_svip_1, R.mipmap.ic_svip_2, R.mipmap.ic_svip_3, R.mipmap.ic_svip_4, R.mipmap.ic_svip_5, R.mipmap.ic_svip_6,
            R.mipmap.ic_svip_7, R.mipmap.ic_svip_8, R.mipmap.ic_svip_9, R.mipmap.ic_svip_10, R.mipmap.ic_svip_11, R.mipmap.ic_svip_12,
            R.mipmap.ic_svip_13, R.mipmap.ic_svip_14 };
    /**
     * Maps a price key to a package; pay() reads it to pick the package to order and falls back to
     * the list item when the key is absent.
     */
    HashMap<String, ChargeInfo> chargeMap = new HashMap<>();
    /**
     * Amount actually charged, which can be lower than totalPrice once updatePriceText subtracts a
     * coupon.
     */
    String price;
    /**
     * Price before any coupon; pay_vip_success compares it with price to tell whether the coupon
     * was applied.
     */
    String totalPrice;
    /**
     * Set by selectBestPackage and onPackageSelected; a value containing "upsvip" sends pay() down
     * the upgrade order path.
     */
    String productId;
    /**
     * Month count for the order; for product type "4" it follows the adapter's chosen months,
     * otherwise the package quantity.
     */
    String quantity;
    /**
     * "1" marks a subscription package, which changes the agreement text, the renewal tip and
     * hides WeChat pay.
     */
    String isSubscribe;
    /**
     * Set only by the "coupon_get" event; while null, couponUsable is forced to false by the
     * selection handlers.
     */
    CouponInfos coupon;
    /**
     * Path of the coupon file; the file existing is what the code treats as holding a coupon, and
     * it is deleted when the coupon is used or expires.
     */
    String receiptPath;
    /**
     * Set true once pay() starts an order, so a later "pay_vip_success" event knows this screen
     * placed it and may consume the coupon.
     */
    boolean pendingCouponPay = false;
    /**
     * Whether updatePriceText may subtract the coupon; recomputed on each selection and set true
     * when a coupon arrives.
     */
    boolean couponUsable = false;
    /**
     * Remote switch read in initPackages; for type "4" packages a coupon is only usable when this
     * is true.
     */
    boolean subscribeFlag = false;
    BGABanner commentBanner;
    
    // 用户协议点击监听
    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View view) {
            HelpActivity.start(getActivity(), "用户服务条款",
                    "http://www.sample-studio.example/newapp/default/#/?app=配音鹅&c=示例工作室&type=py&abb=示例");
        }
    };
    
    // 《消费者权益保护法》点击监听
    ClickableSpan membershipSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            // requireActivity throws if the fragment is detached, so this span only works while
            // the screen is shown.
            MessageDialog2 messageDialog = new MessageDialog2(requireActivity());
            messageDialog.setTitle("消费者权益保护法");
            messageDialog.setMessage("第二十五条 经营者采用网络、电视、电话、邮购等方式销售商品，消费者有权自收到商品之日起七日内退货，"
                    + "且无需说明理由，但下列商品除外：\n"
                    + "（一）消费者定作的；\n"
                    + "（二）鲜活易腐的；\n"
                    + "（三）在线下载或者消费者拆封的音像制品、计算机软件等数字化商品；\n"
                    + "（四）交付的报纸、期刊。");
            messageDialog.setPositiveButton("知道了", R.drawable.bg_tip, R.color.white, null);
            messageDialog.show();
        }
    };
    
    // 会员特权点击监听
    ClickableSpan equitySpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View view) {
            showEquityDialog();
        }
    };
    
    // 会员协议点击监听
    ClickableSpan renewSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            HelpActivity.start(getActivity(), "会员协议",
                    "http://www.sample-studio.example/newapp/default/#/pages/agreement/agreement?app=配音鹅&c=示例工作室&type=py&abb=示例");
        }
    };
    
    // 续费协议点击监听
    ClickableSpan subscribeSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            String subscribeRole = "https://www.sample-studio.example/newapp/default/#/pages/autoCost/andord?app=配音鹅&c=示例工作室&type=py&abb=示例";
            HelpActivity.start(getActivity(), "续费协议", subscribeRole);
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied from
        // the container.
        View view = inflater.inflate(R.layout.fragment_svip3, null);
        // Registers onRefresh for "refresh" events; the matching unregister is in onDestroy.
        RxBus.get().register(this);
        initViews(view);
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView so the bus stops delivering events to this
        // fragment once it is destroyed.
        RxBus.get().unregister(this);
    }
    
    private void initViews(View view) {
        // svips and upVip come only from the arguments written by newInstance; without them svips
        // stays null and the chargeMap loop below fails.
        if (getArguments() != null) {
            svips = (List<ChargeInfo>) getArguments().getSerializable("svips");
            upVip = (ChargeInfo) getArguments().getSerializable("upsvip");
        }
        
        vipList = view.findViewById(R.id.m_vip_gv);
        payTv = view.findViewById(R.id.m_pay_tv);
        priceTv = view.findViewById(R.id.m_price_tv);
        wxPayLayout = view.findViewById(R.id.m_wxpay_ll);
        alipayLayout = view.findViewById(R.id.m_alipay_ll);
        wxChooseIv = view.findViewById(R.id.m_choose_wx_iv);
        aliChooseIv = view.findViewById(R.id.m_choose_ali_iv);
        upLayout = view.findViewById(R.id.m_up_ll);
        upTipTv = view.findViewById(R.id.m_up_tip_tv);
        couponGetLayout = view.findViewById(R.id.m_get_coupon_ll);
        couponPriceTv = view.findViewById(R.id.m_coupon_price_tv);
        couponCountdown = view.findViewById(R.id.m_coupon_time_tv);
        couponNameTv = view.findViewById(R.id.m_coupon_name_tv);
        agreeCheck = view.findViewById(R.id.cb);
        agreementTv = view.findViewById(R.id.cb_tv);
        vipTipTv = view.findViewById(R.id.m_vip_tip_tv);
        
        couponLayout = view.findViewById(R.id.legislative_reduction_of_bonds_llc);
        reductionTv = view.findViewById(R.id.legislative_reduction_tv);
        legislativeMoneyTv = view.findViewById(R.id.legislative_reduction_money_tv2);
        CountdownView countdownText = view.findViewById(R.id.legislative_reduction_coupon_time_tv);
        powerGrid = view.findViewById(R.id.m_power_gv);
        tipText = view.findViewById(R.id.m_tip_tv);

        //评论组件
        commentBanner=view.findViewById(R.id.banner_comment);
        // Filled by ImageLoader.loadComments before being handed to the banner; the banner shows
        // whatever the list holds at setData time.
        List<CommentBean> commentlist = new ArrayList<>();
        ImageLoader.loadComments(commentlist);
        commentBanner.setAdapter(new BGABanner.Adapter<View, CommentBean>() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, CommentBean model, int position) {
                // Skips binding for a null entry, leaving the recycled item view with its previous
                // text.
                if (model != null){
                    TextView nameTv = itemView.findViewById(R.id.name_tv);
                    TextView hintTv = itemView.findViewById(R.id.hint_tv);
                    ImageView headIv = itemView.findViewById(R.id.head_iv);
                    TextView commentTv = itemView.findViewById(R.id.comment_tv);
                    nameTv.setText(model.name);
                    hintTv.setText(model.hint);
                    commentTv.setText(model.comment);
                    headIv.setBackgroundResource(model.head);
                }
            }
        });
        // Binds each comment to an item_comment view through the adapter set just above; the
        // adapter must be set before this call.
        commentBanner.setData(R.layout.item_comment,commentlist,null);

        payTv.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        upLayout.setOnClickListener(this);
        view.findViewById(R.id.more_interests_tv).setOnClickListener(this);
        
        // Restores the agreement checkbox from preferences, defaulting to unchecked; the listener
        // below writes every change back under the same key.
        Boolean aBoolean = (Boolean) PrefsHelper.get(requireActivity(), "key_vip_agreement", Boolean.FALSE);
        agreeCheck.setChecked(aBoolean);
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.put(requireActivity(), "key_vip_agreement", isChecked);
            }
        });
        
        // Must run before the loop below because it builds packageAdapter and may insert the
        // upgrade item at index 0, which shifts every key index.
        initPackages();
        for (int i = 0; i < svips.size(); i++) {
            // Each key is formatNumber("0", promotion price) joined to the list index with an
            // underscore. The indices are counted after initPackages may insert the upgrade item
            // at position 0. pay() looks keys up by the current selected position and falls back
            // to the list item when no key matches.
            chargeMap.put(CommonUtils.formatNumber("0", svips.get(i).getPromotionPrice()) + "_" + i, svips.get(i));
        }
        
        // Runs after selectBestPackage has chosen a position, so the total, tip, agreement text
        // and payment rows match the default package.
        updatePriceText();
    }
    
    private void updatePriceText() {
        Log.e("#################", "setPriceTvValue  getProductType==" + svips.get(packageAdapter.getSelectedPosition()).getProductType());
        // Type "4" is priced per month: promotion price "30" with 3 months gives 90.0, formatted
        // "#.##" as "90", and quantity becomes "3"; this branch leaves the tip, agreement text and
        // payment rows untouched.
        if ("4".equals(svips.get(packageAdapter.getSelectedPosition()).getProductType())) {
            price = CommonUtils.formatNumber("#.##",
                    "" + (Float.parseFloat(svips.get(packageAdapter.getSelectedPosition()).getPromotionPrice()) * packageAdapter.getMonths()));
            totalPrice = price;
            quantity = "" + packageAdapter.getMonths();
        } else {
            price = svips.get(packageAdapter.getSelectedPosition()).getPromotionPrice();
            totalPrice = price;
            // The coupon only applies at 90 or more: price "128" with coupon price "20" gives
            // "108" while totalPrice stays "128"; price "68" keeps its full value. BigDecimal
            // avoids float rounding in the subtraction.
            if (Float.parseFloat(price) >= 90 && couponUsable && coupon != null) {
                BigDecimal a = new BigDecimal(price);
                BigDecimal b = new BigDecimal(coupon.price);
                //剩余价格
                price = a.subtract(b).toPlainString();
            }

            // Read from the selected package on every call, so the field always reflects the
            // current non-type-"4" selection.
            isSubscribe = svips.get(packageAdapter.getSelectedPosition()).getIsSubscribe();
            //按是否订阅设置协议文字
            setAgreementText(isSubscribe);
            if ("1".equals(isSubscribe)){
                // For subscriptions the tip quotes the renewal price and month count, e.g. price
                // "18" and quantity 1 read as renewal at 18 for one more month.
                String string = "到期后以" + svips.get(packageAdapter.getSelectedPosition()).getPromotionPrice()
                        + "元续费，会员延长" + svips.get(packageAdapter.getSelectedPosition()).quantity + "个月。"+"超级主播人声近似度96%，普通主播人声近似度82%。";
                vipTipTv.setText(string);
            }else {
                vipTipTv.setText("超级主播人声近似度96%，普通主播人声近似度82%");
            }

            
            // WeChat is offered only when the remote switch allows it and the package is not a
            // subscription.
            if (RemoteConfig.getInstance().isShowWechatPay()) {
                if ("1".equals(isSubscribe)) {
                    // INVISIBLE rather than GONE keeps the row's space, so the Alipay row does not
                    // shift; payment is switched to Alipay and its icon marked.
                    wxPayLayout.setVisibility(View.INVISIBLE);
                    payType = 2;
                    wxChooseIv.setImageResource(R.mipmap.icon_unchoose);
                    aliChooseIv.setImageResource(R.mipmap.icon_choice_red);
                } else {
                    wxPayLayout.setVisibility(View.VISIBLE);
                }
            } else {
                wxPayLayout.setVisibility(View.INVISIBLE);
            }
        }
        // Uses price, so the shown total already includes any coupon deduction made above.
        priceTv.setText("总计：￥" + CommonUtils.formatPrice(price));
    }
    
    private void initPackages() {
        // Read once here; later changes of the remote value are not picked up until the view is
        // built again.
        subscribeFlag = RemoteConfig.getInstance().isShowNextTip();
        powerAdapter = new PowerAdapter(getActivity());
        powerAdapter.setIcons(svipIcons);
        powerGrid.setAdapter(powerAdapter);
        
        // Each highlighted phrase below is located by text, so editing this string must keep those
        // phrases intact.
        String tip = String.format(
                "管理连续订阅请移步支付宝-支付设置\n1.会员时长1个月=30天。\n2.开通会员默认您已同意配音鹅《用户协议》，所有主播可试听效果，" +
                        "会员开通后不支持退款，请试听满意后再购买。(虚拟产品不支持退款，详情请查看《消费者权益保护法》)\n" +
                        "3、VIP特权仅限于智能配音的导出和分享，暂不支持真人配音，真人配音一单一价，若有其他疑问，请咨询客服。\n" +
                        "4、vip与svip享有不同权益，点击查看。\n5、若开通会员后10分钟内会员仍然没有到账，请跳转会员中心界面刷新会员或联系客服。"+"6、如有其他疑问，请联系客服。");
        
        SpannableStringBuilder builder = new SpannableStringBuilder(tip);
        // indexOf finds the first occurrence only, so just the first 不支持退款 is colored; a missing
        // phrase would give -1 and make setSpan throw.
        int startIndex1 = tip.indexOf("《用户协议》");
        int startIndex2 = tip.indexOf("不支持退款");
        int startIndex3 = tip.indexOf("《消费者权益保护法》");
        int startIndex4 = tip.indexOf("暂不支持真人配音");
        int startIndex5 = tip.indexOf("点击查看");
        
        //"用户协议"文字颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(requireActivity().getColor(R.color.svip));
        // Span ends are start plus the phrase length: 6 for 《用户协议》, 5 for 不支持退款, 10 for
        // 《消费者权益保护法》, 8 for 暂不支持真人配音 and 4 for 点击查看.
        builder.setSpan(userAgreementSpan, startIndex1, startIndex1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan, startIndex1, startIndex1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        //"不支持退款"文字颜色
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(requireActivity().getColor(R.color.red));
        builder.setSpan(colorSpan2, startIndex2, startIndex2 + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        //消费者权益保护法文字颜色
        ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(requireActivity().getColor(R.color.svip));
        builder.setSpan(membershipSpan, startIndex3, startIndex3 + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan3, startIndex3, startIndex3 + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        //暂不支持真人配音文字颜色
        ForegroundColorSpan colorSpan4 = new ForegroundColorSpan(requireActivity().getColor(R.color.red));
        builder.setSpan(colorSpan4, startIndex4, startIndex4 + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        //点击查看文字颜色
        ForegroundColorSpan colorSpan5 = new ForegroundColorSpan(requireActivity().getColor(R.color.svip));
        builder.setSpan(equitySpan, startIndex5, startIndex5 + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan5, startIndex5, startIndex5 + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
        tipText.setText(builder);
        
        // Resolved once here and again on payment success; selection handlers test this file to
        // decide whether a coupon is usable.
        receiptPath = StoragePaths.couponFilePath();
        String months = SettingsStore.getInstance().getUpSVipMonth();
        // An unset upgrade month value counts as zero, which hides the upgrade offer.
        if (TextUtils.isEmpty(months)) {
            months = "0";
        }
        int monthsValue = Integer.parseInt(months);
        packageAdapter = new VipChargeAdapter(requireActivity());
        // Upgrade months map to an adapter month count: 15 gives 12, 2 gives 1, 6 gives 3; 0 or
        // less leaves the upgrade row hidden and the list unchanged.
        if (monthsValue > 0) {
            if (monthsValue > 12) {
                packageAdapter.setMonths(12);
            } else if (monthsValue <= 3) {
                packageAdapter.setMonths(1);
            } else {
                packageAdapter.setMonths(3);
            }
            upLayout.setVisibility(View.VISIBLE);
            upTipTv.setText(
                    Html.fromHtml("您可升为超级会员的时长为<font color='#F5455F'>" + months + "</font>个月"));
            // Inserts the upgrade item at position 0 of the argument list, shifting every package
            // by one; onRefresh relies on this when it treats a type "4" first item as the upgrade
            // item.
            svips.add(0, upVip);
        }
        
        // Tapping an item changes the selection; tapping its m_up_vip_ll child opens the month
        // picker instead.
        packageAdapter.setItemClickListener((parent, view, position) -> onPackageSelected(parent, view, position));
        packageAdapter.setChildClickListener(R.id.m_up_vip_ll,
                (parent, view, position) -> showUpVipDialog(parent, view, position));
        packageAdapter.setItems(svips);
        
        vipList.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        // 最后一项右侧留出间距
        vipList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int right = com.stx.xmarqueeview.DisplayUtil.dip2px(requireActivity(), 24.0F);
                if (parent.getChildAdapterPosition(view) == packageAdapter.getItemCount() - 1) {
                    outRect.set(0, 0, right, 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        });
        ((SimpleItemAnimator) vipList.getItemAnimator()).setSupportsChangeAnimations(false);
        vipList.setAdapter(packageAdapter);
        // Chooses the default package after the adapter is attached, so selectPosition and
        // notifyDataSetChanged reach a live list.
        selectBestPackage();
    }
    
    // 默认选中数量最多的套餐
    private void selectBestPackage() {
        if (svips != null) {
            // 选出数量最多的套餐并选中
            int position = 0;
            int maxQuantity = 0;
            for (int i = 0; i < svips.size(); i++) {
                int quantity = svips.get(i).getQuantityInt();
                if (quantity > maxQuantity) {
                    maxQuantity = quantity;
                    position = i;
                    packageAdapter.recommendPosition = i;
                }
            }
            
            // The loop only assigns valid indices, so this guard keeps position at 0 or a found
            // index.
            if (position >= svips.size() || position < 0) {
                position = 0;
            }
            
            packageAdapter.selectPosition(position);
            
            // Resets price and totalPrice to the plain promotion price, dropping any earlier
            // coupon deduction until updatePriceText runs again.
            ChargeInfo item = svips.get(packageAdapter.getSelectedPosition());
            price = item.getPromotionPrice();
            productId = item.getProductId();
            totalPrice = price;
            priceTv.setText("总计：￥" + price);
            packageAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Requires the agreement box to be checked and the user logged in; it then orders the upgrade
     * through the upgrade calls, or a normal package through the membership calls, over WeChat
     * when payType is 1 and Alipay otherwise.
     */
    private void pay() {
        if (!agreeCheck.isChecked()) {
            // The dialog's confirm button checks the box and calls pay() again, so this return is
            // only a pause until the user agrees.
            showVipAgreementDialog(requireActivity());
            return;
        }
        if (UserSession.getInstance().isLoggedIn()) {
            // Set before the order is placed so the success event can consume the coupon; it is
            // never reset here.
            pendingCouponPay = true;
            // Upgrade orders send quantity, the charged price and the pre-coupon total instead of
            // a looked-up package.
            if (productId.contains("upsvip")) {
                if (payType == 1) {
                    //wxpay
                    WxPayManager.getInstance(getActivity())
                            .payCashOrder(quantity, productId, Double.parseDouble(price), Double.parseDouble(totalPrice),
                                    getActivity());
                    // pay result callback
                    WxPayManager.getInstance(getActivity()).setResultListener(new PayResultListener() {
                        @Override
                        public void onSuccess(String payCredential) {
                            AdReporter.getInstance().reportPay(getActivity(), price);
                        }
                        
                        @Override
                        public void onFailure(String errorMsg) {
                            doNothing();
                        }
                    });
                } else {
                    // Alipay upgrade path mirrors the WeChat one with the same quantity, price and
                    // total arguments.
                    PayHelper.getInstance(getActivity())
                            .paySubscribe(quantity, productId, Double.parseDouble(price), Double.parseDouble(totalPrice),
                                    getActivity());
                    PayHelper.getInstance(getActivity()).setCallback(new PayResultListener() {
                        @Override
                        public void onSuccess(String payCredential) {
                            AdReporter.getInstance().reportPay(getActivity(), price);
                        }
                        
                        @Override
                        public void onFailure(String errorMsg) {
                            doNothing();
                        }
                    });
                }
            } else {
                // Rebuilds the key with formatNumber("0", price) and the selected index; with a
                // coupon applied the price no longer matches the stored key, so the list item at
                // that position is used.
                ChargeInfo charge = chargeMap.get(
                        CommonUtils.formatNumber("0", price) + "_" + packageAdapter.getSelectedPosition());
                if (charge == null) {
                    charge = svips.get(packageAdapter.getSelectedPosition());
                }
                if (payType == 1) {
                    //wxpay
                    WxPayManager.getInstance(getActivity())
                            .payVipOrder(charge.getProductId(), "2", Double.parseDouble(price),
                                    Double.parseDouble(charge.getPromotionPrice()), autoRenew, getActivity());
                    // pay result callback
                    WxPayManager.getInstance(getActivity()).setResultListener(new PayResultListener() {
                        @Override
                        public void onSuccess(String payCredential) {
                            AdReporter.getInstance().reportPay(getActivity(), price);
                        }
                        
                        @Override
                        public void onFailure(String errorMsg) {
                            doNothing();
                        }
                    });
                } else {
                    // Alipay membership orders also carry the package title, subscription flag,
                    // subscription price and quantity, which the WeChat call does not take.
                    PayHelper.getInstance(getActivity())
                            .payMembership(charge.getProductId(), "3", Double.parseDouble(price),
                                    Double.parseDouble(charge.getPromotionPrice()), autoRenew, charge.getTitle(),
                                    charge.getIsSubscribe(), charge.getSubscribePrice(), charge.getQuantity(),
                                    getActivity());
                    PayHelper.getInstance(getActivity()).setCallback(new PayResultListener() {
                        @Override
                        public void onSuccess(String payCredential) {
                            AdReporter.getInstance().reportPay(getActivity(), price);
                        }
                        
                        @Override
                        public void onFailure(String errorMsg) {
                            doNothing();
                        }
                    });
                }
            }
        } else {
            // Not logged in: no order is placed and pendingCouponPay stays unchanged.
            CommonUtils.goLogin(getActivity());
        }
    }
    
    /**
     * Opens the month picker for the upgrade item; the chosen index is passed to
     * onPackagePositionChanged.
     */
    private void showUpVipDialog(RecyclerView parent, View view, int position) {
        MonthChoiceDialog monthChoiceDialog = new MonthChoiceDialog(getActivity());
        monthChoiceDialog.setChargeInfo(upVip);
        monthChoiceDialog.setListener(index -> {
            onPackagePositionChanged(index);
        });
        monthChoiceDialog.show();
    }
    
    /**
     * Picker index is zero-based, so index 2 sets 3 months. Price is recomputed only while the
     * upgrade item at position 0 is selected; otherwise only the adapter's months change.
     */
    private void onPackagePositionChanged(int index) {
        packageAdapter.setMonths(index + 1);
        if (packageAdapter.getSelectedPosition() == 0) {
            // A coupon counts as usable only if its file exists and a coupon was received; type
            // "4" packages also need subscribeFlag.
            if (!new File(receiptPath).exists() || coupon == null) {
                couponUsable = false;
            } else {
                if ("4".equals(svips.get(0).getProductType())) {
                    if (subscribeFlag) {
                        couponUsable = true;
                    } else {
                        couponUsable = false;
                    }
                } else {
                    couponUsable = true;
                }
            }
            updatePriceText();
        }
    }
    
    /**
     * Re-tapping the selected item does nothing. Otherwise it stores the new productId, quantity
     * and price, resets totalPrice, recomputes couponUsable and redraws the total.
     */
    private void onPackageSelected(RecyclerView parent, View view, int position) {
        if (packageAdapter.getSelectedPosition() != position) {
            packageAdapter.selectPosition(position);
            productId = svips.get(position).getProductId();
            if ("4".equals(svips.get(position).getProductType())) {
                quantity = "" + packageAdapter.getMonths();
                // Type "4" price is per month times the chosen months, e.g. "25" times 12 gives
                // "300"; other packages use their promotion price and quantity as given.
                price = CommonUtils.formatNumber("#.##",
                        "" + (Float.parseFloat(svips.get(position).getPromotionPrice()) * packageAdapter.getMonths()));
            } else {
                price = svips.get(position).getPromotionPrice();
                quantity = svips.get(position).getQuantity();
            }
            
            Log.e("#################", "position==" + position);
            totalPrice = price;
            
            if (!new File(receiptPath).exists() || coupon == null) {
                couponUsable = false;
            } else {
                if ("4".equals(svips.get(position).getProductType())) {
                    if (subscribeFlag) {
                        couponUsable = true;
                    } else {
                        couponUsable = false;
                    }
                } else {
                    couponUsable = true;
                }
            }
            updatePriceText();
        }
    }
    
    /**
     * Builds the agreement line; subscription packages get both the membership and renewal links,
     * others only the membership link.
     */
    private void setAgreementText(String isSubscribe) {
        if ("1".equals(isSubscribe)){
            //开通前请阅读《会员协议》和《续费协议》
            SpannableStringBuilder agree =  new SpannableStringBuilder(
                    "开通前请阅读《会员协议》和《续费协议》");
            ForegroundColorSpan agreeSpan1 = new ForegroundColorSpan(Color.parseColor("#5490FF"));
            ForegroundColorSpan agreeSpan2 = new ForegroundColorSpan(Color.parseColor("#5490FF"));
            // Offsets count characters: 开通前请阅读 fills 0 to 5, 《会员协议》 6 to 11 and 《续费协议》 13 to 18,
            // so the ends 12 and 19 are exclusive.
            agree.setSpan(renewSpan,6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agree.setSpan(subscribeSpan,13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agree.setSpan(agreeSpan1, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agree.setSpan(agreeSpan2, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
            agreementTv.setText(agree);
        }else{
            //开通前请阅读《会员协议》
            SpannableStringBuilder agree =  new SpannableStringBuilder(
                    "开通前请阅读《会员协议》");
            ForegroundColorSpan agreeSpan = new ForegroundColorSpan(Color.parseColor("#5490FF"));
            agree.setSpan(renewSpan,6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agree.setSpan(agreeSpan,6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
            agreementTv.setText(agree);
        }
    }
    
    /**
     * Closes the agreement dialog before opening the membership agreement page.
     */
    private void showMembershipAgreement(BottomDialog dialog, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
        HelpActivity.start(requireActivity(), "会员协议",
                "https://www.sample-studio.example/app/default/vip-privacy/studio/peiyine_membership_agreement.html");
    }
    
    /**
     * Centered, full-width dialog that can be dismissed by tapping outside; its close, link and
     * confirm buttons are wired below.
     */
    private void showVipAgreementDialog(Activity activity) {
        BottomDialog.BottomDialogBuilder builder = new BottomDialog.BottomDialogBuilder(activity);
        builder.setLayout(R.layout.dialog_vip_agreement);
        builder.setGravity(Gravity.CENTER);
        builder.setAnimStyle(R.style.IOSAnimStyle);
        builder.setCanceledOnTouchOutside(true);
        builder.setFullWidth(true);
        builder.setClickListener(R.id.close_iv, (dialog, view) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        builder.setClickListener(R.id.vip_line,
                (dialog, view) -> showMembershipAgreement(dialog, view));
        // Confirming agrees and pays in one step through onVipAgreementAgree.
        builder.setClickListener(R.id.ok_ll,
                (dialog, view) -> onVipAgreementAgree(activity, dialog, view));
        builder.show();
    }
    
    private void onVipAgreementAgree(Activity activity, BottomDialog dialog, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Checking the box also fires its listener, which saves the same preference; the explicit
        // put uses the dialog's activity.
        agreeCheck.setChecked(true);
        PrefsHelper.put(activity, "key_vip_agreement", Boolean.TRUE);
        // Calls pay() again now that the box is checked, so the agreement branch is passed this
        // time.
        pay();
    }
    
    private void showEquityDialog() {
        Dialog dialog = new EquityDialog(requireActivity());
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    /**
     * The dialog returns the payment type; only type 1 starts pay(), any other value does nothing
     * here.
     */
    private void onPayTypeSelected(int payType) {
        if (payType == 1) {
            pay();
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Selecting a payment row only records payType and swaps the two check icons; no order
            // is placed until the pay button.
            case R.id.m_wxpay_ll: {
                payType = 1;
                wxChooseIv.setImageResource(R.mipmap.icon_choice_red);
                aliChooseIv.setImageResource(R.mipmap.icon_unchoose);
            }
            break;

            case R.id.m_alipay_ll:
                payType = 2;
                wxChooseIv.setImageResource(R.mipmap.icon_unchoose);
                aliChooseIv.setImageResource(R.mipmap.icon_choice_red);
                break;

            case R.id.m_pay_tv: {
                // The pay button first shows AgreementDialog2 with the current payType; payment
                // starts from its callback.
                AgreementDialog2.show(requireActivity(), payType, (payType) -> onPayTypeSelected(payType));
            }
            break;
            
            case R.id.m_up_ll: {
                // The upgrade row opens an upgrade dialog; its contents are not tied to this
                // screen's fields.
                new SvipUpgradeDialog(getActivity()).show();
            }
            break;
            
            case R.id.more_interests_tv: {
                showEquityDialog();
            }
            break;

            case R.id.cb_tv:{
                HelpActivity.start(requireActivity(), "会员协议",
                        "https://www.sample-studio.example/app/default/vip-privacy/studio/peiyine_membership_agreement.html");
            }
            break;
        }
    }
    
    /**
     * Runs on the main thread for every "refresh" event, branching on event.action; unknown
     * actions are ignored.
     */
    @Subscribe(tags = {
            @Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        if (event.action.equals("pay_vip_success")) {
            // Re-reads the coupon path and the upgrade months, which may have changed after the
            // purchase.
            receiptPath = StoragePaths.couponFilePath();
            File countFile = new File(receiptPath);
            String months = SettingsStore.getInstance().getUpSVipMonth();
            if (TextUtils.isEmpty(months)) {
                months = "0";
            }
            int monthsValue = Integer.parseInt(months);
            
            // Uses the same month mapping as initPackages. When the upgrade item is selected, its
            // price resets to the promotion price times the new month count, formatted "#.##".
            if (monthsValue > 0 && svips.get(0).getProductType().equals("4")) {
                if (monthsValue > 12) {
                    packageAdapter.setMonths(12);
                } else if (monthsValue <= 3) {
                    packageAdapter.setMonths(1);
                } else {
                    packageAdapter.setMonths(3);
                }
                
                // The price is reset only while the upgrade item is selected; other selections
                // keep their price, though quantity below still follows the new months.
                if (packageAdapter.getSelectedPosition() == 0) {
                    price = CommonUtils.formatNumber("#.##", "" + (Float.parseFloat(svips.get(0).getPromotionPrice()) * packageAdapter.getMonths()));
                    totalPrice = price;
                    priceTv.setText("总计：￥" + price);
                }
                
                quantity = "" + packageAdapter.getMonths();
                
                packageAdapter.notifyDataSetChanged();
                upTipTv.setText(Html.fromHtml("您可升为超级会员的时长为<font color='#F5455F'>" + months + "</font>个月"));
            }
            // The coupon is consumed only if this screen placed the order, the coupon was usable
            // and applied, and its file exists: totalPrice "128" and price "108" differ, so the
            // file is deleted.
            if (pendingCouponPay && couponUsable && !price.equals(totalPrice) && countFile.exists()) {
                countFile.delete();
                // Posting "coupon_use" hides the coupon row here and tells other subscribers the
                // coupon is gone.
                RxBus.get().post("refresh", new RefreshEvent<>("coupon_use"));
            }
        } else if (event.action.equals("coupon_get")) {
            // When coupons are hidden the row stays gone and the coupon is not stored.
            if (CouponSettings.getInstance().isCouponHidden()) {
                couponGetLayout.setVisibility(View.GONE);
                return;
            }
            File countFile = new File(StoragePaths.couponFilePath());
            // Keeps the coupon for later price and usability checks.
            coupon = event.getCoupon();
            
            int index = 0;
            // Skips the upgrade item at index 0 so the first regular package is used.
            if ("4".equals(svips.get(0).getProductType())) {
                index = 1;
            }
            // Float subtraction of the coupon from that package's price, e.g. 128 minus 20 gives
            // "108.0", stored under the formatted value without an index suffix.
            String priceString = "" + (Float.parseFloat(svips.get(index).getPromotionPrice()) - Float.parseFloat(
                    coupon.price));
            chargeMap.put(CommonUtils.formatNumber("0", priceString), svips.get(index));

            // Flag 1 stores the coupon and map entry but leaves the layout, selection and
            // countdown unchanged.
            if(event.flag == 1) return;
            
            if (countFile.exists() && svips.size() > 0) {
                // Reselects the largest package before marking the coupon usable, so
                // updatePriceText applies the coupon to that package.
                selectBestPackage();
                couponUsable = true;
                couponGetLayout.setVisibility(View.VISIBLE);
                couponPriceTv.setText("" + CommonUtils.formatNumber("#.##", coupon.price));
                couponNameTv.setText(coupon.desc);
                
                updatePriceText();

                // Seconds left until the coupon ends; a negative value means it already expired
                // and the row is hidden instead of counting.
                long stamp = Long.parseLong(coupon.end_time) - System.currentTimeMillis() / 1000L;
                if (stamp < 0) {
                    couponGetLayout.setVisibility(View.GONE);
                } else {
                    DynamicConfig config;
                    // Total coupon lifetime chooses the display: up to 86400 seconds shows hours,
                    // minutes and seconds only, longer shows days too; the first two branches
                    // build the same config.
                    long offset = Long.parseLong(coupon.end_time) - Long.parseLong(coupon.start_time);
                    DynamicConfig.Builder builder = new DynamicConfig.Builder();
                    if (offset <= 3600) {
                        builder.setShowDay(false);
                        builder.setShowHour(true);
                        builder.setShowMinute(true);
                        builder.setShowSecond(true);
                        builder.setShowMillisecond(false);
                    } else if (offset <= 86400) {
                        builder.setShowDay(false);
                        builder.setShowHour(true);
                        builder.setShowMinute(true);
                        builder.setShowSecond(true);
                        builder.setShowMillisecond(false);
                    } else {
                        builder.setShowDay(true);
                        builder.setShowHour(true);
                        builder.setShowMinute(true);
                        builder.setShowSecond(true);
                        builder.setShowMillisecond(false);
                    }
                    config = builder.build();
                    couponCountdown.dynamicShow(config);
                    // The countdown takes milliseconds, so the remaining seconds are multiplied by
                    // 1000.
                    couponCountdown.start(stamp * 1000L);
                    couponCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView cv) {
                            // Expiry is handled through the bus as "coupon_over" rather than
                            // directly here.
                            RxBus.get().post("refresh", new RefreshEvent<>("coupon_over"));
                        }
                    });
                }
            }
        } else if (event.action.equals("coupon_use")) {
            // Reacts to the coupon being consumed by hiding its row.
            couponGetLayout.setVisibility(View.GONE);
        } else if (event.action.equals("coupon_over")){
            // Expiry deletes the coupon file so later selections treat the coupon as unusable,
            // then redraws the total.
            File countFile = new File(StoragePaths.couponFilePath());
            countFile.delete();
            couponGetLayout.setVisibility(View.GONE);
            updatePriceText();
            // Clears the newcomer coupon state in the session once the coupon has expired.
            UserSession.getInstance().setNewcomerCoupon(false);
        } else if(event.action.equals("coupon_get2")){
            event.getCoupon();
            clearSubscribeHint();
        }else if(event.action.equals("coupon_use2")){
            // The second coupon events act on the reduction layout rather than the coupon row.
            couponLayout.setVisibility(View.GONE);

        }else if(event.action.equals("coupon_over2")){
            File countFile = new File(StoragePaths.couponFilePath());
            countFile.delete();
            couponLayout.setVisibility(View.GONE);
            updatePriceText();
        }
    }
    
    private void doNothing() {
    
    }

    private void clearSubscribeHint() {}
    
    /**
     * Packs the package list and the upgrade item into the arguments read by initViews; use this
     * instead of the constructor so svips is present.
     */
    public static VipPurchaseFragment newInstance(List<ChargeInfo> items, ChargeInfo upVip) {
        VipPurchaseFragment fragment = new VipPurchaseFragment();
        
        Bundle args = new Bundle();
        // The list must implement Serializable or this cast throws, and initPackages may insert
        // into it, so it must also accept additions.
        args.putSerializable("svips", (Serializable) items);
        args.putSerializable("upsvip", upVip);
        fragment.setArguments(args);
        
        return fragment;
    }
}
