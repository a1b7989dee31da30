/*
 * Shows the membership purchase screen: a gallery RecyclerView of status cards sits above a
 * two-page ViewPager (regular and super plans), and a segment tab bar is kept in step with both.
 * Charges come from the UserManager cache, or else from ChargeInfoFetcher with a local-file
 * fallback; both paths run categorizeCharges and then setupPager. A delayed handler message then
 * loads the coupon from an encrypted cache file or from the server, and broadcasts it on the RxBus
 * "refresh" tag, which this activity also listens to. Leaving the screen may first show a coupon
 * dialog, whose buy button goes through an agreement dialog into startPayment.
 */
package com.my.peiyine.ui.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.mingyang.common.utils.IoUtils;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.base.ui.BottomDialog;
import com.my.peiyine.bl.bizinterface.ChargeInfoFetcher;
import com.my.peiyine.bl.bizinterface.CouponApi;
import com.my.peiyine.bl.bizinterface.model.ChargeInfo;
import com.my.peiyine.bl.bizinterface.model.CouponInfos;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.CryptoUtil;
import com.my.peiyine.cloud.file.DeviceIdHolder;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.pay.wxpay.EventPoster;
import com.my.peiyine.pay.wxpay.PayHelper;
import com.my.peiyine.pay.wxpay.WxPayManager;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.CouponDialog;
import com.my.peiyine.ui.adapter.ChargeAdapter2;
import com.my.peiyine.ui.fragment.VipFragment;
import com.my.peiyine.ui.fragment.VipPurchaseFragment;
import com.my.peiyine.ui.view.ScaleTransformer;
import com.my.peiyine.ui.view.SegmentTabLayout2;
import com.my.utils.strings.StringUtil;
import com.umeng.analytics.MobclickAgent;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

/**
 * 开通会员
 */

public class ChargeActivity extends BaseActivity {
    /**
     * Gallery of status cards. Its selection moves the ViewPager, and page changes scroll it back,
     * so both stay on the same index.
     */
    RecyclerView recyclerView;
    SegmentTabLayout2 tabLayout;
    ViewPager viewPager;
    ChargeAdapter2 chargeAdapter;
    /**
     * Raw membership flags read from SettingsStore; refreshStatusTexts treats only the value "1"
     * as active.
     */
    String svipFlag, vipFlag;
    /**
     * Coupon loaded from the local cache or taken as the first server coupon. Null means none;
     * startPayment subtracts its price when it is set.
     */
    CouponInfos coupon;
    /**
     * Two card texts handed to chargeAdapter: index 0 is the regular plan and index 1 the super
     * plan.
     */
    String[] statusTexts = new String[2];
    /**
     * Filled only by setupPager, which appends two pages each time it runs.
     */
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Page requested by the launching intent's "index" extra. The gallery's first selection
     * callback clears it instead of moving the pager.
     */
    int initialIndex;
    String[] tabTitles = {"普通会员", "超级会员"};
    /**
     * Unsorted charge list as received; categorizeCharges splits it by product type into the lists
     * below.
     */
    private List<ChargeInfo> allCharges = new ArrayList<>();
    private List<ChargeInfo> monthlyCharges = new ArrayList<>();
    private List<ChargeInfo> vipCharges = new ArrayList<>();
    private List<ChargeInfo> svipCharges = new ArrayList<>();
    /**
     * Charge of product type "4". A later match replaces an earlier one, and if there is none,
     * this empty default is passed to the super page.
     */
    ChargeInfo bonusCharge = new ChargeInfo();
    /**
     * Set once the coupon prompt was offered, a valid cached coupon was read, or payment
     * succeeded. handleExit offers the coupon only while this is false.
     */
    boolean couponCached = false;
    private CouponInfos newcomerCoupon;
    /**
     * Current page, 0 for regular and 1 for super. It changes only through the "coupon_index"
     * RxBus event posted by the pager listener.
     */
    int selectedTypeIndex;
    private CouponDialog couponDialog;

