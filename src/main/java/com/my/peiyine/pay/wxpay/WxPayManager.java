/*
 * Starts WeChat payments for several kinds of order and reports how they end. Each pay method
 * records the calling context and a pay mode, shows a progress dialog, and asks WxPayHelper to
 * place an order. When the helper hands back the prepay fields, they are copied into a PayReq and
 * sent through the WeChat SDK. The outcome arrives later through onPaySuccess or onPayResult,
 * which read the payMode and vipType left by the latest pay call. A second pay call before that
 * result therefore changes what onPaySuccess posts, since all of this state lives in one shared
 * instance.
 */
package com.my.peiyine.pay.wxpay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.WxPayHelper;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.support.ToastCapable;
import com.my.peiyine.support.ToastHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayManager implements ToastCapable {
    /**
     * Used to create wxApi, to register the app before each send, and as the appId of every
     * PayReq.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static WxPayManager instance;
    /**
     * EventPoster calls in onPaySuccess use the context from the most recent pay call; before any
     * pay call it is the application object.
     */
    private Context context;
    private IWXAPI wxApi;
    private PayReq payReq;
    /**
     * Chooses the branch in onPaySuccess: 0, 3, 4 and 5 have their own branches, and any other
     * value, including the 1 set by payCashOrder, takes the delayed branch.
     */
    private int payMode = 0;
    /**
     * "2" selects paySVip on the delayed path. payByMode clears it, so a typed order never
     * carries the membership type of an earlier VIP order.
     */
    String vipType;
    /**
     * Receives both outcomes and may be null; then success still triggers the broadcasts, while a
     * failure goes nowhere.
     */
    PayResultListener resultListener;
    /**
     * Trade number of the latest payCash order; no other method sets it.
     */
    String orderNo;

    private WxPayManager(Context context) {
        this.context = context;
        this.wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
    }

    /**
     * Lazily creates the single shared instance under the class lock. The context argument is not
     * used: the instance is built with the application object, and later pay calls replace the
     * stored context.
     */
    public static synchronized WxPayManager getInstance(Context context) {
        if (instance == null) {
            instance = new WxPayManager(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * Places a typed order and launches WeChat payment. vipType is cleared first, so the helper
     * receives an empty type, and a success on the delayed branch posts payVip.
     */
    public void payByMode(String userId, double cost, double price, int payMode, Context context) {
        this.context = context;
        this.payMode = payMode;
        this.vipType = "";
        // The dialog is closed only inside the callback, so it stays visible until WxPayHelper
        // answers one way or the other.
        ProgressDialog progressDialog = ProgressDialog.show(context, null, "获取订单中...");
        WxPayHelper wxPayHelper = new WxPayHelper(this.context);
        wxPayHelper.placeTypedOrder(new WxPayHelper.PayCallback() {
            @Override
            public void onFailed(String errMsg) {
                progressDialog.dismiss();
                toast(errMsg);
            }

            @Override
            public void startWxPay(String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String tradeNo, String sign) {
                // Prepay fields are passed through as the helper returned them; tradeNo is not
                // used on this path.
                payReq = new PayReq();
                payReq.appId = WX_APP_ID;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                payReq.packageValue = packageValue;
                payReq.sign = sign;
                payReq.extData = "app data";
                // Registers the app id with the SDK before each send, then hands the request to
                // WeChat; the payment result does not come back through this callback.
                wxApi.registerApp(WX_APP_ID);
                // 调用微信支付sdk支付方法
                wxApi.sendReq(payReq);
                progressDialog.dismiss();
            }
        }, cost, price, vipType, userId);
    }

    /**
     * Forwards a failure message to the listener only; payMode and vipType stay as they were and
     * nothing is broadcast.
     */
    public void onPayResult(String errMsg) {
        if (resultListener != null) {
            resultListener.onFailure(errMsg);
        }
    }

    /**
     * Tells the listener first, then posts follow-up events chosen by payMode. Example: after
     * payCashOrder, payMode is 1 and vipType is "2", so no direct branch matches. Two seconds
     * later a pay_vip_success refresh is posted, the consume count is reset to 0 and paySVip is
     * sent.
     */
    public void onPaySuccess() {
        if (resultListener != null) {
            resultListener.onSuccess("success");
        }
        // Mode 0 resets the consume count, refreshes with pay_vip_success and posts payCoin at
        // once, without delay.
        if (0 == payMode) {
            SettingsStore.getInstance().setConsumeNum(0);
            RxBus.get().post("refresh", new RefreshEvent("pay_vip_success"));
            EventPoster.getInstance(context).post("payCoin", null);
        } else if (3 == payMode) {
            RxBus.get().post("refresh", new RefreshEvent("pay_real_success"));
        } else if (4 == payMode) {
            RxBus.get().post("refresh", new RefreshEvent("pay_export_success"));
        } else if (5 == payMode) {
            EventPoster.getInstance(context).post("", null);
        } else {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RxBus.get().post("refresh", new RefreshEvent("pay_vip_success"));
                    SettingsStore.getInstance().setConsumeNum(0);
                    // vipType is read when the delayed task runs, not when it was scheduled, so a
                    // pay call made within the two seconds changes which event is sent.
                    if ("2".equals(vipType)) {
                        EventPoster.getInstance(context).post("paySVip", null);
                    } else {
                        EventPoster.getInstance(context).post("payVip", null);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Places a named order through placeOrderWithQuantity. It fixes payMode at 1 and vipType at
     * "2", so its success ends in paySVip on the delayed branch unless another pay call runs
     * first.
     */
    public void payCashOrder(String userId, String name, double cost, double price, Context context) {
        this.context = context;
        this.payMode = 1;
        this.vipType = "2";
        ProgressDialog progressDialog = ProgressDialog.show(context, null, "获取订单中...");
        WxPayHelper wxPayHelper = new WxPayHelper(this.context);
        wxPayHelper.placeOrderWithQuantity(new WxPayHelper.PayCallback() {
            @Override
            public void onFailed(String message) {
                progressDialog.dismiss();
                toast(message);
            }

            @Override
            public void startWxPay(String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String tradeNo, String sign) {
                payReq = new PayReq();
                payReq.appId = WX_APP_ID;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                payReq.packageValue = packageValue;
                payReq.sign = sign;
                payReq.extData = "app data";
                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp(WX_APP_ID);
                // 调用微信支付sdk支付方法
                wxApi.sendReq(payReq);
                progressDialog.dismiss();
            }
        }, cost, price, name, userId);
    }

    /**
     * Pays for a RealInfo order. Unlike payByMode it leaves vipType untouched, which matters only
     * if payMode falls through to the delayed branch.
     */
    public void payRealInfo(RealInfo realInfo, int payMode, Context context) {
        this.context = context;
        this.payMode = payMode;
        ProgressDialog progressDialog = ProgressDialog.show(this.context, null, "获取订单中...");
        WxPayHelper wxPayHelper = new WxPayHelper(this.context);
        wxPayHelper.placeRealOrder(new WxPayHelper.PayCallback() {
            @Override
            public void onFailed(String message) {
                progressDialog.dismiss();
                toast(message);
            }

            @Override
            public void startWxPay(String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String tradeNo, String sign) {
                payReq = new PayReq();
                payReq.appId = WX_APP_ID;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                payReq.packageValue = packageValue;
                payReq.sign = sign;
                payReq.extData = "app data";
                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp(WX_APP_ID);
                // 调用微信支付sdk支付方法
                wxApi.sendReq(payReq);
                progressDialog.dismiss();
            }
        }, realInfo);
    }


    /**
     * Prepares an order for a plain amount. When the helper answers, the trade number is stored
     * and broadcast in a pay_cash refresh event before WeChat is launched, so subscribers get the
     * order number even if the payment is never completed.
     */
    public void payCash(Context context, double cost, int payMode) {
        this.context = context;
        this.payMode = payMode;
        ProgressDialog progressDialog = ProgressDialog.show(this.context, null, "获取订单中...");
        WxPayHelper wxPayHelper = new WxPayHelper(this.context);
        wxPayHelper.prepareOrder(new WxPayHelper.PayCallback() {
            @Override
            public void onFailed(String message) {
                progressDialog.dismiss();
                toast(message);
            }

            @Override
            public void startWxPay(String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String tradeNo, String sign) {
                payReq = new PayReq();
                // orderNo is set before the broadcast so the field and the event carry the same
                // trade number.
                orderNo = tradeNo;
                RefreshEvent refreshEvent = new RefreshEvent("pay_cash");
                refreshEvent.setOrderNo(orderNo);
                RxBus.get().post("refresh", refreshEvent);
                payReq.appId = WX_APP_ID;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                payReq.packageValue = packageValue;
                payReq.sign = sign;
                payReq.extData = "app data";
                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp(WX_APP_ID);
                // 调用微信支付sdk支付方法
                wxApi.sendReq(payReq);
                progressDialog.dismiss();
            }
        }, cost);
    }

    /**
     * Same flow as payByMode but keeps the given vipType. With a payMode outside 0, 3, 4 and 5, a
     * vipType of "2" leads to paySVip and any other value leads to payVip.
     */
    public void payVipOrder(String userId, String vipType, double cost, double price, int payMode, Context context) {
        this.context = context;
        this.payMode = payMode;
        this.vipType = vipType;
        ProgressDialog progressDialog = ProgressDialog.show(this.context, null, "获取订单中...");
        WxPayHelper wxPayHelper = new WxPayHelper(this.context);
        wxPayHelper.placeOrderByType(new WxPayHelper.PayCallback() {
            @Override
            public void onFailed(String message) {
                progressDialog.dismiss();
                toast(message);
            }

            @Override
            public void startWxPay(String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String tradeNo, String sign) {
                payReq = new PayReq();
                payReq.appId = WX_APP_ID;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                payReq.packageValue = packageValue;
                payReq.sign = sign;
                payReq.extData = "app data";
                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp(WX_APP_ID);
                // 调用微信支付sdk支付方法
                wxApi.sendReq(payReq);
                progressDialog.dismiss();
            }
        }, cost, price, vipType, userId);
    }

    /**
     * Both toast overloads delegate to ToastHelper, passing this manager as the ToastCapable.
     */
    @Override
    public void toast(CharSequence msg) {
        ToastHelper.showToast(this, msg);
    }

    @Override
    public void toast(Object msg, long duration) {
        ToastHelper.showToast(this, msg, duration);
    }

    /**
     * Replaces any earlier listener; passing null stops results from reaching any listener.
     */
    public void setResultListener(PayResultListener resultListener) {
        this.resultListener = resultListener;
    }
}
