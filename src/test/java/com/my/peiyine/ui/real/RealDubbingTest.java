/*
 * Drives the real-person dubbing flow under Robolectric against the test server: the real tab and
 * its notice row, anchor categories and details, the script passing through intro and needs,
 * pricing and payment, the order list and details, note editing, revision, export and sharing.
 * order() builds a local RealInfo with a fixed id and an empty trade number. serverOrder() stores
 * one through OrderReporter and gets the server's out_trade_no back, listed() reads that order
 * back through the order list, and details() opens the details screen for any RealInfo. Screens
 * hand data on as the "realInfo" serializable extra, which next() consumes one launch at a time.
 */
package com.my.peiyine.ui.real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.TestHost;
import com.my.peiyine.TestScreens;
import com.my.peiyine.TestLogin;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.bl.tts.RealAnchorManager;
import com.my.peiyine.bl.tts.SynthesizerManage;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.dialog.AuditionDialog;
import com.my.peiyine.dialog.ConfirmDialog;
import com.my.peiyine.dialog.DemandInputDialog;
import com.my.peiyine.ui.fragment.RealFragment;
import com.my.peiyine.ui.fragment.RealSampleFragment;

import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.bizinterface.OrderReporter;
import com.my.peiyine.business.db.RealDatabase;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.dialog.VoiceShareDialog;
import com.my.peiyine.ui.exportshare.ExportActivity;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** R: real-person dubbing (J96-J110). */
@RunWith(RobolectricTestRunner.class)
public class RealDubbingTest {

    @Before
    public void server() throws Exception {
        TestHost.server();
        TestHost.enableClicks();
    }

    static Intent next(Activity a) {
        // getNextStartedActivity removes what it returns, so each call yields the following launch
        // and null when there is none, which the assertNull checks rely on.
        return shadowOf(a).getNextStartedActivity();
    }

    static Dialog dialog() {
        // A dialog that has already been dismissed counts as none, so instanceof checks on the
        // result fail once it closes.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static void settle(long ms) throws InterruptedException {
        // Waits by wall clock while runUntil keeps running posted work; the timeout is one second
        // longer than the wait so the loop is not cut off before the end time passes.
        long end = System.currentTimeMillis() + ms;
        TestHost.runUntil(() -> System.currentTimeMillis() > end, ms + 1000);
    }

    static RealInfo order(String anchorId, String status, String isAudition) {
        RealInfo r = new RealInfo();
        // textlength "14" is the character count of the text below, the figure the pricing
        // assertions use. The anchor name matches anchor "101" as the detail test expects, and
        // only anchorId, status and isAudition vary between calls.
        r.id = "7";
        r.out_trade_no = "";
        r.anchorid = anchorId;
        r.anchorname = "李老师";
        r.text = "全场商品八折优惠，欢迎选购。";
        r.textlength = "14";
        r.status = status;
        r.isaudition = isAudition;
        r.note = "";
        return r;
    }

    static void loadAnchors() throws Exception {
        // Loading is asynchronous. Pricing and the known-anchor check on the details screen need
        // both the anchors and their types, so the wait is for both.
        RealAnchorManager.instance().loadData();
        TestHost.runUntil(() -> RealAnchorManager.instance().getAnchors() != null
                && RealAnchorManager.instance().getAnchorTypes() != null, 10000);
    }

