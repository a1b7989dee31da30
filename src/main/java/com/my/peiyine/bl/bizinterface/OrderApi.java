/*
 * The four create methods differ only in their request code and the fields they put in the map.
 * All of them share send, which posts the JSON, reads the status and, on "0", hands back the
 * "orderInfo" string. Each price is first turned into text and then passed through
 * CommonUtils.formatNumber with "#.##". Every order sets neednotifyadd to "1". Callbacks from the
 * server path arrive on the main thread, because ApiClient delivers there.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Alipay orders, the counterpart of WxPayHelper: each method posts its order under its own
 * request code and, on status "0", passes the signed orderInfo string (for PayTask.payV2) to
 * OrderCallback.onSuccess. Every failure goes to OrderCallback.onFailed.
 */
public class OrderApi extends BaseApi {

    public OrderApi(Context context) {
        this.context = context;
    }

    /** Order of a product by VIP type ("1085"). */
    public void createOrder(OrderCallback callback, double price, double originalPrice, String vipType, String subject) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        // vipType is sent as "type" and subject as "productName".
        p.put("type", vipType);
        // price + "" gives Java's text for a double, so 30.0 becomes "30.0" and 12.5 becomes
        // "12.5" before formatting.
        p.put("fee", CommonUtils.formatNumber("#.##", price + ""));
        p.put("originPrice", CommonUtils.formatNumber("#.##", originalPrice + ""));
        p.put("neednotifyadd", "1");
        p.put("productName", subject);
        send("1085", p, callback);
    }

    /** Real-dubbing order ("1086"), the same fields as the WeChat one (1087). */
    public void createRealOrder(OrderCallback callback, RealInfo info) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        // Only paid is formatted; fee and the other RealInfo fields are sent as they are.
        p.put("fee", info.fee);
        p.put("paid", CommonUtils.formatNumber("#.##", info.paid));
        p.put("giftcard", info.giftcard);
        p.put("neednotifyadd", "1");
        p.put("originTradeNo", info.originTradeNo);
        p.put("anchorid", info.anchorid);
        p.put("anchorname", info.anchorname);
        p.put("samplename", info.samplename);
        p.put("sampleurl", info.sampleurl);
        p.put("text", info.text);
        p.put("textlength", info.textlength);
        p.put("bgmurl", info.bgmurl);
        p.put("bgmname", info.bgmname);
        p.put("videourl", info.videourl);
        p.put("isaudition", info.isaudition);
        p.put("note", info.note);
        p.put("status", info.status);
        p.put("telephone", info.telephone);
        send("1086", p, callback);
    }

    /** Membership order with the buyer's contacts ("1089"). */
    public void createVipOrder(OrderCallback callback, double price, double originalPrice, String vipid, String name,
                               String phone, String wechat, String nick, String remark) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("fee", CommonUtils.formatNumber("#.##", price + ""));
        p.put("originPrice", CommonUtils.formatNumber("#.##", originalPrice + ""));
        p.put("neednotifyadd", "1");
        // vipid is sent as "productName", the key createOrder uses for the subject.
        p.put("productName", vipid);
        p.put("name", name);
        p.put("phone", phone);
        p.put("wechat", wechat);
        p.put("nick", nick);
        p.put("remark", remark);
        send("1089", p, callback);
    }

    /** Auto-renew (subscription) order ("1090"): first price, then the renewal price. */
    public void createSubscribeOrder(OrderCallback callback, double oldPrice, double newPrice, String phone, String name) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        // oldPrice is the first payment ("fee"); newPrice is the renewal price ("subscribePrice").
        p.put("fee", CommonUtils.formatNumber("#.##", oldPrice + ""));
        p.put("subscribePrice", CommonUtils.formatNumber("#.##", newPrice + ""));
        p.put("neednotifyadd", "1");
        p.put("phone", phone);
        p.put("name", name);
        send("1090", p, callback);
    }

    private void send(String code, HashMap<String, Object> params, final OrderCallback callback) {
        try {
            ApiClient.post(context, code, JsonUtils.toJson(params), new StatusCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // A reply without "status" throws and is reported as the network error
                        // text.
                        String status = json.getString("status");
                        if (status.equals("0")) {
                            // A status "0" reply without "orderInfo" throws here and ends in the
                            // network error text, so onSuccess always gets a non-null string.
                            callback.onSuccess(json.getString("orderInfo"));
                        } else if (status.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                        } else {
                            callback.onFailed(json.getString("descinfo"));
                        }
                    } catch (Exception e) {
                        callback.onFailed(context.getString(R.string.network_error));
                    }
                }

                @Override
                public void onFailed(String failMsg) {
                    // Transport failures keep ApiClient's text, which is the network error string.
                    callback.onFailed(failMsg);
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while the request is built or sent, for example by
            // JsonUtils.toJson.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * Each send ends in exactly one of these two methods.
     */
    public interface OrderCallback {
        void onFailed(String errorMsg);

        void onSuccess(String orderInfo);
    }
}
