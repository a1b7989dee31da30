/*
 * Settings screen for two stored preferences, clipboard auto-paste and draft auto-save, both read
 * from and written to SettingsStore, plus actions to clear the cache, wipe all data, withdraw
 * privacy consent, unregister, view subscription records and log out. Logout, data wipe and
 * consent withdrawal all go through logoutUser, which does its local cleanup only once EventPoster
 * reports a successful logout. onCreate must inflate the layout and run initView before onResume,
 * because onResume uses logoutButton to show or hide the account actions depending on login state.
 * The instance is registered on RxBus for its whole lifetime and posts "refresh" events that other
 * screens react to.
 */
package com.my.peiyine.ui.usercenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.mingyang.common.SessionManager;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.PlayerService;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.pay.wxpay.EventPoster;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.ShareProgressDialog;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	private TextView logoutButton;
	private CheckBox autoSaveCheckBox;
	RelativeLayout subscribeLayout;
	private TextView clipboardSwitchTitle;
	private TextView autoSaveTextView;
	RelativeLayout clearCacheLayout;
	UMShareAPI shareApi;
	private CheckBox clipboardCheckBox;

	/**
	 * Asks EventPoster to log out and does all local cleanup inside onSuccess, so nothing is
	 * cleared unless that callback fires. Cleanup drops the WEIXIN and QQ authorizations, clears
	 * UserSession, blanks the session token and secret, resets the stored user id, posts a
	 * "refresh" event tagged "userinfo", and finishes this screen.
	 */
	public void logoutUser() {

		EventPoster.getInstance(SettingsActivity.this).logout(new EventPoster.LogoutCallback() {
			@Override
			public void onSuccess() {
				UMShareAPI.get(SettingsActivity.this).deleteOauth(SettingsActivity.this, SHARE_MEDIA.WEIXIN, null);
				UMShareAPI.get(SettingsActivity.this).deleteOauth(SettingsActivity.this, SHARE_MEDIA.QQ, null);
				UserSession.getInstance().clear();
				// A failure while reaching the session is printed and swallowed, so the user id
				// reset, refresh event and finish() below still run.
				try {
					SessionManager.getInstance().getSession().setToken("");
					SessionManager.getInstance().getSession().setSecret("");
				} catch (Exception e) {
					e.printStackTrace();
				}
				CryptographicUtils cryptographicUtils = new CryptographicUtils();
				cryptographicUtils.setUserId("", SettingsActivity.this);
				RxBus.get().post("refresh", new RefreshEvent<>("userinfo"));
				shareApi.deleteOauth(SettingsActivity.this, SHARE_MEDIA.WEIXIN, null);
				shareApi.deleteOauth(SettingsActivity.this, SHARE_MEDIA.QQ, null);
				finish();
			}
		});
	}

	/**
	 * Binds the views, wires the click handlers and sets each toggle from its stored value. Each
	 * box is set before its listener is attached, so the initial setChecked does not write back to
	 * SettingsStore.
	 */
	private void initView() {
		applyImmersiveTop(findViewById(R.id.head));
		findViewById(R.id.back).setOnClickListener(this);
		logoutButton = (TextView) findViewById(R.id.out_login);
		logoutButton.setOnClickListener(this);
		clipboardCheckBox = (android.widget.CheckBox) findViewById(R.id.clipboard_btn);
		clearCacheLayout =(RelativeLayout) findViewById(R.id.m_clear_rl);
		subscribeLayout =(RelativeLayout) findViewById(R.id.m_subscribe_ll);
		clearCacheLayout.setOnClickListener(this);
		subscribeLayout.setOnClickListener(this);
		clipboardSwitchTitle = (TextView) findViewById(R.id.clipboard_sw_title);
		boolean isClipboardEnable = SettingsStore.getInstance().isClipboardEnable();
		// On API 29 and later the clipboard option is forced off and saved as false, the box is
		// disabled and its title greyed. The stored flag therefore cannot stay true on those
		// systems even if it was enabled before.
		if (Build.VERSION.SDK_INT >= 29) {
			SettingsStore.getInstance().setIsClipboardEnable(false);
			TextView tip = (TextView) findViewById(R.id.tip);
			tip.setText("当前系统不支持自动粘贴功能！");
			clipboardCheckBox.setEnabled(false);
			isClipboardEnable = false;
			clipboardSwitchTitle.setTextColor(getColor(R.color.default_text_hint_color));
		}
		clipboardCheckBox.setChecked(isClipboardEnable);
		// Each toggle persists the new value immediately and swaps the title text to match.
		clipboardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				clipboardCheckBox.setChecked(isChecked);
				SettingsStore.getInstance().setIsClipboardEnable(isChecked);
				if (isChecked) {
					clipboardSwitchTitle.setText(getText(R.string.clipboard_open));
				} else {
					clipboardSwitchTitle.setText(getText(R.string.clipboard_closed));
				}
			}
		});
		// Needed because the listener is attached after the initial setChecked and does not run
		// for it, so the title would otherwise keep its layout text.
		if (isClipboardEnable) {
			clipboardSwitchTitle.setText(getText(R.string.clipboard_open));
		} else {
			clipboardSwitchTitle.setText(getText(R.string.clipboard_closed));
		}

		autoSaveCheckBox = (android.widget.CheckBox) findViewById(R.id.auto_save_cb);

		autoSaveTextView = (TextView) findViewById(R.id.auto_save_tv);

		boolean isAutoSaveDraftEnable = SettingsStore.getInstance().isAutoSaveDraftEnable();
		autoSaveCheckBox.setChecked(isAutoSaveDraftEnable);
		// Same pattern as the clipboard toggle: store the value, then switch the label text.
		autoSaveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				autoSaveCheckBox.setChecked(isChecked);
				SettingsStore.getInstance().setIsAutoSaveDraftEnable(isChecked);
				if (isChecked) {
					autoSaveTextView.setText(getText(R.string.auto_save_draft_open));
				} else {
					autoSaveTextView.setText(getText(R.string.auto_save_draft_close));
				}
			}
		});

		findViewById(R.id.next).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText(R.string.settings);

		findViewById(R.id.del_catch_layout).setOnClickListener(this);
		findViewById(R.id.unregister_layout).setOnClickListener(this);
		// 撤回隐私
		findViewById(R.id.m_withdraw_rl).setOnClickListener(this);
	}


	/**
	 * Forwards activity results to the share API so its authorization flows can finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.del_catch_layout:
				new AlertDialog.Builder(this)
						.setTitle("是否要清除所有数据？")
						.setMessage("数据清除后，我的作品将无法恢复， 请慎用此功能！")
						.setNegativeButton(Html.fromHtml("<font color=\"#545454\">取消</font>"), null)
						.setPositiveButton(Html.fromHtml("<font color=\"#3a9ffb\">确认</font>"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Full wipe: logs out, deletes the app's root storage folder and
								// its cache, databases and shared_prefs directories, then restarts
								// the app so nothing keeps using the removed state.
								logoutUser();
								FileUtil.deleteDir(StoragePaths.rootPath());
								FileUtil.deleteDir("/data/data/com.my.peiyine/cache");
								FileUtil.deleteDir("/data/data/com.my.peiyine/databases");
								FileUtil.deleteDir("/data/data/com.my.peiyine/shared_prefs");
								MyApplication.getInstance().restartApp();
							}
						}).show();
				break;
			case R.id.m_clear_rl:
				AgreementDialog2.showConfirm(this, "温馨提示", "是否要清除缓存？", "清除", "取消", new ShareProgressDialog.ShareDialogListener() {
					@Override
					public void onConfirm() {
						// Deletes the config, music and image folders and clears PrefsHelper
						// storage, then resets the background music name and the multi-voice list.
						FileUtil.deleteDir(StoragePaths.filesConfDirPath());
						FileUtil.deleteDir(StoragePaths.confDirPath());
						FileUtil.deleteDir(StoragePaths.musicDirPath());
						FileUtil.deleteDir(StoragePaths.rootImgDirPath());
						PrefsHelper.clear(SettingsActivity.this);
						SettingsStore.getInstance().setBackgroundMusicName("免费音乐");
						SettingsStore.getInstance().removeMultiVoiceList();
						ToastUtil.show(SettingsActivity.this, "清除缓存成功!");
						// The two bundled tracks are copied back only after the music folder has
						// been deleted, so the default music is present again once the cache is
						// cleared.
						FileUtil.copyRawResource(SettingsActivity.this, R.raw.diamond, "diamond.mp3", StoragePaths.musicDirPath());
						FileUtil.copyRawResource(SettingsActivity.this, R.raw.samplebgm, "samplebgm.mp3", StoragePaths.musicDirPath());
						DownloadManage.getInstance().clearAll();
					}

					@Override
					public void onCancel() {

					}
				});
				break;
			case R.id.m_withdraw_rl:
				CommonUtils.showCustomDialog(this, "撤回隐私授权", "如您撤回隐私授权，将无法体验APP的全部功能", "我再想想", "确认撤回", new IntCallback() {
					@Override
					public void onCode(int code) {
						// Only code 1 acts. It resets the stored "version" to 0 and
						// "agree_permission" to false, logs out, and opens WithDrawLoginActivity
						// with CLEAR_TASK and NEW_TASK, so the existing back stack, including this
						// screen, is removed.
						if (code == 1) {
							// 清除版本
							PrefsHelper.put(SettingsActivity.this, "version", 0);
							PrefsHelper.put(SettingsActivity.this, "agree_permission", false);
							logoutUser();
							Intent intent = new Intent(SettingsActivity.this, WithDrawLoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				});
				break;
			case R.id.back:
				finish();
				break;
			case R.id.unregister_layout:
				UnregisterActivity.start(this);
				break;
			case R.id.out_login:
				// Before logging out, drops the saved "loop_index", posts "stop_play" and stops
				// PlayerService, so playback ends together with the session.
				PrefsHelper.remove(MyApplication.getInstance(), "loop_index");
				RxBus.get().post("refresh", new RefreshEvent<>("stop_play"));
				stopService(new Intent(SettingsActivity.this, PlayerService.class));
				logoutUser();
				break;
			case R.id.m_subscribe_ll:
				Intent intent = new Intent(this, SubscribeRecordActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Registration here is paired with unregister in onDestroy.
		RxBus.get().register(this);
		initView();
		// Assigned after initView; it is only used later, from logout callbacks and activity
		// results.
		shareApi = UMShareAPI.get(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RxBus.get().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so coming back from another screen after logging in or out
		// updates the unregister entry and the logout button.
		if (UserSession.getInstance().isLoggedIn()) {
			findViewById(R.id.unregister).setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.unregister).setVisibility(View.GONE);
			logoutButton.setVisibility(View.GONE);
		}
	}
}
