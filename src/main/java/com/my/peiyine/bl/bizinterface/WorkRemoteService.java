/*
 * Sends four requests about works and their comments to the server, each on a new background
 * thread: queryWorks (command 6001), addReply (6005), queryComments (6003) and deleteWork (6004).
 * Each method puts its arguments into a string map, turns it into JSON with JsonUtils.toJson, and
 * posts it through ApiClient.post using the context held in BaseApi. Every response is checked the
 * same way. Code "200" passes the raw JSON to the caller's onSuccess, and other codes become
 * onFailed messages. Transport, request or parse errors become the network_error string.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import SharedPrefs.Keeper.MessageUtils.Codec;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WorkRemoteService extends BaseApi {

	/**
	 * Stores the context in the BaseApi field that every request later reads, both for
	 * ApiClient.post and for looking up the error string.
	 */
	public WorkRemoteService(Context context) {
		super.context = context;
	}

	/**
	 * 查询作品
	 */
	public void queryWorks(final String workid, final String row, final String userid,
			final StatusCallback callback) {
		// Each call starts a new thread and returns at once, so results arrive only through the
		// callback. Nothing cancels the thread or limits how many calls run at the same time.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, String> param = new HashMap<String, String>();
					param.put("workid", workid);
					param.put("row", row);
					param.put("authorid", userid);
					// Asks for results in ascending order; none of the other methods sends an
					// order field.
					param.put("order", "ASC");
					ApiClient.post(context, "6001", JsonUtils.toJson(param),
							new StatusCallback() {

								@Override
								public void onFailed(String msg) {
									callback.onFailed(context.getString(R.string.network_error));
								}

								@Override
								public void onSuccess(String json) {
									try {
										JSONObject obj = new JSONObject(json);
										String res = obj.getString("code");
										// A body such as {"code":"200",...} is handed to onSuccess
										// unparsed, so the caller must parse the payload again
										// from the same string.
										if (res.equals("200")) {
											callback.onSuccess(json);
										} else if (res.equals("100027")) {
											// Code 100027 becomes a fixed message asking the user
											// to check permissions or upgrade.
											callback.onFailed("请检查权限或升级版本");
										} else {
											// Any other code forwards the server's message text.
											// If the message key is absent, getString throws, and
											// the catch below reports network_error instead.
											callback.onFailed(obj.getString("message"));
										}
									} catch (JSONException e) {
										callback.onFailed(context.getString(R.string.network_error));
										e.printStackTrace();
									}
								}

								@Override
								public void onFailed(String errorNo, String message) {
									// Hands this two-argument failure to ReportUtils, passing the
									// inner callback as the listener rather than the caller's
									// callback, so the caller gets no notice of it here.
									ReportUtils.notifyFailed(this, errorNo, message);
								}

							});
				} catch (Exception e) {
					// Exceptions thrown while building or posting the request are reported on this
					// worker thread as network_error.
					callback.onFailed(context.getString(R.string.network_error));
				}
			}
		}).start();

	}

	/**
	 * 添加回复
	 */
	public void addReply(final String belongid, final String authorid, final String userid,
			final String username, final String usericon, final String content, final String row,
			final String replyid, final String replyname, final StatusCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, String> param = new HashMap<String, String>();
					// The belongid argument goes out under the workid key, and the row argument
					// goes out under the belongid key further down.
					param.put("workid", belongid);
					param.put("authorid", authorid);
					// The action key carries the userid argument, while the userid key takes its
					// value from the UserSession singleton instead of from the arguments.
					param.put("action", userid);
					param.put("userid", UserSession.getInstance().userId);
					param.put("usericon", usericon);
					param.put("username", username);
					// Only the reply content goes through Codec.encode; the other text fields,
					// such as username and usericon, are sent as given.
					param.put("info", Codec.encode(content));
					param.put("belongid", row);
					param.put("replayid", replyid);
					param.put("replayname", replyname);
					// Handles the response for command 6005 exactly as queryWorks does.
					ApiClient.post(context, "6005", JsonUtils.toJson(param),
							new StatusCallback() {

								@Override
								public void onFailed(String msg) {
									callback.onFailed(context.getString(R.string.network_error));
								}

								@Override
								public void onSuccess(String json) {
									try {
										JSONObject obj = new JSONObject(json);
										String res = obj.getString("code");
										if (res.equals("200")) {
											callback.onSuccess(json);
										} else if (res.equals("100027")) {
											callback.onFailed("请检查权限或升级版本");
										} else {
											callback.onFailed(obj.getString("message"));
										}
									} catch (JSONException e) {
										callback.onFailed(context.getString(R.string.network_error));
										e.printStackTrace();
									}
								}

								@Override
								public void onFailed(String errorNo, String message) {
									ReportUtils.notifyFailed(this, errorNo, message);
								}

							});
				} catch (Exception e) {
					callback.onFailed(context.getString(R.string.network_error));
				}
			}
		}).start();

	}

	/**
	 * 查询评论
	 */
	public void queryComments(final String workid, final String belongid, final String userid, final String row,
			final StatusCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, String> param = new HashMap<String, String>();
					param.put("workid", workid);
					param.put("row", row);
					param.put("belongid", belongid);
					// Follows the same flow as queryWorks, but with command 6003 and an extra
					// belongid key. The userid argument is sent as authorid.
					param.put("authorid", userid);
					ApiClient.post(context, "6003", JsonUtils.toJson(param),
							new StatusCallback() {

								@Override
								public void onFailed(String msg) {
									callback.onFailed(context.getString(R.string.network_error));
								}

								@Override
								public void onSuccess(String json) {
									try {
										JSONObject obj = new JSONObject(json);
										String res = obj.getString("code");
										if (res.equals("200")) {
											callback.onSuccess(json);
										} else if (res.equals("100027")) {
											callback.onFailed("请检查权限或升级版本");
										} else {
											callback.onFailed(obj.getString("message"));
										}
									} catch (JSONException e) {
										callback.onFailed(context.getString(R.string.network_error));
										e.printStackTrace();
									}
								}

								@Override
								public void onFailed(String errorNo, String message) {
									ReportUtils.notifyFailed(this, errorNo, message);
								}
							});
				} catch (Exception e) {
					callback.onFailed(context.getString(R.string.network_error));
				}
			}
		}).start();
	}

	/**
	 * 删除作品
	 */
	public void deleteWork(final String id, final String userid, final StatusCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, String> param = new HashMap<String, String>();
					param.put("id", id);
					param.put("authorid", userid);
					// Deletion sends only the id and authorid. On success the raw JSON goes to the
					// caller, as in the other methods.
					ApiClient.post(context, "6004", JsonUtils.toJson(param),
							new StatusCallback() {

								@Override
								public void onFailed(String msg) {
									callback.onFailed(context.getString(R.string.network_error));
								}

								@Override
								public void onSuccess(String json) {
									try {
										JSONObject obj = new JSONObject(json);
										String res = obj.getString("code");
										if (res.equals("200")) {
											callback.onSuccess(json);
										} else if (res.equals("100027")) {
											callback.onFailed("请检查权限或升级版本");
										} else {
											callback.onFailed(obj.getString("message"));
										}
									} catch (JSONException e) {
										callback.onFailed(context.getString(R.string.network_error));
										e.printStackTrace();
									}
								}

								@Override
								public void onFailed(String errorNo, String message) {
									ReportUtils.notifyFailed(this, errorNo, message);
								}

							});
				} catch (Exception e) {
					// A local exception and a transport failure both produce the same
					// network_error string, so callers cannot tell them apart.
					callback.onFailed(context.getString(R.string.network_error));
				}
			}
		}).start();
	}
	
}
