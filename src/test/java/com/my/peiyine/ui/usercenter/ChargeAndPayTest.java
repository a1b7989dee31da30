/*
 * Drives the membership, payment, coin, bill and subscription screens under Robolectric, checking
 * what each screen shows and which toast, dialog or next activity a purchase leads to. Almost
 * every test first logs in through TestLogin, builds an activity and polls with TestHost.runUntil,
 * because server answers and toasts arrive asynchronously rather than inline. Shared helpers do
 * four things: return the latest dialog that is still showing, drain the main looper, wait for the
 * charge pager's adapter and read an order's status. Some tests change static or server-side state
 * (PayTask's result status, DeviceIdHolder.deviceIdCache, a user's membership) and put it back so
 * later tests see the usual values.
 */
package com.my.peiyine.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.RefreshEvents;
import com.my.peiyine.TestHost;
import com.my.peiyine.TestLogin;
import com.my.peiyine.TestScreens;
import com.my.peiyine.bl.bizinterface.CheckOrderStatus;
import com.my.peiyine.bl.bizinterface.CoinRewarder;
import com.my.peiyine.bl.bizinterface.ConsumeCoinsRepository;
import com.my.peiyine.bl.bizinterface.ConsumeInfoApi;
import com.my.peiyine.bl.bizinterface.OrderReporter;
import com.my.peiyine.bl.bizinterface.model.ChargeInfo;
import com.my.peiyine.bl.bizinterface.model.ConsumeInfo;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.bl.bizinterface.model.SubscribeBean;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.DeviceIdHolder;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.dialog.AgreementDialog;
import com.my.peiyine.pay.wxpay.EventPoster;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import com.my.peiyine.MyApplication;
import com.my.peiyine.SessionHolder;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TTSDatabase;
import com.my.peiyine.coinpay.callback.CoinConsumeHelper;
import com.my.peiyine.coinpay.callback.LocalMusicItem;
import com.my.peiyine.dialog.EquityDialog;
import com.my.peiyine.ui.adapter.PagerAdapter;
import com.my.peiyine.ui.adapter.VipChargeAdapter;
import com.my.peiyine.ui.exportshare.PayCenterActivity2;
import com.my.peiyine.ui.fragment.BillHistoryFragment;
import com.my.peiyine.ui.fragment.BillListFragment;
import com.my.peiyine.ui.main.HomeActivity;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** P: membership, payment, coins, bills (J112-J126). */
@RunWith(RobolectricTestRunner.class)
public class ChargeAndPayTest {

    /**
     * Runs before every test, so each one starts after TestHost.server() has been called and with
     * clicks enabled through TestHost.enableClicks.
     */
    @Before
    public void server() throws Exception {
        TestHost.server();
        TestHost.enableClicks();
    }

    /**
     * A dialog that has been dismissed reads as null here. Tests use this both to grab the next
     * sheet and, through assertNull, to prove that no sheet is open.
     */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Runs every task queued on the paused main looper. Tests call it after setCurrentItem or a
     * click, so that posted fragment and callback work has happened before they assert.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The pager's adapter can arrive after setup() returns, so this polls for it for up to 10000
     * ms before callers cast it to FragmentPagerAdapter.
     */
    static ViewPager chargePager(Activity a) throws Exception {
        ViewPager pager = a.findViewById(R.id.viewpager);
        TestHost.runUntil(() -> pager.getAdapter() != null, 10000);
        return pager;
    }

