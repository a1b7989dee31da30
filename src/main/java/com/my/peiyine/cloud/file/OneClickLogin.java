/*
 * Sets up the one-click phone login page. configureAuthUi registers a click listener on typeFour,
 * adds an optional view for switching login method, and chooses one screen orientation for both
 * this page and the auth UI. It then builds the page's AuthUIConfig. The remaining overrides send
 * context, resources, strings, colors, services and toasts through the application instance and
 * helper classes, and configureAuthUi relies on getColor and toast from these.
 */
package com.my.peiyine.cloud.file;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.support.AuthUiBridge;
import com.my.peiyine.support.CompatHelper;
import com.my.peiyine.support.ToastCapable;
import com.my.peiyine.support.ToastHelper;
import com.my.utils.strings.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OneClickLogin extends BaseAuthPage implements AuthUiBridge, ToastCapable {

    private String loginButtonText;  // 登录按钮文字
    /**
     * When this is null, configureAuthUi registers no switch view.
     */
    private CustomInterface customInterface;

    public OneClickLogin(Activity activity, PhoneNumberAuthHelper authHelper, String loginButtonText, CustomInterface customInterface) {
        super(activity, authHelper);
        this.loginButtonText = loginButtonText;
        this.customInterface = customInterface;
    }

    @Override
    public Context getContext() {
        // Returns the application instance rather than the activity given to the constructor, so
        // anything resolved through getContext is application-scoped.
        return MyApplication.getInstance();
    }

    @Override
    public void configureAuthUi() {
        typeFour.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                JSONObject jsonObject;
                try {
                    // Empty or malformed JSON falls back to an empty object. For example, a null
                    // jsonObj gives an empty object, optBoolean returns false, and the terms toast
                    // is shown.
                    jsonObject = TextUtils.isEmpty(jsonObj) ? new JSONObject() : new JSONObject(jsonObj);
                } catch (JSONException e) {
                    jsonObject = new JSONObject();
                }
                // Codes other than these two are ignored.
                switch (code) {
                    case "700000":
                        typeFour.quitLoginPage();
                        break;

                    case "700002":
                        boolean isChecked = jsonObject.optBoolean("isChecked");
                        if (!isChecked) {
                            toast("同意服务条款才可以登录");
                        }
                        break;
                }
            }
        });
        // Both register lists are cleared first, so the only custom view this method leaves
        // registered is the optional switch view added below.
        typeFour.removeAuthRegisterXmlConfig();
        typeFour.removeAuthRegisterViewConfig();

        // 切换到其它登录方式按钮
        if (customInterface != null) {
            typeFour.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder()
                    .setView(createView(350))
                    .setRootViewId(0)
                    .setCustomInterface(customInterface)
                    .build());
        }

        // 处理横竖屏 Android8.0 需要处理这里
        int o;
        // The same value goes to setOrientation and to setScreenOrientation in the config below,
        // so the page and the auth UI always agree. API level 26 alone gets
        // SCREEN_ORIENTATION_BEHIND.
        o = Build.VERSION.SDK_INT == 26 ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        setOrientation(o);

        // The default label is written back into the field, so later calls keep it instead of
        // checking for an empty value again.
        if (StringUtil.isEmpty(loginButtonText)) {
            loginButtonText = "一键登录";
        }

        // Built last so it gets the final button text and orientation. Its colors come from
        // getColor, which goes through CompatHelper with this page.
        typeFour.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("《隐私协议》", "http://www.app-site.example/newapp/default/#/pages/privacy/py/privacy?app=示例应用&c=示例公司&type=py&abb=示例&appid=demoapp") // 设置自定义隐私条款名称 + URL
                .setAppPrivacyTwo("《用户服务条款》", "http://www.app-site.example/newapp/default/#/?app=示例应用&c=示例公司&type=py&abb=示例") // 设置自定义隐私条款名称 + URL
                .setAppPrivacyColor(Color.GRAY, getColor(R.color.theme_color)) // 设置隐私条款的颜色
                .setLogBtnText(loginButtonText) // 设置登录按钮文本
                .setSwitchAccHidden(true) // true 隐藏 false显示 切换账号
                .setLogBtnToastHidden(true) // 设置同意协议后点击登录按钮后是否自动弹toast
                .setNavColor(getColor(R.color.theme_color)) // 设置导航栏颜色
                .setStatusBarColor(getColor(R.color.theme_color)) // 设置状态栏颜色
                .setWebViewStatusBarColor(getColor(R.color.theme_color)) // 设置网页授权页-状态栏颜色
                .setLightColor(false) // 设置页面的状态栏是否显示为暗色风格
                .setWebNavTextSizeDp(20)
                .setAuthPageActIn("in_activity", "out_activity") // 设置授权页唤起动画
                .setAuthPageActOut("in_activity", "out_activity") // 设置授权页销毁动画
                .setProtocolShakePath("protocol_shake")
                .setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》")
                .setPageBackgroundPath("page_background_color")
                .setLogoImgPath("mytel_app_launcher")
                .setLogBtnBackgroundPath("login_btn_bg2")
                .setScreenOrientation(o)
                .create());
    }

    @Override
    public Resources getResources() {
        return CompatHelper.resourcesOf(this);
    }

    @Override
    public String getString(int id) {
        return CompatHelper.stringOf(this, id);
    }

    @Override
    public void toast(CharSequence text) {
        ToastHelper.showToast(this, text);
    }

    @Override
    public void toast(Object text, long duration) {
        ToastHelper.showToast(this, text, duration);
    }

    @Override
    public Object getService(Class serviceClass) {
        return CompatHelper.serviceOf(this, serviceClass);
    }

    @Override
    public int getColor(int colorId) {
        return CompatHelper.colorOf(this, colorId);
    }
}