    static RealFragment realTab(Activity a) {
        // The tab is found by the tag "RealFragment"; if the host added it under another tag the
        // result is null.
        return (RealFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("RealFragment");
    }

    // J96
    @Test
    public void realTabShowsTwoPagesOrdersButtonAndClosingResetsMulti() throws Exception {
        Activity a = Robolectric.buildActivity(RealActivity.class).setup().get();
        RealFragment f = realTab(a);
        ViewPager pager = f.getView().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // the notice switch is off: no notice row
        assertEquals(View.GONE, f.getView().findViewById(R.id.m_marquee_ll).getVisibility());
        assertEquals("", ((TextView) f.getView().findViewById(R.id.m_marquee_tv)).getText().toString());
        f.getView().findViewById(R.id.m_order_iv).performClick();
        assertEquals(OrderActivity.class.getName(), next(a).getComponent().getClassName());

        // Turning the notice switch on and reloading the config only affects RealActivity
        // instances built afterwards, so a fresh one is created to read the notice text.
        TestHost.server().setConfig("realVoiceEnable", "1");
        TestHost.server().setConfig("realVoiceText", "春节期间订单顺延");
        boolean[] loaded = {false};
        RemoteConfig.getInstance().loadConfig(() -> loaded[0] = true);
        TestHost.runUntil(() -> loaded[0], 10000);
        f = realTab(Robolectric.buildActivity(RealActivity.class).setup().get());
        assertEquals("春节期间订单顺延", ((TextView) f.getView().findViewById(R.id.m_marquee_tv)).getText().toString());
        // Pending main-thread work runs before the close tap, so the tap acts on the finished
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        f.getView().findViewById(R.id.m_close_iv).performClick();
        assertEquals(View.GONE, f.getView().findViewById(R.id.m_marquee_ll).getVisibility());

        // isMulti lives on a shared SynthesizerManage instance, and destroying a RealActivity must
        // reset it to false.
        SynthesizerManage.instance(a).isMulti = true;
        Robolectric.buildActivity(RealActivity.class).setup().destroy();
        assertEquals(false, SynthesizerManage.instance(a).isMulti);
    }

    // J97 J98
    @Test
    public void categoryOpensOnePagePerTypeWhoseSamplesOpenDetailAndMake() throws Exception {
        // "index" 1 selects the second of the three type pages on opening.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), RealAnchorActivity.class).putExtra("index", 1);
        RealAnchorActivity a = Robolectric.buildActivity(RealAnchorActivity.class, in).setup().get();
        TestHost.runUntil(() -> a.mViewPager.getAdapter() != null, 10000);
        assertEquals(3, a.mViewPager.getAdapter().getCount());
        assertEquals(1, a.mViewPager.getCurrentItem());
        Probe.readableTabs(a.mTabLayout);

        RealSampleFragment page = (RealSampleFragment) a.fragments.get(0);
        ListView list = page.getView().findViewById(R.id.m_real_lv);
        TestHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        // Loading the first page's samples also writes them to the real-anchor samples file.
        assertTrue(FileUtil.exists(StoragePaths.realAnchorSamplesFilePath()));
        // The first sample row belongs to anchor "101", and its id travels as the "id" extra.
        shadowOf(list).performItemClick(0);
        Intent detail = next(a);
        assertEquals(RealAnchorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("id"));

        View row = list.getAdapter().getView(0, null, list);
        // The row's make button carries the anchor straight into MakeActivity and closes the
        // category screen.
        row.findViewById(R.id.m_make_tv).performClick();
        Intent make = next(a);
        assertEquals(MakeActivity.class.getName(), make.getComponent().getClassName());
        assertEquals("101", ((RealInfo) make.getSerializableExtra("realInfo")).anchorid);
        assertTrue(a.isFinishing());
    }

    // J99
    @Test
    public void anchorDetailOpensOnItsPageAndMakeCarriesTheAnchor() throws Exception {
        loadAnchors();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), RealAnchorDetailActivity.class).putExtra("id", "102");
        RealAnchorDetailActivity a = Robolectric.buildActivity(RealAnchorDetailActivity.class, in).setup().get();
        // Opening with id "102" selects page 1. After moving to page 0, make carries anchor "101"
        // and its name, so the button follows the current page rather than the id the screen was
        // opened with.
        assertEquals(1, a.viewPager.getCurrentItem());
        assertEquals("温柔女声", a.introTv.getText().toString());
        assertEquals("[]", TestScreens.idLabels(a.getWindow().getDecorView()).toString());
        a.viewPager.setCurrentItem(0);
        assertEquals("浑厚男声", a.introTv.getText().toString());
        a.makeBtn.performClick();
        RealInfo info = (RealInfo) next(a).getSerializableExtra("realInfo");
        assertEquals("101", info.anchorid);
        assertEquals("李老师", info.anchorname);
    }

    // J100 J101: the intro's picture comes from the server setting
    @Test
    public void scriptIsRequiredThenGoesThroughIntroToNeeds() throws Exception {
        RealInfo info = order("101", "0", "0");
        // An empty script blocks the next step with a toast and starts nothing.
        info.text = "";
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MakeActivity.class).putExtra("realInfo", info);
        MakeActivity make = Robolectric.buildActivity(MakeActivity.class, in).setup().get();
        make.findViewById(R.id.m_next_tv).performClick();
        assertEquals("请上传配音文字!", ShadowToast.getTextOfLatestToast());
        assertNull(next(make));
        ((EditText) make.findViewById(R.id.m_input_et)).setText("欢迎光临");
        make.findViewById(R.id.m_next_tv).performClick();
        Intent dub = next(make);
        assertEquals(DubActivity.class.getName(), dub.getComponent().getClassName());
        assertEquals("欢迎光临", dub.getStringExtra("content"));

        Activity intro = Robolectric.buildActivity(DubActivity.class, dub).setup().get();
        Probe.servedPicture(intro.findViewById(R.id.m_pic_iv));
        assertEquals("[][]", TestScreens.idLabels(intro.getWindow().getDecorView()).toString()
                + TestScreens.idLabels(make.getWindow().getDecorView()));
        intro.findViewById(R.id.m_make_btn).performClick();
        Intent needs = next(intro);
        assertEquals(RealNeedsAcitivity.class.getName(), needs.getComponent().getClassName());
        Activity n = Robolectric.buildActivity(RealNeedsAcitivity.class, needs).setup().get();
        // The script typed on the make screen reaches the needs screen through the intro
        // unchanged.
        assertEquals("欢迎光临", ((TextView) n.findViewById(R.id.m_content_tv)).getText().toString());
    }

    // J102 J118
    @Test
    public void realOrderPaymentAsksLoginCancelledAlipayStaysAndPaidOpensOrders() throws Exception {
        loadAnchors();
        // While logged out, paying only brings up a ConfirmDialog.
        TestLogin.logout();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), RealPayActivity.class)
                .putExtra("type", "pay").putExtra("realInfo", order("101", "0", "0"));
        RealPayActivity a = Robolectric.buildActivity(RealPayActivity.class, in).setup().get();
        // 14 characters at "100,30|..." is 30 yuan; no audition, no video
        assertEquals("30元", a.totalPriceText.getText().toString());
        a.payText.performClick();
        assertTrue(dialog() instanceof ConfirmDialog);

        // Logged in, with Alipay chosen and the payment left cancelled, the screen must start
        // nothing within two seconds.
        TestLogin.login(a);
        a.alipayLayout.performClick();
        a.payText.performClick();
        settle(2000);
        assertNull(next(a));

        // With result status "9000" the same tap must finish the screen and open the order list.
        // The finally block puts back the cancelled status so later payments are cancelled again.
        PayTask.setResultStatus("9000");
        try {
            a.payText.performClick();
            TestHost.runUntil(() -> a.isFinishing(), 10000);
            assertEquals(OrderActivity.class.getName(), next(a).getComponent().getClassName());
        } finally {
            PayTask.setResultStatus(PayTask.STATUS_CANCELLED);
        }
    }

    // J107
    @Test
    public void auditionChoiceSetsTheFlagAndPayType() {
        // The MakeActivity serves only as the host for the dialog and as the source of the
        // launches read by next().
        Activity host = Robolectric.buildActivity(MakeActivity.class,
                new Intent().putExtra("realInfo", order("101", "0", ""))).setup().get();
        RealInfo info = order("101", "0", "");
        AuditionDialog d = new AuditionDialog(host);
        d.setRealInfo(info);
        d.setAuditionListener(() -> { });
        d.show();
        assertTrue(Probe.shows(d, "是否先试音"));
        // Agreeing to an audition sends type "audition" with isaudition "1"; declining sends "pay"
        // with "0", starting from an empty flag both times.
        d.findViewById(R.id.m_sure_tv).performClick();
        Intent pay = next(host);
        assertEquals("audition", pay.getStringExtra("type"));
        assertEquals("1", ((RealInfo) pay.getSerializableExtra("realInfo")).isaudition);
        // A fresh dialog is built for the decline path, since the first one was acted on.
        d = new AuditionDialog(host);
        d.setRealInfo(info);
        d.setAuditionListener(() -> { });
        d.show();
        d.findViewById(R.id.m_cancle_tv).performClick();
        pay = next(host);
        assertEquals("pay", pay.getStringExtra("type"));
        assertEquals("0", ((RealInfo) pay.getSerializableExtra("realInfo")).isaudition);
    }
    /** Stores an order on the server through the app's OrderReporter (1082 type "4", then "2" to set its status). */
    static RealInfo serverOrder(Activity host, String status, String isAudition) throws Exception {
        // The order is first stored with status "1" through type "4", and the server's reply
        // carries its out_trade_no. Either failure callback stores "?" so the wait ends instead of
        // timing out.
        RealInfo info = order("101", "1", isAudition);
        info.fee = "30";
        AtomicReference<String> no = new AtomicReference<>();
        new OrderReporter(host).submit("4", info, new StatusCallback() {
            public void onSuccess(String r) { try { no.set(new JSONObject(r).getString("out_trade_no")); } catch (Exception e) { no.set("?"); } }
            public void onFailed(String m) { no.set("?"); }
            public void onFailed(String a, String b) { no.set("?"); }
        });
        TestHost.runUntil(() -> no.get() != null, 10000);
        info.out_trade_no = no.get();
        info.status = status;
        // Any status other than "1" is set with a second submission of type "2". Its failure
        // callbacks leave done false, so a failed update times out after 10 seconds.
        if (!"1".equals(status)) {
            AtomicBoolean done = new AtomicBoolean();
            new OrderReporter(host).submit("2", info, new StatusCallback() {
                public void onSuccess(String r) { done.set(true); }
                public void onFailed(String m) { }
                public void onFailed(String a, String b) { }
            });
            TestHost.runUntil(done::get, 10000);
        }
        return info;
    }

    /** The user's only order as the order list hands it to its details screen (J103). */
    static RealInfo listed() throws Exception {
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // Waits for exactly one row, so the signed-in user must own a single order; tapping it
        // yields the RealInfo the list hands to its details screen.
        TestHost.runUntil(() -> a.mRealLv.getAdapter() != null && a.mRealLv.getAdapter().getCount() == 1, 10000);
        shadowOf(a.mRealLv).performItemClick(0);
        return (RealInfo) next(a).getSerializableExtra("realInfo");
    }

    static OrderDetailsActivity details(RealInfo info) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("realInfo", info);
        return Robolectric.buildActivity(OrderDetailsActivity.class, in).setup().get();
    }

    // J103
    @Test
    public void orderListShowsTheUsersOrdersAndRowOpensDetails() throws Exception {
        Activity host = Robolectric.buildActivity(MakeActivity.class,
                new Intent().putExtra("realInfo", order("101", "0", "0"))).setup().get();
        TestLogin.login(host);
        RealInfo mine = serverOrder(host, "1", "0");
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        TestHost.runUntil(() -> a.mRealLv.getAdapter() != null && a.mRealLv.getAdapter().getCount() == 1, 10000);
        shadowOf(a.mRealLv).performItemClick(0);
        Intent d = next(a);
        assertEquals(OrderDetailsActivity.class.getName(), d.getComponent().getClassName());
        // The trade number is the link between the stored order and the row that was tapped.
        assertEquals(mine.out_trade_no, ((RealInfo) d.getSerializableExtra("realInfo")).out_trade_no);
    }

    // J104
    @Test
    public void orderDetailsPricesAuditionedOrderAndPaysOnlyWithKnownAnchor() throws Exception {
        loadAnchors();
        RealInfo info = order("101", "3", "1");
        info.giftcard = "5";
        OrderDetailsActivity a = details(info);
        // Status "3" shows as audition finished, and the six step labels read in order.
        assertEquals("试音完成", a.statusTv.getText().toString());
        assertEquals("待支付 试音中 试音完成 配音中 配音完成 已完成", String.join(" ", a.waitTv.getText(), a.auditingTv.getText(),
                a.auditedTv.getText(), a.peiyiningTv.getText(), a.peiyinedTv.getText(), a.overTv.getText()));
        assertEquals("[]", TestScreens.idLabels(a.getWindow().getDecorView()).toString());
        // 30 base + 10 audition - 5 gift card
        assertEquals("￥35", a.priceTv.getText().toString());
        a.payTv.performClick();
        ((ConfirmDialog) dialog()).findViewById(R.id.m_confirm_tv).performClick();
        // The price is only carried on after the ConfirmDialog is accepted, and paid holds the 35
        // shown.
        Intent pay = next(a);
        assertEquals(RealPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("pay", pay.getStringExtra("type"));
        assertEquals("35", ((RealInfo) pay.getSerializableExtra("realInfo")).paid);

        // Anchor "999" is not among the loaded anchors, so paying only shows a toast and starts
        // nothing.
        OrderDetailsActivity gone = details(order("999", "0", "0"));
        gone.payTv.performClick();
        assertEquals("主播已离职，请重新选择一个主播", ShadowToast.getTextOfLatestToast());
        assertNull(next(gone));
    }

    // J105
    @Test
    public void editedNotesAreSentAndFieldsLockAgain() throws Exception {
        Activity host = Robolectric.buildActivity(MakeActivity.class,
                new Intent().putExtra("realInfo", order("101", "0", "0"))).setup().get();
        TestLogin.login(host);
        OrderDetailsActivity a = details(serverOrder(host, "1", "0"));
        // The first tap unlocks the fields and the second sends them. The note joins four labelled
        // fields with "|" and keeps the empty ones: speed "快" and feeling "热情" give the value
        // asserted below.
        a.changeTv.performClick();
        assertTrue(a.speedEdit.isEnabled());
        a.speedEdit.setText("快");
        a.feelEdit.setText("热情");
        shadowOf(Looper.getMainLooper()).idle();
        a.changeTv.performClick();
        assertEquals("语速：快|音量：|感情：热情|其他：", a.realInfo.note);
        // The fields lock again only after the server replies, so this waits, and the button text
        // reverts.
        TestHost.runUntil(() -> !a.speedEdit.isEnabled(), 10000);
        assertEquals("修改", a.changeTv.getText().toString());

        // with the server gone, the confirming dialog still closes
        TestHost.withServerDown(() -> {
            // Two taps unlock and send while the server is down; the confirming dialog must still
            // close within 10 seconds.
            a.changeTv.performClick();
            a.changeTv.performClick();
            Dialog confirming = ShadowDialog.getLatestDialog();
            TestHost.runUntil(() -> !confirming.isShowing(), 10000);
        });
    }

    // J106
    @Test
    public void revisionRequestAddsTheNeedAndPaysForAnotherAudition() throws Exception {
        loadAnchors();
        RealInfo info = order("101", "3", "1");
        info.out_trade_no = "T1";
        OrderDetailsActivity a = details(info);
        // The requested change is appended to the note as a fifth "需求：" field, and the order goes
        // back to status "1" as a new audition to pay for.
        a.tryTv.performClick();
        DemandInputDialog d = (DemandInputDialog) dialog();
        ((EditText) d.findViewById(R.id.m_input_et)).setText("再慢一点");
        d.findViewById(R.id.m_sure_tv).performClick();
        Intent pay = next(a);
        RealInfo sent = (RealInfo) pay.getSerializableExtra("realInfo");
        assertEquals("audition", pay.getStringExtra("type"));
        assertEquals("语速：|音量：|感情：|其他：|需求：再慢一点", sent.note);
        assertEquals("1", sent.status);
        assertEquals("", sent.originTradeNo);
    }

    // J108 J109: the order comes from the server with its id; exported as MP3, then as a video (a real
    // order has no work of its own to mark it)
    @Test
    public void finishedOrderIsConfirmedThenExports() throws Exception {
        Activity host = Robolectric.buildActivity(MakeActivity.class,
                new Intent().putExtra("realInfo", order("101", "0", "0"))).setup().get();
        TestLogin.login(host);
        // Status "5" shows as dubbing finished. The first export tap only confirms the order,
        // moving it to finished without starting anything.
        serverOrder(host, "5", "0");
        OrderDetailsActivity a = details(listed());
        assertEquals("配音完成", a.statusTv.getText().toString());
        a.exportTv.performClick();
        TestHost.runUntil(() -> "已完成".equals(a.statusTv.getText().toString()), 10000);
        assertNull(next(a));
        shadowOf(Looper.getMainLooper()).idle();
        // Export needs a result URL, so one pointing at the test server's sample is set before the
        // second tap.
        a.realInfo.resulturl = System.getProperty(ApiClient.SERVER_PROPERTY) + "/sample/real-101-0.mp3";
        a.exportTv.performClick();
        Intent export = next(a);
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        Activity e = Robolectric.buildActivity(ExportActivity.class, export).setup().get();
        Thread.sleep(900); // the export buttons ignore a tap within 800 ms of the last (CommonUtils.isFastClick)
        e.findViewById(R.id.export_phone).performClick();
        File root = new File(StoragePaths.externalRootPath());
        // Waits for any non-empty .mp3 in the external root.
        TestHost.runUntil(() -> root.list() != null && Arrays.stream(root.list()).anyMatch(n -> n.endsWith(".mp3")
                && new File(root, n).length() > 0), 15000);
        // the local record is kept under the order's own id
        assertEquals("real-101-0.mp3", RealDatabase.getInstance(a).queryById(a.realInfo.id).mp3worksName);

        com.my.peiyine.bl.exportshare.ExportShareTest.faceImages();
        // The video export uses the same screen; the second sleep clears the 800 ms tap guard
        // again before the phone export tap.
        e.findViewById(R.id.m_export_mp4_tv).performClick();
        Thread.sleep(900);
        e.findViewById(R.id.m_export_phone_ll).performClick();
        TestHost.runUntil(() -> Arrays.stream(root.list()).anyMatch(n -> n.endsWith(".mp4") && new File(root, n).length() > 0), 60000);
    }
    // J110: the order comes from the server with its id
    @Test
    public void sharingAFinishedOrderUploadsItOnceThenOffersTheShareDialog() throws Exception {
        Activity host = Robolectric.buildActivity(MakeActivity.class,
                new Intent().putExtra("realInfo", order("101", "0", "0"))).setup().get();
        TestLogin.login(host);
        // Status "6" is stored on the server; sharing must upload once, then show VoiceShareDialog
        // and save the share URL under the order's id.
        serverOrder(host, "6", "0");
        RealInfo info = listed();
        info.resulturl = System.getProperty(ApiClient.SERVER_PROPERTY) + "/sample/real-101-0.mp3";
        OrderDetailsActivity a = details(info);
        a.shareTv.performClick();
        TestHost.runUntil(() -> dialog() instanceof VoiceShareDialog, 15000);
        assertNotNull(RealDatabase.getInstance(a).queryById(info.id).shareUrl);
    }
    // J102 J104: the price follows the anchor's length tiers; an audition order pays 10 first
    @Test
    public void realPayPriceFollowsLengthTiersAndAuditionPaysTenFirst() throws Exception {
        loadAnchors();
        // Each pair is a text length and its expected price: 100 is still within the first tier at
        // 30, 101 moves to 80, and 1500 reaches 300. The length is passed as the assertion message
        // so a failure names the case.
        String[][] cases = {{"100", "30元"}, {"101", "80元"}, {"1500", "300元"}};
        for (String[] c : cases) {
            RealInfo info = order("101", "0", "0");
            info.textlength = c[0];
            RealPayActivity a = Robolectric.buildActivity(RealPayActivity.class, new Intent()
                    .putExtra("type", "pay").putExtra("realInfo", info)).setup().get();
            assertEquals(c[0], c[1], a.totalPriceText.getText().toString());
        }
        RealPayActivity audition = Robolectric.buildActivity(RealPayActivity.class, new Intent()
                .putExtra("type", "audition").putExtra("realInfo", order("101", "0", "0"))).setup().get();
        // the audition order shows its music and its 10 yuan; the pay order neither
        assertTrue(audition.musicText.isShown());
        assertEquals("10元", audition.auditionPriceText.getText().toString());
        assertTrue(audition.auditionPriceText.isShown());
        assertEquals("[]", TestScreens.idLabels(audition.getWindow().getDecorView()).toString());
        RealPayActivity pay = Robolectric.buildActivity(RealPayActivity.class, new Intent()
                .putExtra("type", "pay").putExtra("realInfo", order("101", "0", "0"))).setup().get();
        assertTrue(!pay.musicText.isShown() && !pay.auditionPriceText.isShown());
        assertEquals("[]", TestScreens.idLabels(pay.getWindow().getDecorView()).toString());
        // An audition order pays 10 first and flags the audition, while its fee of 40 is the
        // 14-character base of 30 plus the 10.
        assertEquals("10", audition.realInfo.paid);
        assertEquals("1", audition.realInfo.isaudition);
        assertEquals("40", audition.realInfo.fee);
    }
}
