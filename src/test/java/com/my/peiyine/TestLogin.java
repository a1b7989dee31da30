/*
 * Signs a test user in through PasswordLogin and waits for its callback, so callers get the
 * signed-in user id straight from UserSession. Each login first clears the session, so it always
 * replaces whoever was signed in. logout clears the session and also empties the static sid, which
 * clear() leaves alone here.
 */
package com.my.peiyine;

import android.content.Context;

import com.my.peiyine.bl.bizinterface.PasswordLogin;
import com.my.peiyine.business.db.UserSession;

import java.util.concurrent.atomic.AtomicReference;

/** Signs a fresh e-mail account in through the app's own PasswordLogin (1004), as OtherLoginActivity does. */
public final class TestLogin {
    /**
     * Counter appended to each generated address, so two calls within the same nanoTime reading
     * still produce different mails.
     */
    private static int next;

    private TestLogin() {
    }

    /** Returns the new user's id. */
    public static String login(Context context) throws Exception {
        return login(context, "u" + System.nanoTime() + "_" + (next++) + "@test.cn");
    }

    /** Signs this address in (opening its account on first use); returns the user's id. */
    public static String login(Context context, String mail) throws Exception {
        // Starts or reuses the test server before the request is sent.
        TestHost.server();
        // Clearing first means the user id read at the end can only come from this login.
        UserSession.getInstance().clear();
        AtomicReference<String> done = new AtomicReference<>();
        new PasswordLogin(context).login(new PasswordLogin.LoginCallback() {
            public void onSuccess(String m) { done.set("ok"); }
            public void onFailed(String m) { done.set("failed " + m); }
        }, "email", mail, "secret1");
        // The callback may be written on another thread, so TestHost.runUntil is given 10000 as
        // its limit. Any reply other than "ok" carries the server's text into the AssertionError.
        TestHost.runUntil(() -> done.get() != null, 10000);
        if (!"ok".equals(done.get())) {
            throw new AssertionError(done.get());
        }
        return UserSession.getInstance().userId;
    }

    public static void logout() {
        UserSession.getInstance().clear();
        // The sid is static and set apart from the session's fields, so it is emptied separately.
        UserSession.sid = "";
    }
}