    // J112: the VIP page holds the VIP plans (product type 2), dearest first
    @Test
    public void chargeScreenLoadsPlansIntoVipAndSvipPages() throws Exception {
        TestLogin.login(RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        ViewPager pager = chargePager(a);
        // The charge pager has two pages and index 0 is the VIP page. Titles are gathered in
        // adapter order, so the expected list pins both which plans appear and their order, with
        // the yearly card first.
        assertEquals(2, pager.getAdapter().getCount());
        Fragment vip = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        GridView plans = vip.getView().findViewById(R.id.m_vip_gv);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < plans.getAdapter().getCount(); i++) {
            titles.add(((ChargeInfo) plans.getAdapter().getItem(i)).title);
        }
        assertEquals(Arrays.asList("VIP年卡", "VIP月卡"), titles);
        // the "dyad" channel goes on to the SVIP screen
        String channel = DeviceIdHolder.deviceIdCache;
        DeviceIdHolder.deviceIdCache = "dyad";
        try {
            // Only create() runs, not setup(). The assertion shows that the redirect is started
            // during creation, and the shadow's getNextStartedActivity reads the intent that was
            // recorded.
            Activity dyad = Robolectric.buildActivity(ChargeActivity.class).create().get();
            assertEquals(ChargeSvipActivity.class.getName(), shadowOf(dyad).getNextStartedActivity().getComponent().getClassName());
        } finally {
            DeviceIdHolder.deviceIdCache = channel;
        }
    }

