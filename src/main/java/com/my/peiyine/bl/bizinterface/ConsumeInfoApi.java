/*
 * Fetches the account's membership usage figures through ApiClient under request code "1042" with
 * an empty parameter string, and reports the result to a ConsumeInfoCallback. When a response
 * parses, every quota field is copied into the SettingsStore singleton and the raw JSON is handed
 * to keepCoins before the status is checked. Stored values are therefore refreshed whatever status
 * the server returns. Only status "0" delivers the parsed ConsumeInfo; "100027" maps to a fixed
 * prompt and any other status forwards the server's description text.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.ConsumeInfo;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.peiyine.cloud.file.SettingsStore;

import org.json.JSONObject;

public class ConsumeInfoApi extends BaseApi {

    public ConsumeInfoApi(Context context) {
        this.context = context;
    }

    /**
     * 获取会员使用情况
     */
    public void loadConsumeInfo(ConsumeInfoCallback callback) {
        try {
            ApiClient.request(context, "1042", "", new StatusCallback() {

                @Override
                public void onFailed(String status) {
                    if (callback != null) {
                        callback.onFailed(status);
                    }
                }

                @Override
                public void onSuccess(String json) {
                    try {
                        // The whole response text is mapped onto ConsumeInfo, and all the setters
                        // below read from this one object.
                        ConsumeInfo consumeInfo = JsonUtils.fromJson(json, ConsumeInfo.class);
                        SettingsStore.getInstance().setUpSVipMonth(consumeInfo.getUpSVipMonths());
                        SettingsStore.getInstance().setVipDays(consumeInfo.getVipDays());
                        SettingsStore.getInstance().setSVipDays(consumeInfo.getsVipDays());
                        SettingsStore.getInstance().setVipTextNum(consumeInfo.getVipTextNum());
                        SettingsStore.getInstance().setFreeTextNum(consumeInfo.getFreeTextNum());
                        SettingsStore.getInstance().setVipTextSize(consumeInfo.getVipTextSize());
                        SettingsStore.getInstance().setFreeTextSize(consumeInfo.getFreeTextSize());
                        SettingsStore.getInstance().setIsShowText(consumeInfo.getIsShowText());
                        // The two monthly counts are read from public fields, while the other
                        // values go through getters.
                        SettingsStore.getInstance().setVipTextNumMonth(consumeInfo.viptextnumMonth);
                        SettingsStore.getInstance().setSVipTextNumMonth(consumeInfo.sviptextnumMonth);
                        // keepCoins receives the same response text, parsed again into an org.json
                        // JSONObject.
                        keepCoins(new JSONObject(json));
                        // The literal comes first, so a null status does not throw and instead
                        // falls through to onFailed with the description text.
                        if ("0".equals(consumeInfo.getStatus())) {
                            if(callback != null){
                                callback.onConsumeInfo(consumeInfo);
                            }
                        }else if(callback != null){
                            if("100027".equals(consumeInfo.getStatus())){
                                callback.onFailed("请检查权限或升级版本");
                            }else{
                                callback.onFailed(consumeInfo.getDescInfo());
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String type, String msg) {
                    // The two-argument failure goes to ReportUtils together with this anonymous
                    // callback; the caller's ConsumeInfoCallback is not called on this path.
                    ReportUtils.notifyFailed(this, type, msg);
                }
            });
        } catch (Exception e) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * onConsumeInfo fires only for status "0". onFailed receives a transport status, the fixed
     * prompt, or the server's description.
     */
    public interface ConsumeInfoCallback {

        void onFailed(String msg);

        void onConsumeInfo(ConsumeInfo consumeInfo);
    }
}
