/*
 * Base for one-click login pages built on PhoneNumberAuthHelper: subclasses implement
 * configureAuthUi, and both showLoading and dismiss only call it. create returns the default
 * OneClickLogin variant with its last two arguments null. createView builds a label placed by a
 * top margin in dp that a subclass can add to the page.
 */
package com.my.peiyine.cloud.file;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * 一键登录授权页的基类：持有页面和授权管理器，子类在 configureAuthUi 里配置授权页的样式。
 */
public abstract class BaseAuthPage {
    protected Activity activity;
    protected PhoneNumberAuthHelper typeFour;
    protected int screenOrientation;

    public BaseAuthPage(Activity activity, PhoneNumberAuthHelper authHelper) {
        this.activity = activity;
        this.typeFour = authHelper;
    }

    /** 默认的授权页：一键登录按钮，不带"切换其他登录方式" */
    public static BaseAuthPage create(Activity activity, PhoneNumberAuthHelper authHelper) {
        return new OneClickLogin(activity, authHelper, null, null);
    }

    /** 配置授权页的样式和点击处理 */
    public abstract void configureAuthUi();

    /** 拉起授权页之前配置它 */
    public void showLoading() {
        configureAuthUi();
    }

    /** 同 showLoading：拉起授权页之前配置它 */
    public void dismiss() {
        configureAuthUi();
    }

    /** "切换到其他方式"文字，位于授权页顶部往下 marginTop dp 处 */
    protected View createView(int marginTop) {
        TextView switchTv = new TextView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, ScreenUtil.dp2px(activity, 50));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The top margin is in dp, converted like the height; for example, createView(300) places
        // the label 300 dp below the top of its parent, centred horizontally.
        params.setMargins(0, ScreenUtil.dp2px(activity, marginTop), 0, 0);
        switchTv.setText("切换到其他方式");
        switchTv.setTextColor(0xff999999);
        switchTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
        switchTv.setLayoutParams(params);
        return switchTv;
    }

    /** 记下授权页的屏幕方向 */
    protected void setOrientation(int orientation) {
        // Only stored here for subclasses; nothing in this class reads it.
        screenOrientation = orientation;
    }
}
