/*
 * Places payment orders on the backend and hands the returned signed payment parameters to a
 * caller-supplied PayCallback so it can open the WeChat Pay step. Each public method builds a
 * request map, posts it as JSON through ApiClient to its own endpoint code, and waits for the
 * result in an anonymous StatusCallback. On status "0" that callback reads the order number,
 * reports it through AdReporter, then calls startWxPay. Any other status becomes onFailed. The
 * four order methods differ only in their endpoint code, their request fields and whether the
 * order number is passed on as extData.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.peiyine.pay.AdReporter;

import java.util.HashMap;

import org.json.JSONObject;

public class WxPayHelper extends BaseApi {

	public WxPayHelper(Context context) {
		// The context field comes from BaseApi and serves two jobs: it is passed to
		// ApiClient.post, and it is used to read the network_error string. It must be set here
		// before any order method runs.
		this.context = context;
	}

    /**
     * 作品导出的现金订单：按金额下单（1152）并拉起支付，订单号在 startWxPay 的 extData 位置
     *
     * @param payCallback
     * @param amount
     */
    public void prepareOrder(final PayCallback payCallback, final double amount) {
        // Sends the amount as both fee and originPrice, with an empty type. For example, an amount
        // of 6.0 sends both fields formatted from the string "6.0".
        placeOrderByType(payCallback, amount, amount, "", "作品导出");
    }



    /**
     * 按类型下单并拉起支付
     * @param payCallback
     * @param fee
     * @param originPrice
     * @param type
     * @param productName
     */
	public void placeOrderByType(
			final PayCallback payCallback,
			final double fee,
			final double originPrice,
			final String type,
			final String productName) {
		try {
			// The map keys become the JSON request fields. neednotifyadd is always sent as "1".
			HashMap<String, Object> p = new HashMap<String, Object>();
			p.put("type", type);
			// The double is turned into a string with fee + "" before formatting, so 12.0 reaches
			// formatNumber as "12.0".
			p.put("fee", CommonUtils.formatNumber("#.##", fee + ""));
			p.put("originPrice", CommonUtils.formatNumber("#.##", originPrice + ""));
			p.put("neednotifyadd", "1");
            p.put("productName",productName);
			// The endpoint code selects the backend operation. The reply arrives later in the
			// StatusCallback, so this method returns before payCallback is called.
			ApiClient.post(context, "1152", JsonUtils.toJson(p),
					new StatusCallback() {
						@Override
						public void onSuccess(String rbMsg) {
							try {
								JSONObject json = new JSONObject(rbMsg);

								// getString throws if status is missing. That exception falls into
								// the catch below instead of reaching payCallback.
								String response = json.getString("status");
								if(response.equals("0")) {
                                    // The order number is read before startWxPay so that it can
                                    // also be reported. A missing out_trade_no ends the success
                                    // path right here.
                                    String orderno = json.getString("out_trade_no");
                                    // The reported amount is the requested fee, not a value read
                                    // back from the response.
                                    AdReporter.getInstance().reportEvent(MyApplication.getInstance(),fee+"", orderno,productName);

									// Arguments are positional strings in the order
									// PayCallback.startWxPay declares. Swapping two keys still
									// compiles but hands the wrong values to the payment call.
									// extData carries the order number (WxPayManager.payCash keeps it).
									payCallback.startWxPay(
											json.getString("partnerid"),
											json.getString("prepayid"),
											json.getString("noncestr"),
											json.getString("timestamp"),
											json.getString("packagevalue"),
											orderno,
											json.getString("sign"));
								}else if(response.equals("100027")){
                                    // This one status code gets a fixed message in place of the
                                    // server's descinfo.
                                    payCallback.onFailed("请检查权限或升级版本");
                                }
								else {
									// Any status other than "0" or "100027" forwards the server's
									// descinfo text. If descinfo is absent, the getString call
									// throws into the catch.
									payCallback.onFailed(json
											.getString("descinfo"));
								}
							} catch (Exception e) {
								// A parse error or a missing key is only printed. The caller then
								// receives neither startWxPay nor onFailed from this request.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailed(String failMsg) {
							// Failures reported by ApiClient with a plain message reach the caller
							// unchanged.
							payCallback.onFailed(failMsg);
						}

                        @Override
                        public void onFailed(String event, String msg) {
                            // The two-argument failure goes to ReportUtils along with this
                            // listener, not to payCallback. The caller is not told about it.
                            ReportUtils.notifyFailed(this,event,msg);
                        }
                    });
		} catch (Exception e) {
      // The outer catch only covers exceptions thrown while building the map or during the
      // synchronous part of ApiClient.post. It answers every such case with the generic
      // network_error string.
      payCallback.onFailed(context
        .getString(R.string.network_error));
		}
	}
    /**
     * Same flow as placeOrderByType, but it sends no type, adds a quantity and posts to endpoint
     * "1097".
     */
    public void placeOrderWithQuantity(final PayCallback payCallback,
                                       final double fee,
                                       final double originPrice,
                                       final String productName,
                                       final String quantity) {
        try {
            HashMap<String, Object> p = new HashMap<String, Object>();
            p.put("fee", CommonUtils.formatNumber("#.##", fee + ""));
            p.put("originPrice", CommonUtils.formatNumber("#.##", originPrice + ""));
            p.put("neednotifyadd", "1");
            p.put("productName",productName);
            // The quantity is sent exactly as the caller passed it, as a string, with no
            // formatting.
            p.put("quantity",quantity);
            ApiClient.post(context, "1097", JsonUtils.toJson(p),
                    new StatusCallback() {
                        @Override
                        public void onSuccess(String rbMsg) {
                            try {
                                JSONObject json = new JSONObject(rbMsg);

                                String response = json.getString("status");
                                if(response.equals("0")) {
                                    String orderno = json.getString("out_trade_no");
                                    AdReporter.getInstance().reportEvent(MyApplication.getInstance(),fee+"", orderno,productName);

                                    // extData is sent empty here, so the order number reaches only
                                    // AdReporter and not the caller.
                                    payCallback.startWxPay(
                                            json.getString("partnerid"),
                                            json.getString("prepayid"),
                                            json.getString("noncestr"),
                                            json.getString("timestamp"),
                                            json.getString("packagevalue"),
                                            "",
                                            json.getString("sign"));
                                }else if(response.equals("100027")){
                                    payCallback.onFailed("请检查权限或升级版本");
                                }
                                else {
                                    payCallback.onFailed(json
                                            .getString("descinfo"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String failMsg) {
                            payCallback.onFailed(failMsg);
                        }

                        @Override
                        public void onFailed(String event, String msg) {
                            ReportUtils.notifyFailed(this,event,msg);
                        }
                    });
        } catch (Exception e) {
            payCallback.onFailed(context
                    .getString(R.string.network_error));
        }
    }




    /**
     * 真人配音拉起方法
     * @param payCallback
     * @param info
     */
	public void placeRealOrder(final PayCallback payCallback,
			final RealInfo info) {
		// Copies the RealInfo fields one by one into the request. A field added to RealInfo is not
		// sent unless it is also put here.
		try {
			HashMap<String, Object> p = new HashMap<String, Object>();
            // fee is put in as given, while only paid goes through formatNumber.
            p.put("fee", info.fee);
            p.put("paid", CommonUtils.formatNumber("#.##",info.paid));
            p.put("giftcard",info.giftcard );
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
			// This status is a request field taken from info. It is separate from the status read
			// from the response.
			p.put("status", info.status);
			p.put("telephone", info.telephone);
            // Posts to endpoint "1087". Success and failure follow the same branches as the other
            // order methods.
            ApiClient.post(context, "1087", JsonUtils.toJson(p),
					new StatusCallback() {
						@Override
						public void onSuccess(String rbMsg) {
							try {
								JSONObject json = new JSONObject(rbMsg);

								String response = json.getString("status");
								if(response.equals("0")) {

                                    String orderno = json.getString("out_trade_no");
                                    // This method reports info.paid rather than fee, under a fixed
                                    // product name instead of one from info.
                                    AdReporter.getInstance().reportEvent(MyApplication.getInstance(),info.paid+"", orderno,"真人配音");

									payCallback.startWxPay(
											json.getString("partnerid"),
											json.getString("prepayid"),
											json.getString("noncestr"),
											json.getString("timestamp"),
											json.getString("packagevalue"),
											"",
											json.getString("sign"));
								}else if(response.equals("100027")){
                                    payCallback.onFailed("请检查权限或升级版本");
                                }
								else {
									payCallback.onFailed(json
											.getString("descinfo"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailed(String failMsg) {
							payCallback.onFailed(failMsg);
						}

                        @Override
                        public void onFailed(String event, String msg) {
                            ReportUtils.notifyFailed(this,event,msg);
                        }
                    });
		} catch (Exception e) {
      payCallback.onFailed(context
        .getString(R.string.network_error));
		}
	}

    /**
     * Sends the same fields as placeOrderByType but posts to endpoint "1122". It passes an empty
     * extData instead of the order number.
     */
    public void placeTypedOrder(final PayCallback payCallback,
                                final double fee,
                                final double originPrice, final String type,
                                final String productName) {
        try {
            HashMap<String, Object> p = new HashMap<String, Object>();
            p.put("type", type);
            p.put("fee", CommonUtils.formatNumber("#.##", fee + ""));
            p.put("originPrice", CommonUtils.formatNumber("#.##", originPrice + ""));
            p.put("neednotifyadd", "1");
            p.put("productName",productName);
            ApiClient.post(context, "1122", JsonUtils.toJson(p),
                    new StatusCallback() {
                        @Override
                        public void onSuccess(String rbMsg) {
                            try {
                                JSONObject json = new JSONObject(rbMsg);

                                String response = json.getString("status");
                                if(response.equals("0")) {

                                    // Here the order number is used only for the AdReporter event.
                                    String orderno = json.getString("out_trade_no");

                                    AdReporter.getInstance().reportEvent(MyApplication.getInstance(),fee+"", orderno,productName);
                                    payCallback.startWxPay(
                                            json.getString("partnerid"),
                                            json.getString("prepayid"),
                                            json.getString("noncestr"),
                                            json.getString("timestamp"),
                                            json.getString("packagevalue"),
                                            "",
                                            json.getString("sign"));
                                }else if(response.equals("100027")){
                                    payCallback.onFailed("请检查权限或升级版本");
                                }
                                else {
                                    payCallback.onFailed(json
                                            .getString("descinfo"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String failMsg) {
                            payCallback.onFailed(failMsg);
                        }

                        @Override
                        public void onFailed(String event, String msg) {
                            ReportUtils.notifyFailed(this,event,msg);
                        }
                    });
        } catch (Exception e) {
            payCallback.onFailed(context
                    .getString(R.string.network_error));
        }
    }

	/**
	 * Receives the outcome of one order request. On success, startWxPay gets the signed payment
	 * fields returned by the server. On a handled failure, onFailed gets a message. A request
	 * whose reply cannot be parsed calls neither method.
	 */
	public interface PayCallback {
		void onFailed(String failMsg);

		/**
		 * The arguments are taken positionally from the response keys partnerid, prepayid,
		 * noncestr, timestamp, packagevalue and sign. extData holds the order number only when the
		 * call comes from placeOrderByType, and the other order methods pass an empty string.
		 */
		void startWxPay(String partnerId, String prepayId, String nonceStr,
				String timeStamp, String packageValue, String extData,
				String sign);

	}



}
