/*
 * Keeps the current login token in a lazily created shared instance and reports the user as logged
 * in only while that token is non-empty. It also offers a helper that opens a loading dialog over
 * a given activity.
 */
package com.my.peiyine.login.session;

import android.app.Activity;

import com.my.peiyine.MyApplication;
import com.my.peiyine.dialog.LoadingDialog;
import com.my.utils.strings.StringUtil;

public class LoginSession {
    private String token;
    private static LoginSession instance;

    public LoginSession() {
        token = null;
        MyApplication.getInstance();
    }

    public static LoginSession getInstance() {
        if (instance == null) {
            synchronized (LoginSession.class) {
                if (instance == null) {
                    instance = new LoginSession();
                }
            }
        }
        return instance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * A fresh instance starts with a null token, so this stays false until setToken is given a
     * non-empty value.
     */
    public boolean isLoggedIn() {
        return !StringUtil.isEmpty(this.getToken());
    }

    public String getToken() {
        return this.token;
    }

    /**
     * Each call builds a new dialog and keeps no reference to it, so nothing in this class can
     * later dismiss it.
     */
    public void showLoadingDialog(final Activity context, String msg) {
        LoadingDialog pd = new LoadingDialog(context, msg);
        pd.showDialog();
    }
}