    // J113 J118
    @Test
    public void vipPurchaseNeedsAgreementThenAlipayCancelledFailsAndPaidSucceeds() throws Exception {
        TestLogin.login(RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        ViewPager pager = chargePager(a);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        // Paying before agreeing must first bring up the AgreementDialog.
        page.findViewById(R.id.m_pay_tv).performClick();
        Dialog agreement = dialog();
        assertTrue(agreement instanceof AgreementDialog);
        agreement.findViewById(R.id.m_sure_tv).performClick();
        // Confirming can bring up a second AgreementDialog. The if confirms it only when it shows,
        // so the test passes either way.
        if (dialog() instanceof AgreementDialog) {
            dialog().findViewById(R.id.m_sure_tv).performClick();
        }
        // This test has not set PayTask's result status yet, and the flow must end in the "支付失败"
        // toast. The toast comes asynchronously, hence the polling.
        TestHost.runUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // With the result status set to "9000", the same click must end in "支付成功". The finally
        // block puts STATUS_CANCELLED back, because later tests expect cancelled Alipay payments
        // to fail.
        PayTask.setResultStatus("9000");
        try {
            // Drains work left over from the failed attempt before the pay button is clicked
            // again.
            idle();
            page.findViewById(R.id.m_pay_tv).performClick();
            if (dialog() instanceof AgreementDialog) {
                dialog().findViewById(R.id.m_sure_tv).performClick();
            }
            TestHost.runUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        } finally {
            PayTask.setResultStatus(PayTask.STATUS_CANCELLED);
        }
    }

    // J116
    @Test
    public void leavingAsNonMemberOffersTheServersCouponOnce() throws Exception {
        TestLogin.login(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        ChargeActivity a = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        chargePager(a);
        // Waits about 1500 ms of real time through runUntil, capped at 5000 ms, before backing
        // out.
        long end = System.currentTimeMillis() + 1500;
        TestHost.runUntil(() -> System.currentTimeMillis() > end, 5000);
        // The first back press must not finish the activity; it shows a dialog instead. After that
        // dialog is closed, a second back press finishes, which shows the offer is made only once.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertNotNull(dialog());
        dialog().findViewById(R.id.close).performClick();
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // J119
    @Test
    public void cashOrderCheckAnswersUnpaidUntilTheServerMarksItPaid() throws Exception {
        // A bare Activity is enough context for OrderReporter and CheckOrderStatus.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TestLogin.login(a);
        RealInfo info = new RealInfo();
        info.status = "1";
        info.fee = "30";
        AtomicReference<String> no = new AtomicReference<>();
        // The order is submitted with type "4". The callback pulls out_trade_no from the JSON
        // reply and stores "?" on a parse error or a failure, so the wait below always ends.
        new OrderReporter(a).submit("4", info, new StatusCallback() {
            public void onSuccess(String r) { try { no.set(new JSONObject(r).getString("out_trade_no")); } catch (Exception e) { no.set("?"); } }
            public void onFailed(String m) { no.set("?"); }
        });
        TestHost.runUntil(() -> no.get() != null, 10000);
        // A new order reads "1" and, after markPaid, "2". An unknown trade number comes back
        // through onFailed as "订单不存在", because check returns either callback's string.
        assertEquals("1", check(a, no.get()));
        TestHost.server().markPaid(no.get());
        assertEquals("2", check(a, no.get()));
        assertEquals("订单不存在", check(a, "nope"));
    }

    /**
     * Success payloads and failure messages land in the same reference, and the first one to
     * arrive is returned. Callers can therefore compare against a status or an error text alike,
     * waiting at most 10000 ms.
     */
    static String check(Activity a, String tradeNo) throws Exception {
        AtomicReference<String> out = new AtomicReference<>();
        new CheckOrderStatus(a).checkOrder(tradeNo, new StatusCallback() {
            public void onSuccess(String r) { out.set(r); }
            public void onFailed(String m) { out.set(m); }
        });
        TestHost.runUntil(() -> out.get() != null, 10000);
        return out.get();
    }

    // J121 J125: the bill list (BillAdapter) shows the spend and the reward under their own labels
    @Test
    public void rewardedAndSpentCoinsShowInTheBills() throws Exception {
        Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
        TestLogin.login(ctx);
        AtomicReference<String> r = new AtomicReference<>();
        // 50 coins are rewarded and "20" then consumed, so the expected balance of "30" is 50
        // minus 20. That sum holds only if the freshly logged-in account starts from zero on the
        // server.
        new CoinRewarder(ctx).rewardCoins(new CoinRewarder.CoinRewardCallback() {
            public void onSuccess(String p) { r.set("ok"); }
            public void onFailed(String f) { r.set(f); }
        }, 50, "签到奖励");
        TestHost.runUntil(() -> r.get() != null, 10000);
        assertEquals("ok", r.get());
        AtomicReference<String> left = new AtomicReference<>();
        new ConsumeCoinsRepository(ctx).consumeCoins(new ConsumeCoinsRepository.Callback() {
            public void onSuccess(String coins) { left.set(coins); }
            public void onFailed(String m) { left.set("failed " + m); }
        }, "20", "去除广告", "1");
        TestHost.runUntil(() -> left.get() != null, 10000);
        assertEquals("30", left.get());

        // The bill list must show exactly two rows, newest first: the spend, then the reward.
        Activity bills = Robolectric.buildActivity(BillsActivity.class).setup().get();
        ListView list = Probe.fragment((FragmentActivity) bills, BillListFragment.class).getView().findViewById(R.id.work_list);
        TestHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
        String[][] shown = {{"消费金币", "-20金币", "去除广告"}, {"金币变动", "+50金币", "签到奖励"}};
        for (int i = 0; i < 2; i++) {
            // Passing null as the convertView makes the adapter inflate a fresh row for each
            // position.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.ll_item).getVisibility());
            assertEquals(shown[i][0], Probe.text(row, R.id.type_tv));
            assertEquals(shown[i][1], Probe.text(row, R.id.coins));
            assertEquals(shown[i][2], Probe.text(row, R.id.desc));
        }
        ViewPager pager = bills.findViewById(R.id.vp);
        // The history page is switched to and the looper idled before the fragment manager is
        // searched, so the BillHistoryFragment exists by then. The loop keeps the last match, and
        // if none is found, history stays null and the next dereference throws.
        pager.setCurrentItem(1);
        idle();
        Fragment history = null;
        for (Fragment f : ((FragmentActivity) bills).getSupportFragmentManager().getFragments()) {
            if (f instanceof BillHistoryFragment) {
                history = f;
            }
        }
        RecyclerView rows = history.getView().findViewById(R.id.recycler_view);
        TestHost.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2, 10000);

        AtomicReference<ConsumeInfo> quota = new AtomicReference<>();
        // onFailed is empty, so a failed load shows up only as a runUntil timeout. After the
        // spend, the VIP status stored in SettingsStore must not be "1".
        new ConsumeInfoApi(ctx).loadConsumeInfo(new ConsumeInfoApi.ConsumeInfoCallback() {
            public void onFailed(String m) { }
            public void onConsumeInfo(ConsumeInfo c) { quota.set(c); }
        });
        TestHost.runUntil(() -> quota.get() != null, 10000);
        assertFalse("1".equals(SettingsStore.getInstance().getVipStatus()));
    }

    // J122
    @Test
    public void membershipEndingWithinThreeDaysIsReported() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String user = TestLogin.login(a);
        // The server's membership for this user is set with setMembership(user, 2, 0), and
        // checkVipStatus must then report UserManager.VIP_EXPIRING. Only the code is kept; the end
        // argument is ignored.
        TestHost.server().setMembership(user, 2, 0);
        AtomicReference<Integer> event = new AtomicReference<>();
        EventPoster.getInstance(a).checkVipStatus("", (code, end) -> event.set(code));
        TestHost.runUntil(() -> event.get() != null, 10000);
        assertEquals(UserManager.VIP_EXPIRING, (int) event.get());
        // Resets the membership with (user, 0, 0) for later tests. This is not in a finally block,
        // so a failed assertion skips it.
        TestHost.server().setMembership(user, 0, 0);
    }

    // J126
    @Test
    public void subscriptionRecordsShowEmptyForAUserWithoutOne() throws Exception {
        TestLogin.login(RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(SubscribeRecordActivity.class).setup().get();
        // A freshly logged-in user has no subscriptions, so the empty layout must become visible
        // and the list must hold no rows.
        TestHost.runUntil(() -> a.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE, 10000);
        assertEquals(0, ((ListView) a.findViewById(R.id.work_list)).getCount());
    }

    // J126
    @Test
    public void subscriptionRecordOpensItsCancelScreen() throws Exception {
        String user = TestLogin.login(RuntimeEnvironment.getApplication());
        // The subscription is put on the server before the screen opens, so the list loads exactly
        // one row whose id is "s1".
        TestHost.server().addSubscription(user, new JSONObject().put("id", "s1").put("title", "连续包月VIP")
                .put("fee", "15").put("deducttime", "2030-01-01").put("status", "1"));
        Activity a = Robolectric.buildActivity(SubscribeRecordActivity.class).setup().get();
        ListView rows = a.findViewById(R.id.work_list);
        TestHost.runUntil(() -> rows.getCount() == 1, 10000);
        // Clicks position 0 with an inflated row and id 0. The started intent must target
        // QuitSubscribeActivity and carry the SubscribeBean under "subscribe".
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent quit = shadowOf(a).getNextStartedActivity();
        assertEquals(QuitSubscribeActivity.class.getName(), quit.getComponent().getClassName());
        assertEquals("s1", ((SubscribeBean) quit.getSerializableExtra("subscribe")).id);
    }
    /**
     * Waits for the pager, switches to the page and idles so the page's view exists, then returns
     * the view of the fragment that getItem gives for that index.
     */
    static View page(Activity a, int index) throws Exception {
        ViewPager pager = chargePager(a);
        pager.setCurrentItem(index);
        idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    // J112 J114
    @Test
    public void chargePagesShowNoLabelsMadeFromViewIds() throws Exception {
        TestLogin.login(RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        // Gathers, from both pages, any text that TestScreens.idLabels reports. Comparing the
        // joined list with "[]" puts any offending labels in the failure message.
        java.util.List<String> found = TestScreens.idLabels(page(a, 0));
        found.addAll(TestScreens.idLabels(page(a, 1)));
        assertEquals("[]", found.toString());
    }

    // J114: the SVIP page holds the SVIP plan (product type 3)
    @Test
    public void svipPurchaseAsksAgreementAndCancelledAlipayFails() throws Exception {
        TestLogin.login(RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        View svip = page(a, 1);
        // On the SVIP page, m_vip_gv is a RecyclerView backed by VipChargeAdapter, unlike the
        // GridView with the same id on the VIP page. It must hold the single SVIP monthly card.
        VipChargeAdapter plans = (VipChargeAdapter) ((RecyclerView) svip.findViewById(R.id.m_vip_gv)).getAdapter();
        assertEquals(1, plans.getItemCount());
        assertEquals("SVIP月卡", plans.getItem(0).title);
        // Picks Alipay, pays, confirms the first agreement dialog and idles before the page's own
        // sheet is confirmed. Because the result status is STATUS_CANCELLED, the flow must end in
        // "支付失败".
        svip.findViewById(R.id.m_alipay_ll).performClick();
        svip.findViewById(R.id.m_pay_tv).performClick();
        dialog().findViewById(R.id.m_sure_tv).performClick();
        idle();
        // the SVIP page's own agreement sheet
        dialog().findViewById(R.id.ok_ll).performClick();
        TestHost.runUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    // J115: the picture named by the server's config (1076), served by the server
    @Test
    public void moreBenefitsShowsTheEquityPicture() throws Exception {
        // The remote config is loaded before the screen is built. The flag sits in an array so
        // that the lambda can set it. This test does not log in.
        boolean[] loaded = {false};
        RemoteConfig.getInstance().loadConfig(() -> loaded[0] = true);
        TestHost.runUntil(() -> loaded[0], 10000);
        Activity a = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        page(a, 0).findViewById(R.id.more_interests_tv).performClick();
        assertTrue(dialog() instanceof EquityDialog);
        Probe.servedPicture(dialog().findViewById(R.id.show_equity_pic));
    }

    // J120 J40
    @Test
    public void coinPaymentSpendsTheServersBalanceWhenEnoughElseOpensThePayCentre() throws Exception {
        ((MyApplication) RuntimeEnvironment.getApplication()).initServices();
        // Services are initialised and the session cleared before HomeActivity is built and the
        // user logs in.
        SessionHolder.getSession().clear();
        Activity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestLogin.login(a);
        TTSDatabase db = TTSDatabase.getInstance(a);
        // With the local coin count at 0, paying 30 calls onFailure at once (it is asserted with
        // no wait) and opens PayCenterActivity2.
        db.setCoins(0);
        String[] out = {null};
        LocalMusicItem cb = new LocalMusicItem() {
            public void onSuccess() { out[0] = "paid"; }
            public void onFailure() { out[0] = "short"; }
        };
        CoinConsumeHelper.getInstance(a).startPay(null, 30, "去除广告", "1", cb);
        assertEquals("short", out[0]);
        assertEquals(PayCenterActivity2.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        out[0] = null;
        AtomicReference<String> earned = new AtomicReference<>();
        new CoinRewarder(a).rewardCoins(new CoinRewarder.CoinRewardCallback() {
            public void onSuccess(String p) { earned.set(p); }
            public void onFailed(String f) { earned.set(f); }
        }, 100, "签到奖励");
        TestHost.runUntil(() -> earned.get() != null, 10000);
        // The local count is still 0 here, so success must come from the 100 coins just rewarded
        // on the server. The local count then becomes 70, which is 100 minus 30.
        CoinConsumeHelper.getInstance(a).startPay(null, 30, "去除广告", "1", cb);
        TestHost.runUntil(() -> out[0] != null, 10000);
        assertEquals("paid", out[0]);
        assertEquals(70, db.getCoins());

        // a work's export without coins offers VIP, which opens the charge screen
        db.setCoins(0);
        // Exporting a work with no coins shows a dialog, and confirming it must open the charge
        // screen.
        CoinConsumeHelper.getInstance(a).startPay(new TTSData(), 30, "导出作品", "1", cb);
        dialog().findViewById(R.id.m_sure_tv).performClick();
        assertEquals(ChargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // a membership refresh (1042) brings the server's balance too
        db.setCoins(0);
        boolean[] refreshed = {false};
        UserManager.getInstance().refreshMembership(null, () -> refreshed[0] = true);
        TestHost.runUntil(() -> refreshed[0], 10000);
        assertEquals(70, db.getCoins());

        // two payments within a second: each caller hears of its own, once
        String[] first = {null};
        int[] second = {0};
        // Two 10-coin payments are started back to back. The second one counts its callbacks, so a
        // repeated success would show as 2 rather than 1.
        CoinConsumeHelper.getInstance(a).startPay(null, 10, "去除广告", "1", new LocalMusicItem() {
            public void onSuccess() { first[0] = "paid"; }
            public void onFailure() { first[0] = "short"; }
        });
        CoinConsumeHelper.getInstance(a).startPay(null, 10, "去除广告", "1", new LocalMusicItem() {
            public void onSuccess() { second[0]++; }
            public void onFailure() { }
        });
        TestHost.runUntil(() -> first[0] != null && second[0] > 0, 10000);
        assertEquals("paid", first[0]);
        assertEquals(1, second[0]);
    }

    // J117
    @Test
    public void wechatCashPayForAWorkPlacesAnUnpaidOrder() throws Exception {
        TestLogin.login(RuntimeEnvironment.getApplication());
        TTSData work = new TTSData();
        // The work's fee of 20 travels to PayCenterActivity2 as the "data" extra. The
        // RefreshEvents listener records the "pay_cash" event that the wait below looks for.
        work.fee = 20;
        RefreshEvents events = RefreshEvents.listen();
        Activity a = Robolectric.buildActivity(PayCenterActivity2.class, new Intent(RuntimeEnvironment.getApplication(),
                PayCenterActivity2.class).putExtra("data", work)).setup().get();
        a.findViewById(R.id.m_wechat_ll).performClick();
        a.findViewById(R.id.m_pay_tv).performClick();
        TestHost.runUntil(() -> events.last("pay_cash") != null, 10000);
        // No dialog may be open after the WeChat cash payment is placed. The order number from the
        // event must read "1" through check, the same status a fresh unpaid order gave earlier.
        // events.stop is not in a finally block.
        assertNull(dialog());
        assertEquals("1", check(a, events.last("pay_cash").getOrderNo()));
        events.stop();
    }

    // J123
    @Test
    public void refreshVipStartsATenSecondCountdown() throws Exception {
        // This test does not log in. Clicking the mine tab and idling lets the tab switch run
        // before the current page's view is read.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.m_mine_ll).performClick();
        idle();
        ViewPager pager = home.findViewById(R.id.view_pager);
        View mine = ((PagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        TextView refresh = mine.findViewById(R.id.refresh_vip_tv);
        // A click must disable the refresh view at once. Within 3000 ms its text must start with
        // "已刷新(", which is the countdown form.
        refresh.performClick();
        assertFalse(refresh.isClickable());
        TestHost.runUntil(() -> refresh.getText().toString().startsWith("已刷新("), 3000);
    }

    // J124: the server's character packages (product type 5) are listed and bought through Alipay (cancelled here)
    @Test
    public void characterPackageScreenListsThePackagesAndCancelledAlipayFails() throws Exception {
        TestLogin.login(RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(CharacterPackageActivity.class).setup().get();
        RecyclerView rows = a.findViewById(R.id.recycler_view);
        // The screen must list exactly one package and hide the hint. Paying goes straight to the
        // pay button, and because PayTask is still cancelled, the flow must end in "支付失败".
        TestHost.runUntil(() -> rows.getAdapter().getItemCount() == 1, 10000);
        assertEquals(View.GONE, a.findViewById(R.id.hint).getVisibility());
        a.findViewById(R.id.m_pay_tv).performClick();
        TestHost.runUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
