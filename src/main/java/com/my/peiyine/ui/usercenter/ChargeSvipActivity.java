/*
 * Shows the super-membership purchase screen and takes the user from a product choice to payment.
 * Products come from the list cached in UserManager; if that is empty they are fetched through
 * ChargeInfoFetcher, with a local file as fallback. They are sorted by product type, then shown as
 * a gallery RecyclerView kept in step with a ViewPager of VipPurchaseFragment pages. After a short
 * delay a coupon is loaded from a cache file or the coupon API. The first back press may open a
 * CouponDialog instead of leaving, and buying there calls startPay. RxBus "refresh" events keep
 * tabIndex in step with the visible page, and couponShown decides whether leaving shows the
 * dialog.
 */
package com.my.peiyine.ui.usercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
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
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.DeviceIdHolder;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.pay.wxpay.EventPoster;
import com.my.peiyine.pay.wxpay.PayHelper;
import com.my.peiyine.pay.wxpay.WxPayManager;
import com.my.peiyine.dialog.CouponDialog;
import com.my.peiyine.ui.adapter.ChargeAdapter2;
import com.my.peiyine.ui.fragment.VipPurchaseFragment;
import com.my.peiyine.ui.view.ScaleTransformer;
import com.my.utils.strings.StringUtil;
import com.umeng.analytics.MobclickAgent;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

