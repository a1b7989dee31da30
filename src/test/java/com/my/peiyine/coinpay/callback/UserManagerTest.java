/*
 * Follows UserManager's VIP and SVIP flags through a stub server: none before login, none for a
 * new SMS login, then whatever membership the server is set to report, with refreshMembership
 * passing an event code when the state moves toward or past expiry. refresh is the blocking
 * wrapper: it resets the recorded event and pumps TestHost until the completion callback runs.
 */
package com.my.peiyine.coinpay.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.my.peiyine.TestHost;
import com.my.peiyine.bl.bizinterface.ThirdPartyLogin;
import com.my.peiyine.business.db.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Membership state: never granted by default, follows the server's membership (1042). */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /**
     * Holds the last event code passed to refreshMembership's first callback; 0 means none was
     * reported since the last refresh.
     */
    final int[] event = {0};

    void refresh() throws Exception {
        final boolean[] done = {false};
        event[0] = 0;
        UserManager.getInstance().refreshMembership((e, endTime) -> event[0] = e, () -> done[0] = true);
        TestHost.runUntil(() -> done[0], 10000);
    }

    // J122, J127, J142
    @Test
    public void vipIsNotGrantedByDefaultAndFollowsServerMembership() throws Exception {
        StubServer server = TestHost.server();
        UserManager users = UserManager.getInstance();
        assertFalse(users.isVip());
        refresh();
        assertFalse(users.isVip());

        // signed in by SMS, as ThirdPartLoginManager does
        final String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        final String[] reply = {null};
        new ThirdPartyLogin(RuntimeEnvironment.getApplication()).login(new ThirdPartyLogin.LoginCallback() {
            @Override public void onSuccess(String hint) { reply[0] = "ok"; }
            @Override public void onFailed(String error) { reply[0] = error; }
        }, "SMS", phone, phone + "peiyine", phone, "", "", phone, "", "", "", phone);
        TestHost.runUntil(() -> reply[0] != null, 10000);
        assertEquals("ok", reply[0]);
        String userId = UserSession.getInstance().userId;
        try {
            refresh();
            assertTrue(users.isLoggedIn());
            assertFalse(users.isVip());
            assertFalse(users.isSvip());

            // Each setMembership is followed by refresh so flags and event match the server: 2 and
            // 0 give VIP with VIP_EXPIRING, 30 and 30 give SVIP with no event, and 0 and 0 after
            // SVIP give SVIP_EXPIRED.
            server.setMembership(userId, 2, 0);
            refresh();
            assertTrue(users.isVip());
            assertFalse(users.isSvip());
            assertEquals(UserManager.VIP_EXPIRING, event[0]);

            server.setMembership(userId, 30, 30);
            refresh();
            assertTrue(users.isSvip());
            assertEquals(0, event[0]);

            server.setMembership(userId, 0, 0);
            refresh();
            assertFalse(users.isVip());
            assertEquals(UserManager.SVIP_EXPIRED, event[0]);
        } finally {
            // Clearing the session in finally logs out even on failure; the check after it shows
            // VIP needs a login.
            UserSession.getInstance().clear();
        }
        assertFalse(users.isVip());
    }
}
