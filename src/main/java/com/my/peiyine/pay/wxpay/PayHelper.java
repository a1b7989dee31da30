/*
 * Starts Alipay payments for several kinds of order and sends each result back to the caller and
 * to other parts of the app. Each pay method stores the context, pay scene and vip type on the
 * single shared instance and shows a progress dialog. It then asks OrderApi to create the order.
 * On success, a background thread passes the returned order string to the Alipay PayTask and posts
 * the result map to resultHandler. The handler chooses its toasts, callback calls, RxBus refresh
 * events and tracking events from the fields stored by the most recent pay call.
 */
package com.my.peiyine.pay.wxpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.OrderApi;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.support.ToastCapable;
import com.my.peiyine.support.ToastHelper;
import com.my.peiyine.common.config.EventTracker;
import com.my.peiyine.cloud.file.SettingsStore;

import java.util.Map;

public class PayHelper implements ToastCapable {
    /**
     * There is one instance per process, so context, payScene, vipType and callback are shared by
     * every caller. A payment started before an earlier result arrives changes how that earlier
     * result is handled.
     */
    private static PayHelper instance;

    String vipType;                 //会员类型
    PayResultListener callback;
    private Context context;


    /**
     * Chooses the success branch in resultHandler: 0, 3, 4 and 5 each have their own handling, and
     * any other value takes the delayed vip refresh. Each pay method overwrites it.
     */
    private int payScene = 0;

    private PayHelper(Context context){
        this.context = context;
    }