public class ChargeSvipActivity extends BaseActivity {
    String vipStatus;
    String sVipStatus;
    CouponInfos coupon;
    RecyclerView recyclerView;
    ChargeAdapter2 chargeAdapter;
    ViewPager viewPager;
    /**
     * Taken from the "index" intent extra; when it is non-zero, the gallery's first selection
     * callback is swallowed so the pager is not moved away from this page.
     */
    int startIndex;
    /**
     * Starts at 1, which sends startPay, handleExit and showCouponDialog down the super-membership
     * branch; onRefresh overwrites it with the pager position carried by each "coupon_index"
     * event.
     */
    int tabIndex = 1;
    private CouponDialog couponDialog;
    private CouponInfos newcomerCoupon;
    List<Fragment> fragments = new ArrayList<>();
    /**
     * One entry per gallery card; refreshVipStatus fills slot 0 and hands the whole array to the
     * adapter.
     */
    String[] titleTexts = new String[1];
    private List<ChargeInfo> chargeInfos = new ArrayList<>();
    private List<ChargeInfo> basicList = new ArrayList<>();
    private List<ChargeInfo> vipList = new ArrayList<>();
    private List<ChargeInfo> svipList = new ArrayList<>();
    /**
     * Holds the product of type "4" (the last one seen wins) and is passed to the fragment next to
     * svipList.
     */
    ChargeInfo extraProduct = new ChargeInfo();
    /**
     * Once true, handleExit finishes directly instead of offering the coupon dialog. It is set by
     * handleExit itself, by a valid cached coupon, by the saved "ShowCoupou" pref and by a
     * successful payment event.
     */
    boolean couponShown = false;
    /**
     * Session default; initView replaces it when the intent carries "isNewcomerCoupon".
     */
    boolean newcomerCouponFlag = UserSession.getInstance().isNewcomerCoupon();

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {
                    classifyProducts();
                    setupViewPager();
                    handler.sendEmptyMessageDelayed(2000, 600 );
                    break;
                }
                case 2000: {
                    loadCouponFromCache();
                    break;
                }
            }
        }
    };

    public ChargeSvipActivity() {
        new HashMap<>();
    }

    /**
     * The pay type comes from the dialog: startPay sends type 1 to WxPayManager and any other
     * value to PayHelper.
     */
    private void onBuyNowClick(BottomDialog dialog, View view) {
        startPay(couponDialog.getPayType());
    }

    private void onSubmitClick(BottomDialog dialog, View view) {
        couponDialog.dismiss();
    }

    /**
     * Returns pages from the list it was given and keeps that list by reference, so getCount
     * reflects the activity's fragments list.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        private PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * With no coupon the screen just closes. Otherwise it saves "ShowCoupou" as true before
     * showing the dialog, so on later visits fetchCoupon sees the flag and skips the request.
     */
    private void checkAndShowCoupon() {
        if (coupon == null) {
            finish();
            return;
        }
        PrefsHelper.put(this, "ShowCoupou", true);
        showCouponDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    void initView() {
        final View btnBack = findViewById(R.id.m_back_iv);
        ((TextView) findViewById(R.id.m_title_tv)).setText("会员中心");
        recyclerView = findViewById(R.id.recycler);
        viewPager = findViewById(R.id.viewpager);
        // Must be read before the gallery listener below, which compares against it on its first
        // selection.
        startIndex = getIntent().getIntExtra("index", 0);
        getIntent().getIntExtra("vip_index", 0);
        newcomerCouponFlag = getIntent().getBooleanExtra("isNewcomerCoupon", newcomerCouponFlag);
        // Fills the shared device-id cache with the channel value only when nothing has been
        // stored yet.
        if(StringUtil.isEmpty(DeviceIdHolder.deviceIdCache)) {
            DeviceIdHolder.deviceIdCache = CommonUtils.getChannel();
        }
        EventPoster.getInstance(this).post("", null);
        GalleryLayoutManager galleryLayoutManager = new GalleryLayoutManager(RecyclerView.HORIZONTAL);
        galleryLayoutManager.attach(recyclerView);
        chargeAdapter = new ChargeAdapter2(this, new int[]{R.mipmap.icon_charge_svip});
        galleryLayoutManager.setItemTransformer(new ScaleTransformer());
        recyclerView.setAdapter(chargeAdapter);
        // SnapHelper.attachToRecyclerView throws IllegalStateException if a fling listener is
        // already set, so any listener installed earlier is cleared first.
        recyclerView.setOnFlingListener(null);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        galleryLayoutManager.setOnItemSelectedListener(new GalleryLayoutManager.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RecyclerView recyclerView, View item, int position) {
                // The first selection after opening only consumes the start index
                if (startIndex != 0) {
                    startIndex = 0;
                    return;
                }
                // The gallery drives the pager here, and onPageSelected scrolls the gallery back
                // to the same position, so each keeps the other in sync.
                viewPager.setCurrentItem(position);
            }
        });
        btnBack.setOnClickListener((View v) -> onBackClick(v));
        applyImmersiveTop(findViewById(R.id.title_layout));

        // A cached non-empty list is used at once with a 1000 ms coupon delay; a null or empty one
        // goes through loadChargeList, whose handler path uses 600 ms.
        List<ChargeInfo> chargeList = UserManager.getInstance().getChargeList();
        chargeInfos = chargeList;
        if (chargeList == null || chargeList.size() == 0) {
            loadChargeList();
        } else {
            classifyProducts();
            setupViewPager();
            handler.sendEmptyMessageDelayed(2000, 1000 );
        }
    }

    /**
     * Asynchronous: coupon is only set when the response later arrives, so showCouponDialog may
     * still find it null. If the dialog was shown before, this marks couponShown and makes no
     * request.
     */
    private void fetchCoupon() {
        boolean showCoupou = (boolean)PrefsHelper.get(this, "ShowCoupou", false);
        if (showCoupou) {
            couponShown = true;
            return;
        }
        CouponApi couponApi = new CouponApi(ChargeSvipActivity.this);
        couponApi.getCoupon(new StatusCallback() {
            @Override
            public void onSuccess(String body) {
                Gson gson = new Gson();
                CouponInfos fromJson = gson.fromJson(body, CouponInfos.class);
                List<CouponInfos> coupo = fromJson.coupo;
                if (coupo != null && coupo.size() > 0) {
                    // Only the first coupon of the list is kept; an empty list or a failed request
                    // leaves coupon unchanged.
                    coupon = fromJson.coupo.get(0);
                }
            }
            @Override
            public void onFailed(String msg) {}
            @Override
            public void onFailed(String errPath, String errMsg) {
                ReportUtils.notifyFailed(this, errPath, errMsg);
            }
        });
    }


    private void onCloseClick(BottomDialog dialog, View view) {
        couponDialog.dismiss();
    }

    private void clearNewcomerCoupon() {
    }


    @Override
    public void onBackPressed() {
        handleExit();
    }

    private void onBackClick(View v) {
        handleExit();
    }


    /**
     * On success the list is also stored in UserManager for later visits. On failure the cached
     * file is parsed instead; if that yields null, classifyProducts shows the network toast and
     * the pages stay empty.
     */
    private void loadChargeList() {
        ChargeInfoFetcher fetcher = new ChargeInfoFetcher(this);
        fetcher.fetch(new ChargeInfoFetcher.ChargeInfoCallback() {
            @Override
            public void onSuccess(List<ChargeInfo> products) {
                chargeInfos = products;
                if (ChargeSvipActivity.this.handler != null) {
                    ChargeSvipActivity.this.handler.sendEmptyMessage(1000);
                }

                UserManager.getInstance().setUserList(products);
            }

            @Override
            public void onFailed(String errorCode) {
                // Fall back to the locally cached product list
                String content = CommonUtils.readFileText(StoragePaths.chargeFilePath(), "charge_key^");
                Gson gson = new Gson();
                chargeInfos = gson.fromJson(content, new TypeToken<List<ChargeInfo>>() {}.getType());
                if (ChargeSvipActivity.this.handler != null) {
                    ChargeSvipActivity.this.handler.sendEmptyMessage(1000);
                }
            }
        });
    }

    /**
     * Users who are not logged in are sent to login and nothing is paid. On tab 0 the product is
     * taken from vipList: the loop does not break, so the last entry with id "peiyine.vipyear"
     * wins, and the first entry is used if none matches.
     */
    private void startPay(int type) {
        if (!UserSession.getInstance().isLoggedIn()) {
            CommonUtils.goLogin(this);
            return;
        }
        if (tabIndex == 0) {
            ChargeInfo svip = null;
            for (ChargeInfo chargeInfo : vipList) {
                if ("peiyine.vipyear".equals(chargeInfo.productId)) {
                    svip = chargeInfo;
                }
            }
            if (svip == null) {
                svip = vipList.get(0);
            }

            // originalPrice keeps the undiscounted promotion price, while price may be reduced
            // below.
            String originalPrice = svip.promotionPrice;
            String productId = svip.getProductId();
            String price = svip.getPromotionPrice();
            // Coupons apply only at 90 or more: 198 with a coupon of 30 becomes "168.0" (a Float
            // concatenated to a string), while 68 stays "68".
            if (Float.parseFloat(svip.getPromotionPrice()) >= 90) {
                if (coupon != null) {
                    price = "" + (Float.parseFloat(price) - Float.parseFloat(coupon.price));
                }
                if (newcomerCoupon != null) {
                    price = "" + (Float.parseFloat(price) - Float.parseFloat(newcomerCoupon.price));
                }
            }
            // Wx pays with order type "1"; the other helper uses "2" and also gets title,
            // subscription and quantity data. The super branch below uses "2" and "3".
            if (type == 1) {
                WxPayManager.getInstance(this).payVipOrder(productId, "1", Double.parseDouble(price), Double.parseDouble(originalPrice),1, this);
            } else {
                PayHelper.getInstance(this).payMembership(productId, "2", Double.parseDouble(price), Double.parseDouble(originalPrice),1, svip.getTitle(), svip.getIsSubscribe(), svip.getSubscribePrice(), svip.getQuantity(), this);

            }
            return;
        }
        // Fallback index: 1 when the first super product has type "4", otherwise 0; it is used
        // only when no "peiyine.svipyear" entry is found, again with the last match winning.
        int svipIndex = 0;
        if (svipList.get(0).getProductType().equals("4")) {
            svipIndex = 1;
        }

        ChargeInfo svip = null;
        for (ChargeInfo chargeInfo : svipList) {
            if ("peiyine.svipyear".equals(chargeInfo.productId)) {
                svip = chargeInfo;
            }
        }
        if (svip == null) {
            svip = svipList.get(svipIndex);
        }
        String originalPrice = svip.promotionPrice;
        String price = svip.getPromotionPrice();
        if (Float.parseFloat(svip.getPromotionPrice()) >= 90) {
            if (coupon != null) {
                price = "" + (Float.parseFloat(price) - Float.parseFloat(coupon.price));
            }
            if (newcomerCoupon != null) {
                price = "" + (Float.parseFloat(price) - Float.parseFloat(newcomerCoupon.price));
            }
        }
        if (type == 1) {
            WxPayManager.getInstance(this).payVipOrder(svip.getProductId(), "2", Double.parseDouble(price), Double.parseDouble(originalPrice),1, this);
        } else {
            PayHelper.getInstance(this).payMembership(svip.getProductId(), "3", Double.parseDouble(price), Double.parseDouble(originalPrice),1, svip.getTitle(), svip.getIsSubscribe(), svip.getSubscribePrice(), svip.getQuantity(), this);
        }

    }

    /**
     * Only the first exit with VIP products loaded can show the coupon, because couponShown is set
     * before branching. The dialog is offered when the user does not already hold the tier of the
     * current tab (VIP for tab 0, SVIP otherwise); every other case finishes. Example: tabIndex 1
     * and not SVIP leads to checkAndShowCoupon.
     */
    private void handleExit() {
        if (!couponShown && vipList != null && !vipList.isEmpty()) {
            couponShown = true;
            if (tabIndex == 0) {
                if (!UserManager.getInstance().isVip()) {
                    checkAndShowCoupon();
                } else {
                    finish();
                }
            } else if (!UserManager.getInstance().isSvip()) {
                checkAndShowCoupon();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void setupViewPager() {
        // 添加超级会员 Fragment
        fragments.add(VipPurchaseFragment.newInstance(svipList, extraProduct));
        // Each call appends one more fragment to the shared list, so this relies on running once
        // per activity.
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        // 设置 Fragment 的预加载数量
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                RefreshEvent event = new RefreshEvent("coupon_index");
                event.index = position;
                // The activity is registered on RxBus, so its own onRefresh receives this event
                // and updates tabIndex; fragments subscribed to the same tag get it as well.
                RxBus.get().post("refresh", event);
                recyclerView.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the listener is added, so a non-zero startIndex fires onPageSelected and
        // syncs tabIndex and the gallery.
        viewPager.setCurrentItem(startIndex);
        refreshVipStatus();
    }

    /**
     * With both statuses empty, the first title is used. With SVIP status "1" the card shows "-"
     * when there is no end time, the lifetime label when the end year is more than 30 years ahead
     * (31 ahead gives the label, 30 shows the date), and otherwise the first 10 characters of the
     * end time.
     */
    private void refreshVipStatus() {
        SettingsStore.getInstance().getVipEndTime();
        String sVipEndTime = SettingsStore.getInstance().getSVipEndTime();
        vipStatus = SettingsStore.getInstance().getVipStatus();
        sVipStatus = SettingsStore.getInstance().getSVipStatus();
        String content = "您还不是普通会员|你还不是超级会员";
        // split takes a regex, so the pipe is escaped to split the two titles literally.
        String[] titles = content.split("\\|");
        if (StringUtil.isEmpty(vipStatus) && StringUtil.isEmpty(sVipStatus)) {
            titleTexts[0] = titles[0];
        } else if (sVipStatus.equals("1")) {
            if (StringUtil.isEmpty(sVipEndTime)) {
                titleTexts[0] = "-";
            } else {
                // Seconds since the epoch are formatted to a four-digit year, which is compared
                // with the first four characters of the end time.
                String currentYear = CommonUtils.formatTimestamp(System.currentTimeMillis() / 1000 + "", "yyyy");
                // An end date more than 30 years ahead counts as lifetime membership
                if (Integer.parseInt(sVipEndTime.substring(0, 4)) - Integer.parseInt(currentYear) > 30) {
                    titleTexts[0] = "终身会员";
                } else {
                    titleTexts[0] = "到期时间：" + sVipEndTime.substring(0, 10);
                }
            }
        } else {
            titleTexts[0] = titles[1];
        }
        this.chargeAdapter.setDescriptions(titleTexts);
        this.chargeAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing first keeps repeated calls from duplicating entries. Types "1", "2" and "3" fill
     * basicList, vipList and svipList; type "4" replaces extraProduct; other types are dropped.
     */
    private void classifyProducts() {
        basicList.clear();
        vipList.clear();
        svipList.clear();
        if (chargeInfos == null) {
            ToastUtil.showToast(this, "数据获取失败，请检查网络!");
            return;
        }
        for (int i = 0; i < chargeInfos.size(); i++) {
            if (chargeInfos.get(i).getProductType().equals("1")) basicList.add(chargeInfos.get(i));
            else if (chargeInfos.get(i).getProductType().equals("2")) vipList.add(chargeInfos.get(i));
            else if (chargeInfos.get(i).getProductType().equals("3")) svipList.add(chargeInfos.get(i));
            else if (chargeInfos.get(i).getProductType().equals("4")) extraProduct = chargeInfos.get(i);
        }
    }

    private void loadCouponFromCache() {
        // Without this permission nothing is read or fetched, and coupon keeps its current value.
        if (!CommonUtils.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) return;
        String couponFile = StoragePaths.couponFilePath();
        File coufile = new File(couponFile);
        if (!coufile.exists()) {
            couponShown = false;
            fetchCoupon();
        } else {
            String fileText = CommonUtils.readFileText(StoragePaths.couponFilePath(), "peiyine_coupon");
            coupon = new Gson().fromJson(fileText, CouponInfos.class);
            if (coupon == null) {
                couponShown = false;
                coufile.delete();
                fetchCoupon();
                return;
            }
            if (StringUtil.isEmpty(coupon.end_time)) {
                // An empty expiry becomes "0", which is always in the past, so such a coupon is
                // deleted and fetched again below.
                coupon.end_time = "0";
            }
            // end_time is in epoch seconds and is compared with the current time in seconds; a
            // negative remainder means expired.
            if ((Long.parseLong(coupon.end_time) - System.currentTimeMillis() / 1000) < 0) {
                couponShown = false;
                coufile.delete();
                fetchCoupon();
            } else {
                // A valid cached coupon counts as already offered, so back exits directly; the
                // "coupon_get" event passes it to subscribers.
                couponShown = true;

                RefreshEvent event2 = new RefreshEvent("coupon_get");
                event2.setCoupon(coupon);
                RxBus.get().post("refresh", event2);
            }
        }
    }

    /**
     * The dialog is built once; the first build also clears the session newcomer flag, and
     * dismissing releases AudioPlayer.
     */
    private void showCouponDialog() {
        if (couponDialog == null) {
            UserSession.getInstance().setNewcomerCoupon(false);
            couponDialog = new CouponDialog(this);
            couponDialog.setText(R.id.title, tabIndex == 0 ? "终身会员限时优惠" : "超级会员包年限时优惠");
            couponDialog.setOnDismissListener(dialog -> AudioPlayer.release());
            couponDialog.setOnClickListener(R.id.close, (dialog, view) -> onCloseClick(dialog, view));
            couponDialog.setOnClickListener(R.id.submit, (dialog, view) -> onSubmitClick(dialog, view));
            couponDialog.setOnClickListener(R.id.tv_buy_now, (dialog, view) -> onBuyNowClick(dialog, view));
        }
        if (coupon == null) {
            // This may only start an asynchronous fetch, so coupon can still be null when it
            // reaches the dialog.
            loadCouponFromCache();
        }
        if (newcomerCoupon == null) {
            clearNewcomerCoupon();
        }
        couponDialog.setCoupon(coupon);
        couponDialog.setNewcomerCoupon(newcomerCoupon);
        ChargeInfo charge = null;

        // Here the loops break, so the first ".viplife" (tab 0) or ".svipyear" product is used.
        // charge stays null when nothing matches.
        if (tabIndex == 0 && vipList != null && !vipList.isEmpty()) {
            for (ChargeInfo chargeInfo : vipList) {
                if (chargeInfo.productId.contains(".viplife")) {
                    charge = chargeInfo;
                    break;
                }
            }
        } else if (svipList != null && !svipList.isEmpty()) {
            for (ChargeInfo chargeInfo : svipList) {
                if (chargeInfo.productId.contains(".svipyear")) {
                    charge = chargeInfo;
                    break;
                }
            }
        }
        couponDialog.setChargeInfo(charge);

        // If neither coupon is available, the screen closes instead of showing an empty offer.
        if (!((coupon != null && coupon.getAvailable()) || (newcomerCoupon != null && newcomerCoupon.getAvailable()))) {
            finish();
            return;
        }
        couponDialog.show();
        couponDialog.refresh();
        PrefsHelper.put(MyApplication.getInstance(), "new_coupons_show", true);
    }

    /**
     * Receives "refresh" events between the RxBus register in onCreate and the unregister in
     * onDestroy; unknown actions are ignored.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        String type = event.action;
        if (type.equals("pay_vip_success")) {
            // After a payment, the next back press finishes without the coupon dialog.
            this.couponShown = true;
        } else if(type.equals("coupon_index")) {
            tabIndex = event.index;
        } else if(type.equals("vip")) {
            refreshVipStatus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages and nulling the handler stops delayed coupon loads after
        // destruction, and makes late fetch callbacks skip posting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        RxBus.get().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge4);
        // Registering before initView lets events posted during setup, such as "coupon_index" from
        // setCurrentItem, reach onRefresh; setContentView must come first because initView looks
        // up views.
        RxBus.get().register(this);
        initView();
    }


}
