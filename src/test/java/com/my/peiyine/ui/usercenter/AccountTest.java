/*
 * Robolectric tests for the account area: phone, e-mail and third-party sign-in, registration and
 * password recovery, the user centre, settings, about, feedback, invitations, coins and some
 * static pages. Before each test the stub server is obtained, clicks are enabled and the user is
 * logged out. Each test builds screens with Robolectric and clicks their views. It then checks the
 * next started activity, the latest toast or dialog, the clipboard, web-view URLs or the server's
 * stored records. Background calls are awaited with TestHost.runUntil. Session state sits in the
 * UserSession singleton, so tests that log in several accounts depend on the order of those
 * logins.
 */
package com.my.peiyine.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.TestHost;
import com.my.peiyine.TestLogin;
import com.my.peiyine.bl.bizinterface.AccountService;
import com.my.peiyine.TestScreens;
import com.my.peiyine.business.db.TTSDatabase;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.DeviceIdHolder;
import com.my.peiyine.ui.adapter.PagerAdapter;
import com.my.peiyine.ui.fragment.BillListFragment;
import com.my.peiyine.ui.fragment.InvitedFragment;
import com.my.peiyine.ui.fragment.UserCenterFragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.model.PersonalInfo;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.DebugConfig;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.dialog.InviterDialog;
import com.my.peiyine.dialog.LoginRewardDialog;
import com.my.peiyine.login.thirdparty.ThirdPartLoginManager;
import com.my.peiyine.personal.HistoryActivity;
import com.my.peiyine.personal.PersonalInfoStore;
import com.my.peiyine.ui.fragment.TaskFragment;
import com.my.peiyine.ui.main.ContactActivity;
import com.my.peiyine.ui.main.HomeActivity;
import com.my.peiyine.ui.main.PCActivity;
import com.my.peiyine.ui.main.PeiyingActivity;
import com.my.peiyine.ui.task.MediaActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A: account, user centre, settings, feedback (J127-J166). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs before every test: obtains the stub server, enables clicks and ends any session, so
     * each test starts as a guest against the same server.
     */
    @Before
    public void server() throws Exception {
        TestHost.server();
        TestHost.enableClicks();
        TestLogin.logout();
    }

    /**
     * Returns the most recent dialog only while it is still showing, else null, so polls such as
     * dialog() != null wait for a live dialog rather than a closed one.
     */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Runs the tasks queued on the main looper; tests call it between clicks so the work posted by
     * one click runs before the next.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next started activity and returns its class name, or null if nothing was started;
     * each call consumes one intent, so polling it inside runUntil discards any other start it
     * meets.
     */
    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Sets the text of the view with that id, which must be an EditText or the cast throws.
     */
    static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    // J127 J112
    @Test
    public void userCentreSendsGuestsToLoginAndOpensItsPages() throws Exception {
        // The user centre is reached through the mine tab; the adapter's item at the pager's
        // current position is the page being shown.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.m_mine_ll).performClick();
        idle();
        ViewPager pager = home.findViewById(R.id.view_pager);
        Fragment f = ((PagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertTrue(f instanceof UserCenterFragment);
        // Starts made while building the home screen are cleared, so next() sees only the starts
        // caused by the rows.
        shadowOf(home).clearNextStartedActivities();
        // rows[i] must open opens[i]; as a guest the login row leads to PreLoginActivity.
        int[] rows = {R.id.login_btn, R.id.m_set_ll, R.id.m_about_ll, R.id.open_vip_ll, R.id.order_history};
        Class<?>[] opens = {PreLoginActivity.class, SettingsActivity.class, AboutActivity.class, ChargeActivity.class, BillsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            idle();
            f.getView().findViewById(rows[i]).performClick();
            assertEquals(opens[i].getName(), next(home));
        }
    }

    // J128 J136
    @Test
    public void phoneLoginChecksTheSmsCodeAndSignsIn() throws Exception {
        OtherLoginActivity a = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        // The sms tab switches the form to phone sign-in.
        a.findViewById(R.id.m_sms_tv).performClick();
        idle();
        // the phone form shows, the e-mail form is hidden with its fields
        assertTrue(a.findViewById(R.id.m_phone_et).isShown() && a.findViewById(R.id.m_code_tv).isShown());
        assertFalse(a.findViewById(R.id.m_email_et).isShown() || a.findViewById(R.id.m_pwd_et).isShown());
        text(a, R.id.m_phone_et, "123");
        a.findViewById(R.id.m_code_tv).performClick();
        assertEquals("手机号格式不正确!", ShadowToast.getTextOfLatestToast());
        // Each run uses a fresh number, so the per-number limit on sending codes does not carry
        // over from earlier runs.
        String phone = newPhone();
        text(a, R.id.m_phone_et, phone);
        // The captured code is cleared so the wait below sees only the code sent for this number.
        DeviceIdHolder.smsCode = null;
        idle();
        // Waits 900 ms before requesting the code so the request is not taken as a repeated click.
        Thread.sleep(900);
        a.findViewById(R.id.m_code_tv).performClick();
        TestHost.runUntil(() -> DeviceIdHolder.smsCode != null, 10000);
        assertEquals("验证码已发送!", ShadowToast.getTextOfLatestToast());
        // within the 60 s window the same phone gets no second code
        assertTrue(MyApplication.getInstance().getStatValue(phone) > 1000);

        // A wrong code "0" is refused before any sign-in takes place.
        text(a, R.id.m_code_et, "0");
        idle();
        a.findViewById(R.id.m_confirm_btn).performClick();
        assertEquals("验证码不正确!", ShadowToast.getTextOfLatestToast());
        text(a, R.id.m_code_et, DeviceIdHolder.smsCode);
        idle();
        a.findViewById(R.id.m_confirm_btn).performClick();
        // Confirming with the right code shows an agreement dialog that must be accepted before
        // the sign-in goes ahead.
        dialog().findViewById(R.id.m_agree_tv).performClick();
        TestHost.runUntil(() -> UserSession.getInstance().isLoggedIn(), 10000);
        TestHost.runUntil(a::isFinishing, 10000);
        assertEquals(phone, UserSession.getInstance().telephone);
    }

    // J129
    @Test
    public void emailLoginSignsInAndWrongPasswordIsRefused() throws Exception {
        // A nanoTime-based address gives a fresh account on every run.
        String mail = "m" + System.nanoTime() + "@test.cn";
        OtherLoginActivity a = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        a.findViewById(R.id.m_email_tv).performClick();
        idle();
        assertFalse(a.findViewById(R.id.m_phone_et).isShown() || a.findViewById(R.id.m_code_tv).isShown());
        // m_choice_iv is clicked before confirming, as in the register and third-party flows here.
        a.findViewById(R.id.m_choice_iv).performClick();
        idle();
        text(a, R.id.m_email_et, mail);
        a.findViewById(R.id.m_confirm_btn).performClick();
        assertEquals("请输入您的密码!", ShadowToast.getTextOfLatestToast());
        text(a, R.id.m_pwd_et, "pw1");
        idle();
        a.findViewById(R.id.m_confirm_btn).performClick();
        // The first sign-in with the new address and "pw1" succeeds; the later attempt with
        // "wrong" for the same address is refused, so the server keeps the first password.
        TestHost.runUntil(a::isFinishing, 10000);
        assertTrue(UserSession.getInstance().isLoggedIn());

        TestLogin.logout();
        OtherLoginActivity b = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        b.findViewById(R.id.m_email_tv).performClick();
        idle();
        b.findViewById(R.id.m_choice_iv).performClick();
        idle();
        text(b, R.id.m_email_et, mail);
        text(b, R.id.m_pwd_et, "wrong");
        b.findViewById(R.id.m_confirm_btn).performClick();
        // The refusal comes back from the server, so the toast is polled.
        TestHost.runUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(b.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    // J130
    @Test
    public void wechatSignInWithoutTheAppLeavesTheUserSignedOut() throws Exception {
        OtherLoginActivity a = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        a.findViewById(R.id.m_choice_iv).performClick();
        idle();
        a.findViewById(R.id.wx).performClick();
        // Waits about one second of wall-clock time for the attempt to play out, then checks that
        // the user is still a guest and the screen still open.
        long end = System.currentTimeMillis() + 1000;
        TestHost.runUntil(() -> System.currentTimeMillis() > end, 3000);
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(a.isFinishing());
    }

    // J133 J134
    @Test
    public void registerChecksPasswordsAndRecoveryNeedsAnEmail() throws Exception {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        text(r, R.id.input_mail, "r" + System.nanoTime() + "@test.cn");
        text(r, R.id.input_pd, "a1");
        text(r, R.id.confirm_pd, "a2");
        r.findViewById(R.id.m_choice_iv).performClick();
        idle();
        // The mismatched passwords "a1" and "a2" are refused locally with a toast.
        r.findViewById(R.id.confirm).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        text(r, R.id.confirm_pd, "a1");
        idle();
        r.findViewById(R.id.confirm).performClick();
        // Matching passwords register the address and lead on to the profile-completion screen.
        TestHost.runUntil(() -> UserInoComppleteActivity.class.getName().equals(next(r)), 10000);

        FindpasswordActivity f = Robolectric.buildActivity(FindpasswordActivity.class).setup().get();
        // Confirming recovery with an empty address stops at a toast.
        f.findViewById(R.id.confirm).performClick();
        assertEquals("请输入您的邮箱", ShadowToast.getTextOfLatestToast());
        text(f, R.id.input_mail, "nobody" + System.nanoTime() + "@test.cn");
        idle();
        f.findViewById(R.id.confirm).performClick();
        // An address that was never registered is reported back by the server.
        TestHost.runUntil(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    // J140
    @Test
    public void logoutEndsTheSession() throws Exception {
        TestLogin.login(RuntimeEnvironment.getApplication());
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Logging out ends the session synchronously and closes settings.
        s.findViewById(R.id.out_login).performClick();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(s.isFinishing());
    }

    // J152 J126
    @Test
    public void settingsRowsOpenSubscriptionsAndAccountDeletion() throws Exception {
        TestLogin.login(RuntimeEnvironment.getApplication());
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(R.id.m_subscribe_ll).performClick();
        assertEquals(SubscribeRecordActivity.class.getName(), next(s));
        idle();
        // The looper is idled after the first row, and only then is the second row clicked and
        // checked with next().
        s.findViewById(R.id.unregister_layout).performClick();
        assertEquals(UnregisterActivity.class.getName(), next(s));
    }
    /**
     * Clicks the control with that id in the showing dialog and returns the dialog; a
     * NullPointerException follows when no dialog is showing.
     */
    static Dialog sure(int id) {
        Dialog d = dialog();
        d.findViewById(id).performClick();
        return d;
    }

    // J141: the server deletes the account of the session (an e-mail one here); later accounts get new ids
    @Test
    public void deletingAnEmailAccountSignsOutAndTheServerForgetsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String mail = "d" + System.nanoTime() + "@test.cn";
        // login(app, mail) returns the account id for that address; logging in another account in
        // between and then the address again gives the same id, so ids stay fixed per account.
        String deleted = TestLogin.login(app, mail);
        String other = TestLogin.login(app);
        assertEquals(deleted, TestLogin.login(app, mail));
        UnregisterActivity u = Robolectric.buildActivity(UnregisterActivity.class).setup().get();
        // The session is the e-mail account when deletion runs, because its login came last.
        u.findViewById(R.id.confirm).performClick();
        sure(R.id.m_sure_tv);
        TestHost.runUntil(() -> "注销成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(UserSession.getInstance().isLoggedIn());
        // After deletion the same address gets an id that differs from both earlier ones.
        String again = TestLogin.login(app, mail);
        assertNotEquals(deleted, again);
        assertNotEquals(other, again);
    }

    // J153 J155
    @Test
    public void clearingCacheRestoresBundledMusicAndWithdrawingConsentSignsOut() throws Exception {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clearing the cache asks for confirmation first.
        s.findViewById(R.id.m_clear_rl).performClick();
        sure(R.id.m_sure_tv);
        assertEquals("清除缓存成功!", ShadowToast.getTextOfLatestToast());
        // After clearing, the bundled diamond track is back in the music directory and the
        // selected music name is reset to its default.
        assertTrue(new File(StoragePaths.musicDirPath(), "diamond.mp3").length() > 0);
        assertEquals("免费音乐", SettingsStore.getInstance().getBackgroundMusicName());

        // Withdrawing consent needs a signed-in user, so one is logged in while this settings
        // screen stays open.
        TestLogin.login(s);
        idle();
        s.findViewById(R.id.m_withdraw_rl).performClick();
        sure(R.id.m_sure_tv);
        // Withdrawal opens WithDrawLoginActivity and ends the session.
        assertEquals(WithDrawLoginActivity.class.getName(), next(s));
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    // J156 J159 J162 J163
    @Test
    public void aboutRowsOpenTheirPagesAndThreeLogoTapsShowTheChannel() throws Exception {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // rows[i] must open opens[i]; the privacy row opens HelpActivity.
        int[] rows = {R.id.m_log_ll, R.id.m_contact_ll, R.id.m_publicity_ll, R.id.m_feedback_ll, R.id.m_privacy_ll};
        String[] opens = {LogActivity.class.getName(), ContactActivity.class.getName(), PublicityActivity.class.getName(),
                FeedBackActivity.class.getName(), HelpActivity.class.getName()};
        for (int i = 0; i < rows.length; i++) {
            idle();
            a.findViewById(rows[i]).performClick();
            assertEquals(opens[i], next(a));
        }
        idle();
        a.findViewById(R.id.m_user_statement_ll).performClick();
        // The user-statement intent carries a key_url extra; HelpActivity is built from that
        // intent and must load exactly that URL in its web view.
        Intent page = shadowOf(a).getNextStartedActivity();
        Activity help = Robolectric.buildActivity(HelpActivity.class, page).setup().get();
        assertEquals(page.getStringExtra("key_url"), shadowOf(findWeb(help.getWindow().getDecorView())).getLastLoadedUrl());
        // Toasts from earlier steps are cleared so the check below reads only what the logo taps
        // produced.
        ShadowToast.reset();
        // Three taps, with the looper idled before each, make the screen toast the channel
        // returned by CommonUtils.getChannel.
        for (int i = 0; i < 3; i++) {
            idle();
            a.findViewById(R.id.logo).performClick();
        }
        assertEquals(CommonUtils.getChannel(), ShadowToast.getTextOfLatestToast());
    }

    // J161
    @Test
    public void feedbackNeedsTextAndContactThenReachesTheServer() throws Exception {
        TestLogin.login(RuntimeEnvironment.getApplication());
        FeedBackTypeActivity t = Robolectric.buildActivity(FeedBackTypeActivity.class).setup().get();
        RecyclerView types = t.findViewById(R.id.rv);
        // A RecyclerView creates no view holders until it is measured and laid out, so a size is
        // forced before the first row is looked up.
        types.measure(0, 0);
        types.layout(0, 0, 1000, 2000);
        // Tapping the first feedback type starts the form screen, and its intent is reused to
        // build that form.
        types.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent form = shadowOf(t).getNextStartedActivity();
        assertEquals(FeedBackActivity2.class.getName(), form.getComponent().getClassName());

        FeedBackActivity2 f = Robolectric.buildActivity(FeedBackActivity2.class, form).setup().get();
        // The form checks the reason first and the contact second, each with its own toast.
        f.findViewById(R.id.m_commit_tv).performClick();
        assertEquals("请填写投诉原因以便我们核实情况!", ShadowToast.getTextOfLatestToast());
        text(f, R.id.m_feedback_et, "导出失败");
        f.findViewById(R.id.m_commit_tv).performClick();
        assertEquals("请留下您的联系方式!", ShadowToast.getTextOfLatestToast());
        text(f, R.id.m_mobile_et, "13900000000");
        // The server's feedback count is taken before submitting, so exactly one new entry can be
        // checked.
        int before = TestHost.server().getFeedback().size();
        f.findViewById(R.id.m_commit_tv).performClick();
        TestHost.runUntil(() -> FeedBackResultActivity.class.getName().equals(next(f)), 10000);
        assertEquals(before + 1, TestHost.server().getFeedback().size());
    }
    /**
     * Builds an 11-digit number from "13" and a nine-digit part: for a non-negative nanoTime the
     * remainder lies in 0..899999998, so the part lies in 100000000..999999998; a remainder of 5
     * gives 13100000005.
     */
    static String newPhone() {
        return "13" + (100000000 + (int) (System.nanoTime() % 899999999));
    }

    /**
     * Signs in a new phone account through ThirdPartLoginManager and waits up to 10 s for
     * onSuccess; onFailed does nothing, so a failure shows only as the wait not being met. Returns
     * the number used.
     */
    static String phoneLogin() throws Exception {
        String phone = newPhone();
        boolean[] in = {false};
        ThirdPartLoginManager.getInstance().loginWithPhone(phone,
                new ThirdPartLoginManager.LoginCallback() {
                    public void onFailed(String e) { }
                    public void onSuccess() { in[0] = true; }
                });
        TestHost.runUntil(() -> in[0], 10000);
        return phone;
    }

    // J135
    @Test
    public void bindingAPhoneNeedsTheSmsCodeAndStoresTheNumber() throws Exception {
        TestLogin.login(RuntimeEnvironment.getApplication());
        BindMobileActivity b = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        // one-click carrier sign-in has no mobile data here: the app says so and stays open
        b.findViewById(R.id.confirm2).performClick();
        // String.valueOf turns a missing toast into "null", so the poll keeps waiting instead of
        // throwing.
        TestHost.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("一键登录失败"), 5000);
        assertFalse(b.isFinishing());
        b.findViewById(R.id.tv_show_msg).performClick();
        String phone = newPhone();
        text(b, R.id.phone_et, phone);
        DeviceIdHolder.smsCode = null;
        Thread.sleep(900); // SendSmsCode refuses a second request within 800 ms of the last (CommonUtils.isFastClick)
        b.findViewById(R.id.code).performClick();
        TestHost.runUntil(() -> DeviceIdHolder.smsCode != null, 10000);
        text(b, R.id.code_et, "0");
        b.findViewById(R.id.confirm).performClick();
        assertEquals("验证码不正确!", ShadowToast.getTextOfLatestToast());
        text(b, R.id.code_et, DeviceIdHolder.smsCode);
        b.findViewById(R.id.confirm).performClick();
        // The binding is done once the screen finishes, after which the session carries the
        // number.
        TestHost.runUntil(b::isFinishing, 10000);
        assertEquals(phone, UserSession.getInstance().telephone);
    }

    // J142 J143
    @Test
    public void promotionLinkNeedsABoundPhoneThenIsSubmitted() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskFragment task = new TaskFragment();
        // commitNow attaches the fragment at once, so its view can be clicked on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, task).commitNow();
        task.getView().findViewById(R.id.m_video_ll).performClick();
        assertEquals(MediaActivity.class.getName(), next(host));

        TestLogin.login(RuntimeEnvironment.getApplication());
        Activity m = Robolectric.buildActivity(MediaActivity.class).setup().get();
        idle();
        // Submitting opens a dialog with an input for the link.
        m.findViewById(R.id.m_commit_tv).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.coupon_et)).setText("https://v.example/1");
        d.findViewById(R.id.pay_tv).performClick();
        // The session has no bound phone yet, so the submit leads to phone binding instead.
        assertEquals(BindMobileActivity.class.getName(), next(m));

        // Signing in a phone account gives the session a phone, so the same dialog's submit now
        // goes through.
        phoneLogin();
        stubserver.StubServer server = TestHost.server();
        int before = server.getFeedback().size();
        d.findViewById(R.id.pay_tv).performClick();
        TestHost.runUntil(() -> server.getFeedback().size() == before + 1, 10000);
        // Success shows as a dialog other than d appearing after the server has stored the entry.
        TestHost.runUntil(() -> dialog() != null && dialog() != d, 10000);
    }

    // J144: the link and the poster's QR code lead to the mini-program page with the user's id
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inviteScreenShowsStatsAndSharesAPoster() throws Exception {
        // Native graphics mode makes the QR bitmap hold real pixels for decoding; user is the
        // account id the links must carry.
        String user = TestLogin.login(RuntimeEnvironment.getApplication());
        InviteToEarnCashActivity a = Robolectric.buildActivity(InviteToEarnCashActivity.class).setup().get();
        // The invitee count is loaded from the server; "0人" shows it has arrived for this fresh
        // account.
        TestHost.runUntil(() -> "0人".equals(((TextView) a.findViewById(R.id.number_of_invitees_tv)).getText().toString()), 10000);
        a.findViewById(R.id.share_tv).performClick();
        dialog().findViewById(R.id.share_line).performClick();
        // The link dialog's button is polled until it shows its copy label, once the link is
        // available.
        TestHost.runUntil(() -> dialog() != null && "复制".equals(Probe.text(dialog().getWindow().getDecorView(), R.id.ok_tv)), 10000);
        dialog().findViewById(R.id.ok_tv).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the link in the clipboard; it must end with the index page path and this
        // user's id.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/pages/index/index?userid=" + user));
        idle();
        a.findViewById(R.id.share_tv).performClick();
        dialog().findViewById(R.id.share_poster).performClick();
        Intent poster = shadowOf(a).getNextStartedActivity();
        assertEquals(QrCodeActivity2.class.getName(), poster.getComponent().getClassName());
        ImageView code = Robolectric.buildActivity(QrCodeActivity2.class, poster).setup().get().findViewById(R.id.m_qrcode_iv);
        TestHost.runUntil(() -> code.getDrawable() instanceof BitmapDrawable, 10000);
        Bitmap b = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied into an array and decoded with ZXing: a luminance
        // source over the pixels, a hybrid binarizer, then the QR reader.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        // The QR text carries the id as scene rather than userid; if the assertion fails, its
        // message is the decoded link.
        assertTrue(link, link.endsWith("/pages/index/index?scene=" + user));
        idle();
        a.findViewById(R.id.my_invitation_tv).performClick();
        assertEquals(InvitedActivity.class.getName(), next(a));
    }
    // J145
    @Test
    public void secondInviteTabListsTwentyWithdrawalRowsKeptForTheDay() throws Exception {
        InviteToEarnCashActivity a = Robolectric.buildActivity(InviteToEarnCashActivity.class).setup().get();
        ViewPager vp = a.findViewById(R.id.vp);
        // Page 1 of the pager is shown; its fragment is found by a "type" argument of 1, and rows
        // stays null if none matches.
        vp.setCurrentItem(1);
        idle();
        RecyclerView rows = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("type") == 1) {
                rows = f.getView().findViewById(R.id.recycler_view);
            }
        }
        // The second tab lists 20 rows.
        assertEquals(20, rows.getAdapter().getItemCount());
    }

    // J131
    @Test
    public void quickLoginAsksAgreementAndWechatFailureLeavesGuestOtherOpensLogin() throws Exception {
        PreLoginActivity p = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        p.findViewById(R.id.sign_weixin_btn).performClick();
        // The quick third-party button first asks for agreement; accepting it without the
        // third-party app leaves the user a guest.
        dialog().findViewById(R.id.m_agree_tv).performClick();
        idle();
        assertFalse(UserSession.getInstance().isLoggedIn());
        PreLoginActivity q = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        q.findViewById(R.id.sign_other_btn).performClick();
        assertEquals(OtherLoginActivity.class.getName(), next(q));
        // The other-login button opens the full login screen and closes this one.
        assertTrue(q.isFinishing());
    }

    // J139
    @Test
    public void profileFieldSkipGoesToRegister() {
        // Started with key_type 1, the skip button leads to registration.
        ModifyActivity m = Robolectric.buildActivity(ModifyActivity.class, new Intent().putExtra("key_type", 1)).setup().get();
        m.findViewById(R.id.skip).performClick();
        assertEquals(RegisterActivity.class.getName(), next(m));
    }

    // J164 J165 J166
    @Test
    public void webPagePcLinkAndSisterAppOpenWhatTheyName() throws Exception {
        SpreadWebActivity w = Robolectric.buildActivity(SpreadWebActivity.class,
                new Intent().putExtra("key_url", "http://127.0.0.1/invite.html").putExtra("title", "邀请")).setup().get();
        WebView web = w.findViewById(R.id.webView1);
        // The web screen loads the key_url it was given.
        assertEquals("http://127.0.0.1/invite.html", shadowOf(web).getLastLoadedUrl());

        Activity pc = Robolectric.buildActivity(PCActivity.class).setup().get();
        // The copy button puts the shown link text into the clipboard unchanged.
        pc.findViewById(R.id.copy_link_tv).performClick();
        ClipboardManager cm = (ClipboardManager) pc.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(((TextView) pc.findViewById(R.id.link_tv)).getText().toString(),
                cm.getPrimaryClip().getItemAt(0).getText().toString());

        Activity sister = Robolectric.buildActivity(PeiyingActivity.class).setup().get();
        // With the sister app not installed, the button starts an ACTION_VIEW intent with a data
        // URI.
        sister.findViewById(R.id.m_click_iv).performClick();
        Intent open = shadowOf(sister).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertNotNull(open.getData());
    }

    // J156 J166: the apps the code looks for are seen once installed (package visibility)
    @Test
    public void installedStoreAndSisterAppAreFoundAndOpened() throws Exception {
        // The store app is installed with a VIEW filter for the market scheme, so a
        // package-visibility query can find it.
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        TestHost.installApp("com.huawei.appmarket", "com.huawei.appmarket.MainActivity", market);
        // The cached channel is replaced to choose the store path and restored in finally, so
        // later tests see the original value.
        String channel = DeviceIdHolder.deviceIdCache;
        DeviceIdHolder.deviceIdCache = "huawei";
        try {
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            about.findViewById(R.id.m_version_ll).performClick();
            Intent store = shadowOf(about).getNextStartedActivity();
            // The version row targets the store package directly, with a details URI for this
            // app's own package.
            assertEquals("com.huawei.appmarket", store.getPackage());
            assertEquals("market://details?id=com.my.peiyine", store.getDataString());
        } finally {
            DeviceIdHolder.deviceIdCache = channel;
        }
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Once the sister app is installed with a launcher filter, the same button opens its
        // splash activity instead of the ACTION_VIEW intent seen in the previous test.
        TestHost.installApp("com.my.peiying", "com.my.peiying.ui.main.SplashActivity", launcher);
        Activity sister = Robolectric.buildActivity(PeiyingActivity.class).setup().get();
        sister.findViewById(R.id.m_click_iv).performClick();
        assertEquals("com.my.peiying.ui.main.SplashActivity", next(sister));
    }
    /**
     * Taps the mine tab, runs the looper and returns the view of the pager's current page, the
     * user centre.
     */
    static View mine(HomeActivity home) {
        home.findViewById(R.id.m_mine_ll).performClick();
        idle();
        ViewPager pager = home.findViewById(R.id.view_pager);
        return ((PagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    // J149 J40
    @Test
    public void dailySignInRewardsCoinsOncePerUser() throws Exception {
        TestLogin.login(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The earn-coin row opens the sign-in dialog, whose button starts with the sign-in label.
        mine(home).findViewById(R.id.m_earn_coin_ll).performClick();
        Dialog earn = dialog();
        TextView sure = earn.findViewById(R.id.m_sure_tv);
        assertEquals("立即签到", sure.getText().toString());
        sure.performClick();
        // After the server call the button changes to its done label and is disabled.
        TestHost.runUntil(() -> "今日已签到".equals(sure.getText().toString()), 10000);
        assertFalse(sure.isEnabled());
        // the coins are in the ledger the coin payments read; the next account's sign-in brings its own balance
        assertEquals(10, TTSDatabase.getInstance(home).getCoins());
        earn.dismiss();
        // Logging in a second account switches the ledger to that account's balance of 0 and
        // enables sign-in again.
        TestLogin.login(RuntimeEnvironment.getApplication());
        assertEquals(0, TTSDatabase.getInstance(home).getCoins());
        mine(home).findViewById(R.id.m_earn_coin_ll).performClick();
        TextView other = dialog().findViewById(R.id.m_sure_tv);
        assertEquals("立即签到", other.getText().toString());
        assertTrue(other.isEnabled());
    }

    // J160
    @Test
    public void customerServiceNeedsLoginThenOpensTheWechatServicePage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View page = mine(home);
        shadowOf(home).clearNextStartedActivities();
        // As a guest, the help row leads to the login screen.
        page.findViewById(R.id.m_help_ll).performClick();
        assertEquals(PreLoginActivity.class.getName(), next(home));
        TestLogin.login(home);
        // The server returns "0" for customerService, the config is reloaded and awaited, and the
        // row then opens WeChatServiceActivity; finally puts "local" back for later tests.
        TestHost.server().setConfig("customerService", "0");
        try {
            boolean[] loaded = {false};
            RemoteConfig.getInstance().loadConfig(() -> loaded[0] = true);
            TestHost.runUntil(() -> loaded[0], 10000);
            page.findViewById(R.id.m_help_ll).performClick();
            assertEquals(WeChatServiceActivity.class.getName(), next(home));
        } finally {
            TestHost.server().setConfig("customerService", "local");
        }
    }

    // J146 J147 J125: empty lists say so once; a cash withdrawal is no coin bill
    @Test
    public void invitedListTellsGuestsNoneYetAndInvitePageCarriesTheUser() throws Exception {
        InvitedActivity a = Robolectric.buildActivity(InvitedActivity.class).setup().get();
        idle();
        // Polls the fragments until one shows the no-invitees hint, and ends only when that page
        // does not also show the generic "暂无数据" text, so the empty state is stated once.
        TestHost.runUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                View v = f.getView() == null ? null : f.getView().findViewById(R.id.hint);
                if (v != null && "您还没有邀请~".equals(((TextView) v).getText().toString()) && v.isShown()) {
                    return !Probe.shows(f.getView(), "暂无数据");
                }
            }
            return false;
        }, 10000);
        String user = TestLogin.login(RuntimeEnvironment.getApplication());
        Activity r = Robolectric.buildActivity(RecommentActivity.class).setup().get();
        WebView web = findWeb(r.getWindow().getDecorView());
        // The invite page URL ends with the platform and this user's id.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("invite/index.html?osid=android&userid=" + user));

        // an invitee's row, though the list (1053) arrives before the page's view is made
        String sid = UserSession.sid;
        TestLogin.login(RuntimeEnvironment.getApplication());
        String[] bound = {null};
        // The second account binds the first user as its inviter; the wait ends on success or
        // failure alike.
        new AccountService(r).bindUser(new AccountService.ResultCallback() {
            public void onSuccess(String s) { bound[0] = "ok"; }
            public void onFailed(String m) { bound[0] = m; }
        }, user);
        TestHost.runUntil(() -> bound[0] != null, 10000);
        // The session is switched back to the first user so the invited list is fetched for the
        // inviter.
        UserSession.getInstance().userId = user;
        UserSession.sid = sid;
        // Only create runs at first; the wall-clock wait lets the list reply arrive before start,
        // resume and visible build the page's views.
        ActivityController<InvitedActivity> c = Robolectric.buildActivity(InvitedActivity.class).create();
        long end = System.currentTimeMillis() + 1500;
        TestHost.runUntil(() -> System.currentTimeMillis() > end, 5000);
        InvitedFragment page = Probe.fragment(c.start().resume().visible().get(), InvitedFragment.class);
        // The inviter's list shows the one invitee.
        assertEquals(1, ((RecyclerView) page.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // The page's JavaScript bridge "shareObj" is fetched and its withdraw method is called by
        // reflection, with amount, account, name and ID arguments.
        Object bridge = shadowOf(web).getJavascriptInterface("shareObj");
        java.lang.reflect.Method withdraw = bridge.getClass().getMethod("withdraw", String.class, String.class, String.class, String.class);
        withdraw.setAccessible(true);
        withdraw.invoke(bridge, "1.00", "pay@test.cn", "张三", "110101199001011234");
        // The bridge answers by loading a showData call into the web view; polling waits for that
        // exact URL.
        TestHost.runUntil(() -> "javascript:showData(1,1.00,0.00)".equals(shadowOf(web).getLastLoadedUrl()), 10000);
        assertEquals("提现成功!", ShadowToast.getTextOfLatestToast());
        FragmentActivity bills = Robolectric.buildActivity(BillsActivity.class).setup().get();
        View list = Probe.fragment(bills, BillListFragment.class).getView();
        // A cash withdrawal adds no coin bill: the bills list shows its own empty hint and not the
        // generic one.
        TestHost.runUntil(() -> Probe.text(list, R.id.hint).equals("暂无账单") && list.findViewById(R.id.hint).isShown(), 10000);
        assertFalse(Probe.shows(list, "暂无数据"));
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    static WebView findWeb(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    // J157
    @Test
    public void personalInfoListShowsTheStoredEntries() {
        // One entry is stored under the key screen_test, and the history screen built with that
        // key must list exactly it.
        PersonalInfo pi = new PersonalInfo();
        pi.time = "2026年01月01日  10:00:00";
        pi.content = "1080*1920";
        pi.timestamp = "1";
        List<PersonalInfo> list = new ArrayList<>();
        list.add(pi);
        PersonalInfoStore.getInstance().save("screen_test", list);
        Activity h = Robolectric.buildActivity(HistoryActivity.class,
                new Intent().putExtra("key", "screen_test")).setup().get();
        ListView rows = h.findViewById(R.id.m_history_lv);
        assertEquals(1, rows.getAdapter().getCount());
    }

    // J162
    @Test
    public void logsAreClearedAndAMissingLogSaysSo() throws Exception {
        LogActivity l = Robolectric.buildActivity(LogActivity.class).setup().get();
        // Clearing removes the samples directory and says so; sending afterwards finds no file.
        l.findViewById(R.id.m_clear_ll).performClick();
        assertEquals("日志已清除!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(DebugConfig.samplesDir).exists());
        l.findViewById(R.id.m_al_log_ll).performClick();
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        // a log to send, but no WeChat to take it (the root fixed by the first test of this process
        // lies outside this test's shared storage, so the log is put in the latter)
        String was = DebugConfig.samplesDir;
        // The original path saved above is restored in finally so later tests see it.
        File log = new File(Environment.getExternalStorageDirectory(), "debug.txt");
        // samplesDir is pointed at a file in shared storage, which the test writes before sending.
        DebugConfig.samplesDir = log.getPath();
        try {
            log.getParentFile().mkdirs();
            Files.write(log.toPath(), "日志".getBytes(StandardCharsets.UTF_8));
            l.findViewById(R.id.m_al_log_ll).performClick();
            // With no app to share to, sending ends in the share-failure toast.
            assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        } finally {
            DebugConfig.samplesDir = was;
        }
    }

    // J151 J158 J159
    @Test
    public void staticPagesOpenAndClose() {
        // Each static page closes through its close or back control.
        Activity help = Robolectric.buildActivity(RewardVideoAdsHelpActivity.class).setup().get();
        help.findViewById(R.id.close).performClick();
        assertTrue(help.isFinishing());
        Activity pub = Robolectric.buildActivity(PublicityActivity.class).setup().get();
        pub.findViewById(R.id.m_back_iv).performClick();
        assertTrue(pub.isFinishing());
        idle();
        Activity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        contact.findViewById(R.id.m_back_iv).performClick();
        assertTrue(contact.isFinishing());
    }
    // J148: a new non-member is offered the login reward; an invited one also sees the inviter's figures
    @Test
    public void afterLoginANonMemberIsOfferedTheLoginReward() throws Exception {
        // inviter is the first account; phoneLogin then switches the session to a new phone
        // account, which binds that inviter.
        String inviter = TestLogin.login(RuntimeEnvironment.getApplication());
        phoneLogin();
        String[] bound = {null};
        new AccountService(RuntimeEnvironment.getApplication()).bindUser(new AccountService.ResultCallback() {
            public void onSuccess(String r) { bound[0] = "ok"; }
            public void onFailed(String m) { bound[0] = m; }
        }, inviter);
        TestHost.runUntil(() -> bound[0] != null, 10000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The login refresh event is posted by hand, and 3100 ms of main-looper time are run so
        // the reward dialog appears.
        RxBus.get().post("refresh", new RefreshEvent<>("login"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // The reward dialog need not be the latest one, so all shown dialogs are searched.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoginRewardDialog));
        TestHost.runUntil(() -> dialog() instanceof InviterDialog, 10000);
        // The inviter dialog shows the invitee count of 1 and the reward figures sent by the
        // server.
        assertEquals("邀请人数：1  累计奖励：1.00元  可提现：1.00元", Probe.text(dialog().getWindow().getDecorView(), R.id.m_content_tv));
    }

    // J127: the server's config can hide the membership section
    @Test
    public void userCentreHidesTheMembershipSectionWhenTheConfigSaysSo() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The membership image shows under the default config.
        assertTrue(mine(home).findViewById(R.id.m_vip_iv).isShown());
        // The server config now hides the section; only a home screen built after the reload
        // reflects it.
        TestHost.server().setConfig("vipInfoVisible", "false");
        try {
            boolean[] loaded = {false};
            RemoteConfig.getInstance().loadConfig(() -> loaded[0] = true);
            TestHost.runUntil(() -> loaded[0], 10000);
            HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
            assertFalse(mine(again).findViewById(R.id.m_vip_iv).isShown());
        } finally {
            TestHost.server().setConfig("vipInfoVisible", "true");
            // The default is put back and reloaded without waiting, for later tests.
            RemoteConfig.getInstance().loadConfig();
        }
    }

    // J127 J128 J131 J142 J144 J152 J156 J161 J162
    @Test
    public void accountScreensSayInChineseWhatTheirControlsDo() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Both fragments are added to one plain host so their views are checked in one pass.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserCenterFragment())
                .add(android.R.id.content, new TaskFragment()).commitNow();
        // idLabels results from the fragments and from each listed screen are pooled; the test
        // passes only if the pool is empty.
        List<String> found = TestScreens.idLabels(host.getWindow().getDecorView());
        Class<?>[] screens = {SettingsActivity.class, AboutActivity.class, LogActivity.class, OtherLoginActivity.class,
                PreLoginActivity.class, InviteToEarnCashActivity.class, FeedBackTypeActivity.class};
        // a is left holding the last screen built, FeedBackTypeActivity, whose list is checked
        // after the loop, so that class must stay last in screens.
        Activity a = null;
        for (Class<?> c : screens) {
            a = Robolectric.buildActivity(c.asSubclass(Activity.class)).setup().get();
            idle();
            found.addAll(TestScreens.idLabels(a.getWindow().getDecorView()));
        }
        assertEquals("[]", found.toString());
        // each feedback type is one row: its arrow beside its title, not above the next title
        RecyclerView types = a.findViewById(R.id.rv);
        for (int i = 0; i < types.getChildCount(); i++) {
            View title = types.getChildAt(i).findViewById(R.id.tv), arrow = types.getChildAt(i).findViewById(R.id.m_arrow_iv);
            // Title and arrow overlap vertically when each top lies above the other's bottom: a
            // title at 10–40 and an arrow at 15–35 pass, while an arrow at 45–60 fails because 45
            // is not below 40.
            assertTrue(arrow.getTop() < title.getBottom() && title.getTop() < arrow.getBottom());
        }
    }
}