    /**
     * The context argument is not used. The instance is always built with
     * MyApplication.getInstance(), and each pay method then replaces that context with its own.
     */
    public static synchronized PayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PayHelper(MyApplication.getInstance());
        }
        return instance;
    }

    public void setCallback(PayResultListener callback){
        this.callback = callback;
    }

    /**
     * The context must be an Activity, because the pay thread casts it before building PayTask.
     * The order is paid only after createOrder reports success, and on failure the error text is
     * shown as a toast.
     */
    public void payOrder(String subject, double price, double originalPrice, int paySubject, Context context) {
        this.context = context;
        this.payScene = paySubject;
        // Clears any vip type left by an earlier membership payment, so this order is created with
        // an empty type and a later success is not reported as a vip purchase.
        vipType = "";
        ProgressDialog progressDialog = ProgressDialog.show(context, null, "获取订单中...");

        new OrderApi(context).createOrder(new OrderApi.OrderCallback() {
            @Override
            public void onFailed(String errorMsg) {
                progressDialog.dismiss();
                toast(errorMsg);
            }

            @Override
            public void onSuccess(final String orderInfo) {
                progressDialog.dismiss();

                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // Reads the shared field, not the method argument, so a pay call made in
                        // the meantime decides which Activity hosts the payment.
                        PayTask alipay = new PayTask((Activity) PayHelper.this.context);
                        // payV2 blocks until the user finishes or leaves payment, which is why it
                        // runs on its own thread. Its map is handed to the handler with what = 1,
                        // the only case the handler acts on.
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        resultHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();

            }
        }, price, originalPrice, vipType, subject);
    }

    /**
     * Follows the same flow as payOrder, using createRealOrder with the given RealInfo. It leaves
     * vipType as the last call set it.
     */
    public void payRealInfo(RealInfo info, int paySubject, Context context) {
        this.context = context;
        this.payScene = paySubject;
        ProgressDialog progressDialog = ProgressDialog.show(context, null, "获取订单中...");

        new OrderApi(context).createRealOrder(new OrderApi.OrderCallback() {
            @Override
            public void onFailed(String errorMsg) {
                progressDialog.dismiss();
                toast(errorMsg);
            }

            @Override
            public void onSuccess(final String orderInfo) {
                progressDialog.dismiss();

                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask((Activity) PayHelper.this.context);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        resultHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();

            }
        }, info);
    }



    /**
     * Records vipid as vipType, so that after a successful payment the delayed branch can send
     * "payVip" when it is "1" and "paySVip" otherwise. The buyer's details are passed straight to
     * createVipOrder.
     */
    public void payMembership(String name, String vipid, double price, double oprice, int payScene, String phone, String wechat, String nick,
                              String remark, Context context) {

        this.context = context;
        this.payScene = payScene;
        this.vipType = vipid;
        ProgressDialog progressDialog = ProgressDialog.show(context, null, "会员订阅中...");

        new OrderApi(this.context).createVipOrder(new OrderApi.OrderCallback() {
            @Override
            public void onFailed(String errorMsg) {
                progressDialog.dismiss();
                toast(errorMsg);
            }

            @Override
            public void onSuccess(final String orderInfo) {
                progressDialog.dismiss();

                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask((Activity) PayHelper.this.context);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        resultHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        }, price, oprice, vipid, name, phone, wechat, nick, remark);

    }

    public void paySubscribe(String name, String phone, double oldprice, double newprice, Context context) {

        this.context = context;
        // Fixed scene 1 has no explicit branch in resultHandler, so success goes through the
        // delayed vip refresh. Fixed type "2" makes that branch send "paySVip".
        this.payScene = 1;
        this.vipType = "2";
        ProgressDialog progressDialog = ProgressDialog.show(context, null, "会员订阅中...");

        new OrderApi(this.context).createSubscribeOrder(new OrderApi.OrderCallback() {
            @Override
            public void onFailed(String errorMsg) {
                progressDialog.dismiss();
                toast(errorMsg);
            }

            @Override
            public void onSuccess(final String orderInfo) {
                progressDialog.dismiss();

                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask((Activity) PayHelper.this.context);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        resultHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        }, oldprice, newprice, phone, name);

    }

    /**
     * Created with the no-argument Handler constructor when the singleton is built, so messages
     * are handled on that thread's looper. The toasts and RxBus posts depend on this being the UI
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // The cast is unchecked; it holds because every sender puts the payV2 result
                    // map in msg.obj.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if(callback!=null){
                            callback.onSuccess("支付成功");
                        }

                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();

                        // Branches are tried in order. For example, a payMembership call with
                        // payScene 2 matches none of 0, 3, 4 or 5, so the vip refresh,
                        // consume-count reset and tracking event run after a 2000 ms delay on a
                        // new Handler.
                        if (payScene == 0) {
                            SettingsStore.getInstance().setConsumeNum(0);
                            RxBus.get().post("refresh", new RefreshEvent<>("pay_vip_success"));
                            // 事件埋点
                            EventPoster.with(context).post("payCoin", null);
                        } else if (payScene == 3) {
                            RxBus.get().post("refresh", new RefreshEvent<>("pay_real_success"));
                        } else if (payScene == 4) {
                            RxBus.get().post("refresh", new RefreshEvent<>("pay_export_success"));

                        } else if (payScene == 5) {
                            EventPoster.with(context).post("", null);
                        } else {
                            // 延时2秒后刷新 vip 状态
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 通知刷新 vip 状态
                                    RxBus.get().post("refresh", new RefreshEvent<>("pay_vip_success"));

                                    // 重置消费次数
                                    SettingsStore.getInstance().setConsumeNum(0);
                                    // 事件埋点，根据vipType区分是普通会员还是超级会员
                                    if ("1".equals(vipType)) {
                                        // 普通会员
                                        EventPoster.with(context).post("payVip", null);
                                    } else {
                                        // 其他为超级会员
                                        EventPoster.with(context).post("paySVip", null);
                                    }
                                }
                            }, 2000);
                        }

                    } else {
                        // Holds the text given to callback.onFailure, so the callback gets the
                        // same wording as the toast.
                        String msgInfo;
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            msgInfo = "支付结果确认中";
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            msgInfo = "支付失败";
                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                            // Only results that are neither "9000" nor "8000" are logged, along
                            // with the raw result text. A "confirming" result is not logged as an
                            // error.
                            EventTracker.logError("支付宝失败", resultInfo);
                        }

                        // The callback is told of failure for both the "8000" and the failed
                        // cases. It gets onSuccess only for "9000".
                        if(callback!=null){
                            callback.onFailure(msgInfo);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };



    public void onPrepare(Context context, double price, int defaultSource) {

    }



    @Override
    public void toast(CharSequence msg) {
        // Both toast overloads pass this instance to ToastHelper, which is how the OrderApi
        // failure callbacks show their error text.
        ToastHelper.showToast(this, msg);
    }

    @Override
    public void toast(Object msg, long duration) {
        ToastHelper.showToast(this, msg, duration);
    }
}
