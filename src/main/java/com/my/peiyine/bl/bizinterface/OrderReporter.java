/*
 * Reports an order to service "1082" through ApiClient, using fields from a RealInfo. Every call
 * sends type, out_trade_no and status; type "4" also sends the fee, gift card, original trade
 * number, anchor and sample details, text and its length, background music, video URL, note and
 * telephone. Status "0" hands the raw reply to the caller, "100027" becomes a fixed message asking
 * the user to check permissions or upgrade, and other statuses pass descinfo to onFailed.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.utils.strings.StringUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderReporter extends BaseApi {
    public OrderReporter(Context context) {
        this.context = context;
    }

    /**
     * info must not be null; reading its fields first would throw, and the outer catch turns that
     * into network_error.
     */
    public void submit(final String type, RealInfo info, final  StatusCallback callback) {
        try {
            HashMap params = new HashMap<>();
            params.put("type", type);
            params.put("out_trade_no", info.out_trade_no);
            params.put("status", info.status);
            // Only type "4" carries the detailed order fields; any other type sends just the three
            // base keys.
            if (type.equals("4")) {
                params.put("fee", info.fee);
                if (StringUtil.isEmpty(info.paid)) {
                    info.paid = "0";
                }else {
                    params.put("paid", CommonUtils.formatNumber("#.##", info.paid));
                }
                // Fields are copied as they stand, so a null field is passed to JsonUtils
                // unchanged.
                params.put("giftcard", info.giftcard);
                params.put("originTradeNo", info.originTradeNo);
                params.put("anchorid", info.anchorid);
                params.put("anchorname", info.anchorname);
                params.put("samplename", info.samplename);
                params.put("sampleurl", info.sampleurl);
                params.put("text", info.text);
                params.put("textlength", info.textlength);
                params.put("bgmurl", info.bgmurl);
                params.put("bgmname", info.bgmname);
                params.put("videourl", info.videourl);
                params.put("note", info.note);
                params.put("telephone", info.telephone);
            }

            ApiClient.request(context, "1082", JsonUtils.toJson(params), new StatusCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if ( status.equals("0")) {
                            // The caller gets the unparsed reply text and must read any result
                            // fields itself.
                            callback.onSuccess(response);
                            return;
                        }else if (status.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                            return;
                        }
                        callback.onFailed(jsonObject.getString("descinfo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String failed) {
                    callback.onFailed(failed);
                }

                @Override
                public void onFailed(String extra, String failed) {
                    // Two-argument failures go to ReportUtils, not to the caller's callback.
                    ReportUtils.notifyFailed(this, extra, failed);
                }
            });
        }catch (Exception ex){
            callback.onFailed(context.getString(R.string.network_error));
        }
    }
}
