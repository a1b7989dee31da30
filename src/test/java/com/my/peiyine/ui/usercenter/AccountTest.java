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
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.my.peiyine.R;
import com.my.peiyine.TestHost;
import com.my.peiyine.TestLogin;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.DeviceIdHolder;
import com.my.peiyine.ui.adapter.PagerAdapter;
import com.my.peiyine.ui.fragment.UserCenterFragment;
import com.my.peiyine.ui.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A: account, user centre, settings, feedback (J127-J166). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void server() throws Exception {
        TestHost.server();
        TestLogin.logout();
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    // J127
    @Test
    public void userCentreSendsGuestsToLoginAndOpensItsPages() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.m_mine_ll).performClick();
        idle();
        ViewPager pager = home.findViewById(R.id.view_pager);
        Fragment f = ((PagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertTrue(f instanceof UserCenterFragment);
        shadowOf(home).clearNextStartedActivities();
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
        a.findViewById(R.id.m_sms_tv).performClick();
        idle();
        text(a, R.id.m_phone_et, "123");
        a.findViewById(R.id.m_code_tv).performClick();
        assertEquals("手机号格式不正确!", ShadowToast.getTextOfLatestToast());
        String phone = "139" + (10000000 + (int) (System.nanoTime() % 89999999));
        text(a, R.id.m_phone_et, phone);
        DeviceIdHolder.smsCode = null;
        idle();
        a.findViewById(R.id.m_code_tv).performClick();
        TestHost.runUntil(() -> DeviceIdHolder.smsCode != null, 10000);
        assertEquals("验证码已发送!", ShadowToast.getTextOfLatestToast());
        // within the 60 s window the same phone gets no second code
        assertTrue(com.my.peiyine.MyApplication.getInstance().getStatValue(phone) > 1000);

        text(a, R.id.m_code_et, "0");
        idle();
        a.findViewById(R.id.m_confirm_btn).performClick();
        assertEquals("验证码不正确!", ShadowToast.getTextOfLatestToast());
        text(a, R.id.m_code_et, DeviceIdHolder.smsCode);
        idle();
        a.findViewById(R.id.m_confirm_btn).performClick();
        dialog().findViewById(R.id.m_agree_tv).performClick();
        TestHost.runUntil(() -> UserSession.getInstance().isLoggedIn(), 10000);
        TestHost.runUntil(a::isFinishing, 10000);
        assertEquals(phone, UserSession.getInstance().telephone);
    }

    // J129
    @Test
    public void emailLoginSignsInAndWrongPasswordIsRefused() throws Exception {
        String mail = "m" + System.nanoTime() + "@test.cn";
        OtherLoginActivity a = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        a.findViewById(R.id.m_email_tv).performClick();
        idle();
        a.findViewById(R.id.m_choice_iv).performClick();
        idle();
        text(a, R.id.m_email_et, mail);
        a.findViewById(R.id.m_confirm_btn).performClick();
        assertEquals("请输入您的密码!", ShadowToast.getTextOfLatestToast());
        text(a, R.id.m_pwd_et, "pw1");
        idle();
        a.findViewById(R.id.m_confirm_btn).performClick();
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
        r.findViewById(R.id.confirm).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        text(r, R.id.confirm_pd, "a1");
        idle();
        r.findViewById(R.id.confirm).performClick();
        TestHost.runUntil(() -> UserInoComppleteActivity.class.getName().equals(next(r)), 10000);

        FindpasswordActivity f = Robolectric.buildActivity(FindpasswordActivity.class).setup().get();
        f.findViewById(R.id.confirm).performClick();
        assertEquals("请输入您的邮箱", ShadowToast.getTextOfLatestToast());
        text(f, R.id.input_mail, "nobody" + System.nanoTime() + "@test.cn");
        idle();
        f.findViewById(R.id.confirm).performClick();
        TestHost.runUntil(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    // J140
    @Test
    public void logoutEndsTheSession() throws Exception {
        TestLogin.login(RuntimeEnvironment.getApplication());
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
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
        s.findViewById(R.id.unregister_layout).performClick();
        assertEquals(UnregisterActivity.class.getName(), next(s));
    }
}