    /**
     * Defaults to the session flag; initView replaces it with the intent extra when one is
     * present.
     */
    boolean isNewcomerCoupon = UserSession.getInstance().isNewcomerCoupon();
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    categorizeCharges();
                    setupPager();  // 设置ViewPager
                    handler.sendEmptyMessageDelayed(2000, 600);
                    break;
                case 2000:
                    loadCouponFromCache();
                    break;
            }
        }
    };

    /**
     * Builds both card texts from the stored flags and end times, then pushes them into the
     * gallery adapter. When both flags are empty, both default texts are used; otherwise each flag
     * is checked on its own. An end year more than 30 years past the current year counts as
     * lifetime: an end year 40 years ahead gives the lifetime text, while one 2 years ahead gives
     * the expiry text built from the first ten characters of the end time.
     */
    private void refreshStatusTexts() {
        String vipEndTime = SettingsStore.getInstance().getVipEndTime();
        String svipEndTime = SettingsStore.getInstance().getSVipEndTime();
        vipFlag = SettingsStore.getInstance().getVipStatus();
        svipFlag = SettingsStore.getInstance().getSVipStatus();
        // The two default texts live in one string and are split on the pipe, which needs escaping
        // because split takes a regex.
        String[] defaultStatus = "您还不是普通会员|您还不是超级会员".split("\\|");
        if (StringUtil.isEmpty(vipFlag) && StringUtil.isEmpty(svipFlag)) {
            statusTexts[0] = defaultStatus[0];
            statusTexts[1] = defaultStatus[1];
        } else {
            if (vipFlag.equals("1")) {
                if (StringUtil.isEmpty(vipEndTime)) {
                    statusTexts[0] = "-";
                } else {
                    // The end time must start with a four-digit year and, for the expiry branch,
                    // hold at least ten characters; otherwise parsing or substring throws.
                    int endYear = Integer.parseInt(vipEndTime.substring(0, 4));
                    // The current year comes from the clock in seconds, formatted as yyyy by
                    // CommonUtils.formatTimestamp.
                    int currentYear = Integer.parseInt(CommonUtils.formatTimestamp("" + System.currentTimeMillis() / 1000L, "yyyy"));
                    if (endYear - currentYear > 30) {
                        statusTexts[0] = "终身会员";
                    } else {
                        statusTexts[0] = "到期时间：" + vipEndTime.substring(0, 10);
                    }
                }
            } else {
                statusTexts[0] = defaultStatus[0];
            }

            if (svipFlag.equals("1")) {
                if (StringUtil.isEmpty(svipEndTime)) {
                    statusTexts[1] = "-";
                } else {
                    int endYear = Integer.parseInt(svipEndTime.substring(0, 4));
                    int currentYear = Integer.parseInt(CommonUtils.formatTimestamp("" + System.currentTimeMillis() / 1000L, "yyyy"));
                    if (endYear - currentYear > 30) {
                        statusTexts[1] = "终身会员";
                    } else {
                        statusTexts[1] = "到期时间：" + svipEndTime.substring(0, 10);
                    }
                }
            } else {
                statusTexts[1] = defaultStatus[1];
            }
        }
        // The adapter gets the same array object every time, so notifyDataSetChanged is what makes
        // the new texts appear.
        chargeAdapter.setDescriptions(statusTexts);
        chargeAdapter.notifyDataSetChanged();
    }

    /**
     * Only dismisses the dialog; the dismiss listener then releases the AudioPlayer.
     */
    private void onSubmitClick(BottomDialog dialog, View v) {
        couponDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * Shared by the back key and the back icon. On the first exit, if the regular list is loaded,
     * the user is logged in, and they hold no membership of the current page's type, the coupon
     * prompt is shown instead of closing. couponCached is set beforehand so the next back press
     * closes. Every other case finishes.
     */
    private void handleExit() {
        if (!couponCached && vipCharges != null && !vipCharges.isEmpty()) {
            couponCached = true;
            if (selectedTypeIndex == 0) {
                if (!UserManager.getInstance().isVip() && UserSession.getInstance().isLoggedIn()) {
                    showCouponPrompt();
                    return;
                }
            } else if (!UserManager.getInstance().isSvip() && UserSession.getInstance().isLoggedIn()) {
                showCouponPrompt();
                return;
            }
        }
        finish();
    }

    /**
     * Writes the coupon to the cache file, if that file is absent, before dismissing, so a later
     * load finds it.
     */
    private void onCloseClick(BottomDialog dialog, View v) {
        saveCouponCache();
        couponDialog.dismiss();
    }

    /**
     * In-place bubble sort by parsed price, largest first, returning the same list. Each pass
     * swaps neighbours whose left price is lower. For example, [30, 90, 60] becomes [90, 30, 60]
     * and then [90, 60, 30] within the first pass. Prices must parse as doubles.
     */
    private static List<ChargeInfo> sortByPriceDesc(List<ChargeInfo> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = 1; j < list.size() - i; j++) {
                if (Double.valueOf(Double.parseDouble(list.get(j - 1).getPrice())).compareTo(Double.valueOf(Double.parseDouble(list.get(j).getPrice()))) < 0) {
                    ChargeInfo temp = list.get(j - 1);
                    list.set(j - 1, list.get(j));
                    list.set(j, temp);
                }
            }
        }
        return list;
    }

    /**
     * Builds the dialog on first use, titled after the current page, and clears the session
     * newcomer flag at that moment. It then hands both coupons to the dialog and picks the plan to
     * offer: the regular product whose id contains ".viplife", or the super one containing
     * ".svipyear". chargeInfo stays null when nothing matches. The dialog is shown only if at
     * least one coupon reports available; otherwise the activity finishes.
     */
    private void showCouponDialog() {
        ChargeInfo chargeInfo = null;

        if (couponDialog == null) {
            UserSession.getInstance().setNewcomerCoupon(false); // 明确设置
            couponDialog = new CouponDialog(this);
            couponDialog.setText(R.id.title,
                    selectedTypeIndex == 0 ? "终身会员限时优惠" : "超级会员包年限时优惠");
            // Every way of closing the dialog releases the AudioPlayer.
            couponDialog.setOnDismissListener(dialog -> AudioPlayer.release());
            couponDialog.setOnClickListener(R.id.close, (dialog, v) -> onCloseClick(dialog, v));
            couponDialog.setOnClickListener(R.id.submit, (dialog, v) -> onSubmitClick(dialog, v));
            couponDialog.setOnClickListener(R.id.tv_buy_now, (dialog, v) -> onBuyNowClick(dialog, v));
        }

        // Coupons still unset are loaded before the dialog reads them.
        if (coupon == null) loadCouponFromCache();
        if (newcomerCoupon == null) prepareCoupons();

        couponDialog.setCoupon(coupon);
        couponDialog.setNewcomerCoupon(newcomerCoupon);

        // Page 0 searches the regular list. Any other page, or page 0 with an empty regular list,
        // searches the super list.
        if (selectedTypeIndex == 0 && vipCharges != null && !vipCharges.isEmpty()) {
            for (ChargeInfo vip_charge : vipCharges)
                if (vip_charge.productId.contains(".viplife")) {
                    chargeInfo = vip_charge;
                    break;
                }
        } else if (svipCharges != null && !svipCharges.isEmpty()) {
            for (ChargeInfo svip_charge : svipCharges)
                if (svip_charge.productId.contains(".svipyear")) {
                    chargeInfo = svip_charge;
                    break;
                }
        }

        couponDialog.setChargeInfo(chargeInfo);
        if ((coupon != null && coupon.getAvailable()) || (newcomerCoupon != null && newcomerCoupon.getAvailable())) {
            couponDialog.setupCoupon();
            couponDialog.show();
            // Records in app preferences that the coupon dialog has been shown.
            PrefsHelper.putValue(MyApplication.getInstance(), "new_coupons_show", true);
        } else {
            finish();
        }
    }

    /**
     * Goes to the dialog only when a coupon is already held, setting the preference flag first;
     * with no coupon the activity just closes.
     */
    private void showCouponPrompt() {
        if (coupon != null) {
            PrefsHelper.putValue(this, "ShowCoupou", true);
            showCouponDialog();
        } else
            finish();
    }

    private void prepareCoupons() {
    }

    /**
     * Creates the regular and super pages from the sorted lists and the bonus charge. Page changes
     * update the tab bar, the gallery, the indicator colours, and an RxBus "coupon_index" event
     * that feeds selectedTypeIndex back through onRefresh. It must run after categorizeCharges,
     * because the fragments are created from the lists built there.
     */
    private void setupPager() {
        fragments.add(VipFragment.newInstance(vipCharges));
        fragments.add(VipPurchaseFragment.newInstance(svipCharges, bonusCharge));
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragments));
        // A limit of 2 keeps both pages alive while switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
                RefreshEvent refreshEvent = new RefreshEvent("coupon_index");
                refreshEvent.index = position;
                RxBus.get().post("refresh", refreshEvent);
                recyclerView.smoothScrollToPosition(position);
                int color;
                if (position == 0) {
                    color = getColor(R.color.vip);
                } else {
                    color = getColor(R.color.svip);
                }
                tabLayout.setIndicatorColor(color);
                tabLayout.setBarStrokeColor(color);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // 设置当前页面
        viewPager.setCurrentItem(initialIndex);
        // Fills the gallery's card texts from the current SettingsStore values.
        refreshStatusTexts();
    }

    /**
     * Fetches the charge list. On success it is also saved to UserManager, so the next opening
     * takes the cached path in initView. On failure the list is read back from the local charge
     * file and parsed with Gson; an unreadable result leaves allCharges null, which
     * categorizeCharges reports with a toast. Both paths post message 1000 so the lists are built
     * on the handler.
     */
    private void loadChargeList() {
        new ChargeInfoFetcher(this).fetch(new ChargeInfoFetcher.ChargeInfoCallback() {
            @Override
            public void onSuccess(List<ChargeInfo> infos) {
                ChargeActivity.this.allCharges = infos;
                if (handler != null) handler.sendEmptyMessage(1000);
                UserManager.getInstance().saveCharges(infos);
            }

            @Override
            public void onFailed(String msg) {
                String charge_info = CommonUtils.readFileText(StoragePaths.chargeFilePath(), "charge_key^");
                // TypeToken gives Gson the full List<ChargeInfo> type, which a plain class literal
                // cannot carry.
                List<ChargeInfo> infos = new Gson().fromJson(charge_info, new TypeToken<List<ChargeInfo>>() {
                }.getType());
                ChargeActivity.this.allCharges = infos;
                if (handler != null) handler.sendEmptyMessage(1000);
            }
        });
    }


    private void onBackClick(View v) {
        handleExit();
    }

    /**
     * Clears the three lists and re-splits allCharges by product type: "1" goes to monthly, "2" to
     * regular, "3" to super, and "4" becomes the bonus charge; other types are ignored. The
     * regular and super lists are then sorted by price, highest first.
     */
    private void categorizeCharges() {
        monthlyCharges.clear();
        vipCharges.clear();
        svipCharges.clear();
        if (allCharges == null) {
            ToastUtil.show(this, "数据获取失败，请检查网络!");
            return;
        }
        for (int ii = 0; ii < allCharges.size(); ii++) {
            if (allCharges.get(ii).getProductType().equals("1")) {
                monthlyCharges.add(allCharges.get(ii));

            } else if (allCharges.get(ii).getProductType().equals("2")) {
                vipCharges.add(allCharges.get(ii));
            } else if (allCharges.get(ii).getProductType().equals("3")) {
                svipCharges.add(allCharges.get(ii));
            } else if (allCharges.get(ii).getProductType().equals("4")) {
                bonusCharge = allCharges.get(ii);
            }
        }

        // sortByPriceDesc sorts in place and returns its argument, so these assignments keep the
        // same list objects.
        vipCharges = sortByPriceDesc(vipCharges);
        svipCharges = sortByPriceDesc(svipCharges);
    }

    /**
     * Saves the coupon, reads the payment type chosen in the dialog, and shows the agreement
     * dialog; only callback code 1 goes on to payment with that type.
     */
    private void onBuyNowClick(BottomDialog dialog, View v) {
        saveCouponCache();
        int type = couponDialog.getType();
        AgreementDialog2.show(this, type, new IntCallback() {
            @Override
            public void onCode(int code) {
                if (code == 1) {
                    startPayment(type);
                }
            }
        });
    }

    /**
     * Runs only when the storage permission is granted. With no cache file, or with a coupon that
     * will not parse or has expired, it clears couponCached, deletes any file, and asks the
     * server. A valid coupon sets couponCached and posts a "coupon_get" event. For example, an
     * end_time 100 seconds ahead of now is kept, while an empty end_time becomes "0" and is always
     * treated as expired.
     */
    private void loadCouponFromCache() {
        if (CommonUtils.hasPermission(ChargeActivity.this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            String coupon_path = StoragePaths.couponFilePath();
            File file = new File(coupon_path);
            if (!file.exists()) {
                couponCached = false;
                fetchCouponFromServer();
            } else {
                String coupon_info = CommonUtils.readFileText(StoragePaths.couponFilePath(), "peiyine_coupon");
                coupon = new Gson().fromJson(coupon_info, CouponInfos.class);
                if (coupon == null) {
                    couponCached = false;
                    file.delete();
                    fetchCouponFromServer();
                    return;
                }
                // end_time is in epoch seconds and is compared with the clock divided by 1000.
                if (StringUtil.isEmpty(coupon.end_time)) coupon.end_time = "0";
                if (Long.parseLong(coupon.end_time) - System.currentTimeMillis() / 1000L < 0) {
                    couponCached = false;
                    file.delete();
                    fetchCouponFromServer();
                } else {
                    couponCached = true;
                    RefreshEvent refreshEvent = new RefreshEvent("coupon_get");
                    refreshEvent.setCoupon(coupon);
                    RxBus.get().post("refresh", refreshEvent);
                }
            }
        }
    }

    /**
     * Sends logged-out users to login. Page 0 prefers product "peiyine.vipyear" and falls back to
     * the first, most expensive regular plan; the super page prefers "peiyine.svipyear" and
     * otherwise uses a fallback index. If the promotion price is at least 90, each held coupon's
     * price is subtracted. For example, 198 with a 30 coupon and a 20 newcomer coupon charges 148,
     * while 198 is passed as the second price. Type 1 pays through WxPayManager; other types go
     * through PayHelper.
     */
    private void startPayment(int type) {
        if (!UserSession.getInstance().isLoggedIn()) {
            CommonUtils.goLogin(this);
            return;
        }

        ChargeInfo info = null;
        if (selectedTypeIndex == 0) {
            // The loop does not break, so the last matching product wins.
            for (ChargeInfo chargeInfo : vipCharges) {
                if ("peiyine.vipyear".equals(chargeInfo.productId)) {
                    info = chargeInfo;
                }
            }
            if (info == null) {
                info = vipCharges.get(0);
            }
            String pricePrice = info.promotionPrice;
            String productId = info.getProductId();
            String finalPrice = info.getPromotionPrice();


            if (Float.parseFloat(info.getPromotionPrice()) >= 90) {
                if (coupon != null)
                    finalPrice = "" + (Float.parseFloat(finalPrice) - Float.parseFloat(coupon.price));
                if (newcomerCoupon != null)
                    finalPrice = "" + (Float.parseFloat(finalPrice) - Float.parseFloat(newcomerCoupon.price));
            }

            // Regular plans send type code "1" to WxPayManager and "2" to PayHelper; the super
            // branch below uses "2" and "3".
            if (type == 1) {
                WxPayManager.getInstance(this).payVipOrder(productId, "1", Double.parseDouble(finalPrice), Double.parseDouble(pricePrice), 1, this);
            } else {
                PayHelper.getInstance(this).payMembership(productId, "2", Double.parseDouble(finalPrice), Double.parseDouble(pricePrice), 1, info.getTitle(), info.getIsSubscribe(), info.getSubscribePrice(),info.getQuantity(), this);
            }
        } else {

            // If the first super entry has product type "4", the fallback skips it and takes index
            // 1.
            int index = 0;
            if (svipCharges.get(0).getProductType().equals("4")) {
                index = 1;
            }
            for (ChargeInfo chargeInfo : svipCharges) {
                if ("peiyine.svipyear".equals(chargeInfo.productId)) {
                    info = chargeInfo;
                }
            }
            if (info == null) {
                info = svipCharges.get(index);
            }
            String price2 = info.promotionPrice;
            String finalPrice = info.getPromotionPrice();

            if (Float.parseFloat(info.getPromotionPrice()) >= 90) {
                if (coupon != null)
                    finalPrice = "" + (Float.parseFloat(finalPrice) - Float.parseFloat(coupon.price));
                if (newcomerCoupon != null)
                    finalPrice = "" + (Float.parseFloat(finalPrice) - Float.parseFloat(newcomerCoupon.price));
            }

            if (type == 1) {
                WxPayManager.getInstance(this).payVipOrder(info.getProductId(), "2", Double.parseDouble(finalPrice), Double.parseDouble(price2), 1, this);
            } else {
                PayHelper.getInstance(this).payMembership(info.getProductId(), "3", Double.parseDouble(finalPrice), Double.parseDouble(price2), 1, info.getTitle(), info.getIsSubscribe(), info.getSubscribePrice(),info.getQuantity(), this);
            }
        }
    }

    /**
     * Writes only when no cache file exists, so an existing cache is never overwritten. The coupon
     * is serialized with Gson, encrypted with the coupon key, and written without appending; then
     * a "coupon_get" event is posted.
     */
    private void saveCouponCache() {
        //保存优惠券到本地
        String coupon_path = StoragePaths.couponFilePath();
        File file = new File(coupon_path);
        if (!file.exists()) {
            String couponInfos = CryptoUtil.encrypt(new Gson().toJson(coupon), "peiyine_coupon");
            IoUtils.writeFile(coupon_path, couponInfos, false);
            RefreshEvent refreshEvent = new RefreshEvent("coupon_get");
            refreshEvent.setCoupon(coupon);
            RxBus.get().post("refresh", refreshEvent);
        }
    }


    //获取优惠券
    private void fetchCouponFromServer() {
        // Parses the server reply with Gson and keeps the first entry of its coupo list as the
        // coupon, posting "coupon_get" with flag 1. An empty list or a plain failure leaves coupon
        // unchanged, and a failure with a code is passed to ReportUtils.
        new CouponApi(this).fetch(new StatusCallback() {
            @Override
            public void onSuccess(String msg) {
                CouponInfos infos = new Gson().fromJson(msg, CouponInfos.class);
                if (infos.coupo != null && infos.coupo.size() > 0) {
                    coupon = infos.coupo.get(0);
                    RefreshEvent refreshEvent = new RefreshEvent("coupon_get");
                    refreshEvent.setCoupon(coupon);
                    refreshEvent.flag = 1;
                    RxBus.get().post("refresh", refreshEvent);
                }
            }

            @Override
            public void onFailed(String msg) {
                //不做处理就行了 相当于没有优惠券
            }

            @Override
            public void onFailed(String msg, String code) {
                // Here this is the anonymous callback, not the activity.
                ReportUtils.notifyFailed(this, msg, code);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Devices whose cached id equals "dyad" are sent to ChargeSvipActivity. finish only marks
        // the activity to close, so the setup below still runs.
        if ("dyad".equals(DeviceIdHolder.deviceIdCache)) {
            Intent intent = new Intent(this, ChargeSvipActivity.class);
            startActivity(intent);
            finish();
        }
        setContentView(R.layout.activity_recharge3);
        // Registering lets onRefresh receive "refresh" events, including those this activity posts
        // itself.
        RxBus.get().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages stops message 1000 or 2000 from touching views after
        // destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        RxBus.get().unregister(this);

    }

    /**
     * Binds views, reads the intent extras, and sets up the snapping gallery, the tab bar, and the
     * colours. Charges are then loaded: cached ones are built at once, with the coupon loaded 1000
     * ms later; otherwise loadChargeList runs and the handler takes over.
     */
    void initView() {
        applyImmersiveTop(findViewById(R.id.title_fl));
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        tabLayout = (SegmentTabLayout2) findViewById(R.id.stl_top);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initialIndex = getIntent().getIntExtra("index", 0);
        getIntent().getIntExtra("vip_index", 0);
        isNewcomerCoupon = getIntent().getBooleanExtra("isNewcomerCoupon", isNewcomerCoupon);
        if (StringUtil.isEmpty(DeviceIdHolder.deviceIdCache))
            DeviceIdHolder.deviceIdCache = CommonUtils.getChannel();
        EventPoster.getInstance(ChargeActivity.this).post("", null);

        GalleryLayoutManager layoutManager = new GalleryLayoutManager(0);
        layoutManager.attach(recyclerView);
        chargeAdapter = new ChargeAdapter2(ChargeActivity.this);
        layoutManager.setItemTransformer(new ScaleTransformer());
        recyclerView.setAdapter(chargeAdapter);
        // PagerSnapHelper throws if the RecyclerView already has a fling listener, so it is
        // cleared first.
        recyclerView.setOnFlingListener(null);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        layoutManager.setOnItemSelectedListener(new GalleryLayoutManager.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RecyclerView recyclerView, View item, int position) {
                // A non-zero initialIndex makes the first selection callback only reset it,
                // leaving the pager where setupPager put it; later selections move the pager.
                if (initialIndex != 0) {
                    initialIndex = 0; // 清除initialIndex标志
                } else {
                    viewPager.setCurrentItem(position);
                }
            }
        });
        int color;
        // The tab colours match the starting page; onPageSelected recolours them on each change.
        if (initialIndex == 0) {
            color = getColor(R.color.vip);
        } else {
            color = getColor(R.color.svip);
        }
        tabLayout.setIndicatorColor(color);
        tabLayout.setBarStrokeColor(color);
        findViewById(R.id.m_back_iv).setOnClickListener(this::onBackClick);


        tabLayout.setTabData(tabTitles); // 设置TabLayout
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        allCharges = UserManager.getInstance().getCharges();
        // An empty or missing cache triggers a network fetch; otherwise the cached list is used
        // directly.
        if (allCharges == null || allCharges.size() == 0) {
            loadChargeList();
        } else {
            categorizeCharges();
            setupPager();
            handler.sendEmptyMessageDelayed(2000, 1000);
        }
    }

    @Subscribe(
            tags = {@Tag("refresh")},
            thread = EventThread.MAIN_THREAD
    )
    public void onRefresh(RefreshEvent event) {
        String type = event.action;
        if (type.equals("pay_vip_success")) {
            couponCached = true;
        } else if (type.equals("coupon_index")) {
            selectedTypeIndex = event.index;
        } else if (type.equals("vip")) {
            refreshStatusTexts();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; the matching pause call is in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Serves the fragments list that setupPager filled, in order; the count is however many pages
     * it added.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        private PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }
    }
}
