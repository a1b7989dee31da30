/*
 * Lazily created shared instance that forwards growth events to RetainManager2, passing null as
 * the last argument of each call. The events are launch, register, pay, button action and custom
 * category/action/label events. Pay and register reports first go to a com.bytedance.ads.convert
 * call, and pay passes an integer amount parsed from a string.
 */
package com.my.peiyine.pay;

import android.content.Context;

import com.mingyang.common.report.RetainManager2;

public class AdReporter {

    private static AdReporter instance;

    public static AdReporter getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (instance == null) {
            synchronized (AdReporter.class) {
                if (instance == null) {
                    instance = new AdReporter();
                }
            }
        }
        return instance;
    }


    public void reportEvent(Context context , String category, String action, String label ){
        RetainManager2.getInstance().reportEvent(context, category, action, label,null);
    }


    /**
     * 上报增长数据
     */
    public void reportLaunch(Context context) {
        RetainManager2.getInstance().reportLaunch(context,null);
    }


    /**
     * 上报增长数据：付费
     *
     * @param second  解析失败时按 1 上报
     */
    public void reportPay(Context context, String second) {

        int s;
        try {
            // Truncates toward zero, so "19.9" gives 19; null or non-numeric text throws and is
            // reported as 1.
            s = (int) (Double.parseDouble(second));

        } catch (Exception e) {
            e.printStackTrace();
            s = 1;
        }

        // The parsed amount is the last argument, after fixed "active_pay" strings and "¥".
        com.bytedance.ads.convert.u68deu4f79u63b0u6a85u5b1au630bu6238u6f80u666fu946fu743f.u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823.鼾觛项塘灅荩钭蘸烞愯堣("active_pay","active_pay",
                "active_pay",1,
                "","¥",true,s);

        RetainManager2.getInstance().reportPay(context,null);

    }

    /**
     * 上报增长数据
     */
    public void reportRegister(Context context) {

        com.bytedance.ads.convert.u68deu4f79u63b0u6a85u5b1au630bu6238u6f80u666fu946fu743f.u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823.婡锉窦("peiyine",true);

        RetainManager2.getInstance().reportRegister(context,null);
    }

    /**
     * 上报增长数据
     */
    public void reportAction(Context context,String btnName) {

        RetainManager2.getInstance().reportAction(context,null);
    }
}
