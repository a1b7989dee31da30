/*
 * Lets a signed-in user paste a short-video link, resolves it through ResourceUrlReporter,
 * downloads the resolved video into the temp directory as extract.mp4, and checks its byte size
 * and duration against RemoteConfig limits. If both fit, recognizeVoice posts an encrypted
 * voiceRecognize request from a BoundedThreadPool worker. A decrypted, non-blank result goes to
 * the handler as message 1000, which opens ShowIdentifyResultActivity with the JSON in the
 * infoData extra. A loading alert is shown before resolving starts, and dismissLoading is called
 * before each error toast shown here.
 */
package com.my.peiyine.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.bl.bizinterface.model.AnchorIdentifyData;
import com.my.peiyine.bl.bizinterface.model.VideoParseInfo;
import com.my.peiyine.bl.bizinterface.ResourceUrlReporter;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.exportshare.BaseShareExportVoiceDataManage;
import com.my.peiyine.bl.exportshare.ExportShareManager;
import com.my.peiyine.action.HandlerHelper;
import com.my.peiyine.action.Dispatchable;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.cloud.file.CryptoUtil;
import com.my.peiyine.cloud.file.BoundedThreadPool;
import com.my.peiyine.ui.main.ShowIdentifyResultActivity;
import com.my.utils.strings.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Response;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import SharedPrefs.Keeper.MessageUtils.TimeUtil;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class ShortVideoFragment extends BaseFragment implements
	Dispatchable{
	private View rootView;
	private EditText urlEditText;
	private TextView sureTextView;
	/**
	 * Holds the text read by onSureClick; parseVideo reads the EditText again rather than this
	 * field.
	 */
	private String url;

	/**
	 * Login is checked twice: a false UserSession check opens the login screen and returns, then
	 * CommonUtils.checkLogin must also return true before parseVideo runs. An empty field only
	 * shows a toast.
	 */
	private void onSureClick(View view) {
		if(!UserSession.getInstance().isLoggedIn()){
			CommonUtils.goLogin(getActivity());
			return;
		}

		url = this.urlEditText.getText().toString();
		if (StringUtil.isEmpty(url)) {
			ToastUtil.show(getActivity(), "请输入视频链接！");
		} else {
			boolean isLogin = CommonUtils.checkLogin(requireActivity());
			if(isLogin) {
				parseVideo();
			}
		}
	}
	public static Fragment newInstance() {
		return new ShortVideoFragment();
	}
	/**
	 * Must run after rootView is inflated, since both views are looked up in it; the TextWatcher
	 * callbacks are empty, so typing triggers nothing.
	 */
	private void initViews(){
		urlEditText = (EditText)rootView.findViewById(R.id.url_et);
		sureTextView = rootView.findViewById(R.id.m_sure_tv);
		urlEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		sureTextView.setOnClickListener(v -> onSureClick(v));
	}

	private void parseVideo() {
		// When the field is empty or still holds the placeholder text, ImageLoader's default URL
		// is written into it; if that is empty too, the user is told to set an address and no
		// request is made.
		if (StringUtil.isEmpty(urlEditText.getText().toString()) || "输入或粘贴视频链接".equals(urlEditText.getText().toString())) {
			urlEditText.setText(ImageLoader.getDefaultUrl());

			if (TextUtils.isEmpty(urlEditText.getText())) {
				toast("请先设置视频地址");
				return;
			}
		}

		// The alert stays up through resolving, downloading and recognition, and is dismissed when
		// the flow ends in an error toast or reaches the result handler.
		showAlert("解析中...");
		ResourceUrlReporter reporter = new ResourceUrlReporter(requireActivity());
		reporter.reportUrl(urlEditText.getText().toString(), new StatusCallback() {
			@Override
			public void onFailed(String errorInfo) {
				dismissLoading();
				toast(errorInfo);
			}

			@Override
			public void onSuccess(String data) {
				try {
					Gson gson = new Gson();
					// A null parse result ends the flow here; a JSON error, or getData() returning
					// null, lands in the catch, which dismisses loading without a toast.
					VideoParseInfo videoParseInfo = gson.fromJson(data, VideoParseInfo.class);
					if (videoParseInfo != null) {
						String url = videoParseInfo.getData().getUrl();

						// Download the video first, then check its size and length before recognition
						ExportShareManager.getInstance().downloadVideo(url, StoragePaths.tmpDirPath(), "extract.mp4",
								new BaseShareExportVoiceDataManage.ExportCallback() {
									@Override
									public void onError(String info) {
										dismissLoading();
										toast( "下载失败:info = " + info);
									}

									@Override
									public void onSuccess() {
										// Size is checked before duration, so a file over the size
										// limit gets the first message even if its duration is
										// also over getExtractCopyFileTime; only a file within
										// both limits reaches recognizeVoice.
										long fileSize = FileUtil.getFileSize(getActivity(), StoragePaths.tmpDirPath() + "extract.mp4");
										long duration = AudioPlayer.getDuration(StoragePaths.tmpDirPath() + "extract.mp4");
										if(fileSize> RemoteConfig.getInstance().getExtractCopyFileSize()){
											dismissLoading();
											toast("文件过大，无法进行提取，请更换链接");

										}else if(duration > RemoteConfig.getInstance().getExtractCopyFileTime()){
											dismissLoading();
											toast("文件太大了，无法进行提取，请更换链接!");
										}else {
											// The resolved remote URL, not the downloaded local
											// file, is what gets sent for recognition.
											recognizeVoice(videoParseInfo.getData().getUrl());
										}
									}
								});
					}
				} catch (Exception e) {
					dismissLoading();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String code, String errorInfo) {
				// Passes the code, message and this callback to ReportUtils.notifyFailed.
				ReportUtils.notifyFailed(this, code, errorInfo);
			}
		});

	}

	private void recognizeVoice(String path) {
		BoundedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The query carries the current time and fixed c, v and a values. The JSON body
				// holds cmd, base info from CommonUtils and the video URL as param, and is
				// encrypted with the "1046" argument before posting.
				String url = ApiClient.serverUrl() + "/tuiwen/tts/api/c=1046&v=3.0&t=" + TimeUtil.getCurrentTime() + "&a=peiyine";
				Map<String, String> mapParam = new HashMap<>();
				mapParam.put("audioPath", path);
                com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
                param.put("cmd","voiceRecognize");
                param.put("base",CommonUtils.buildBaseInfo());
                param.put("param",path);
                String jsonParam = param.toJSONString();
                String rebuildParam = CryptoUtil.encrypt(jsonParam,"1046");
				DebugLogger.log(url);
				DebugLogger.log(jsonParam);
				RequestBody body = RequestBody.create(MediaType.parse("application/json"),rebuildParam);
				Request.Builder request = new Request.Builder();
				request.url(url);
				request.addHeader("Content-Type", "application/json; charset=utf-8");
				request.post(body);
				Request request1 = request.build();
				try {
					// A new client is built on every call, with 180-second connect, read and write
					// timeouts and a pool allowing 20 idle connections kept alive for 5 minutes.
					OkHttpClient.Builder builder = new OkHttpClient.Builder();
					builder.connectTimeout(180L, TimeUnit.SECONDS);
					builder.readTimeout(180L,TimeUnit.SECONDS);
					builder.writeTimeout(180L,TimeUnit.SECONDS);
					ConnectionPool connectionPool = new ConnectionPool(20, 5L, TimeUnit.MINUTES);
					builder.connectionPool(connectionPool);
					OkHttpClient client = builder.build();
					// execute() blocks this worker thread until a response arrives; a timeout or
					// I/O error throws into the catch below, which dismisses loading.
					Response response = client.newCall(request1).execute();
					String respString = response.body().string();
					Gson gson = new Gson();
					final AnchorIdentifyData data = gson.fromJson(respString, AnchorIdentifyData.class);
					// Only a parsed body with code 200 is decrypted, and the decrypted text must
					// be non-blank to be passed on; every other case shows the retry message.
					if (data != null&&data.code==200) {
						String resultJson = data.data;
						String unrebuildJsn = CryptoUtil.decrypt(resultJson,"1046");
						if(StringUtil.hasText(unrebuildJsn)){
							Message message = new Message();
							message.what = 1000 ;
							message.obj = unrebuildJsn;
							// Handing the result to the handler makes the activity start on the
							// looper thread the handler was created with, not on this pool thread.
							handler.sendMessage(message);
						} else {
							dismissLoading();
							toast("识别错误，请重试！");
						}
					} else {
						dismissLoading();
						toast("识别错误，请重试！");
					}
					response.close();
				} catch (Exception e) {
					e.printStackTrace();
					dismissLoading();
				}
			}
		});
	}
	/**
	 * Created during field initialisation, so it uses the looper of the thread that constructs the
	 * fragment; only what 1000 is handled, and false is returned.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(@NonNull Message msg) {
			switch (msg.what){
				case 1000 :
					dismissLoading();
					String jsonData = (String)msg.obj;
					// When the fragment has no activity, the result is dropped, and the loading
					// alert has already been dismissed above.
					if (getActivity() == null) {
						break;
					}
					Intent intent = new Intent();
					intent.setClass(getActivity(), ShowIdentifyResultActivity.class);
					intent.putExtra("infoData",jsonData);
					startActivity(intent);
					break;
			}
			return false;
		}
	});

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so layout params from the container are not applied to the
		// root; initViews then wires the views.
		rootView = inflater.inflate(R.layout.fragment_anchor_identify_online,null);
		initViews();
		return rootView;
	}

	/**
	 * The Dispatchable methods all delegate to HandlerHelper, passing this fragment.
	 */
	@Override
	public boolean post(Runnable runnable) {
		return HandlerHelper.post(this, runnable);
	}

	@Override
	public boolean postAtTime(Runnable runnable, long uptimeMillis) {
		return HandlerHelper.postAtTime(this, runnable, uptimeMillis);
	}

	@Override
	public boolean postDelayed(Runnable runnable, long delayMillis) {
		return HandlerHelper.postDelayed(this, runnable, delayMillis);
	}

	@Override
	public void removeCallbacks() {
		HandlerHelper.removeCallbacks(this);
	}
}
