/*
 * Lists the user's real-person dubbing orders in a pull-to-refresh ListView and shows an empty
 * view when there are none. A load submits a query through OrderReporter, parses the JSON reply
 * with Gson into Data, and keeps its order list in realInfos. It then posts message 1000 to a
 * Handler, which hands the list to RealOrderAdapter on the main thread. Loads run at start, on
 * pull-down and on RxBus "refresh" events; the start and pull-down loads go through the
 * UserSession login check. Tapping a row opens OrderDetailsActivity with that row's RealInfo, and
 * the adapter's export callback opens ExportActivity.
 */
package com.my.peiyine.ui.real;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.Data;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.bl.bizinterface.OrderReporter;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.dialog.ConfirmDialog;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.ui.adapter.RealOrderAdapter;
import com.my.peiyine.ui.exportshare.ExportActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity {

	@BindView(R.id.m_title_tv)
	TextView    mTitleTv;
	@BindView(R.id.m_real_lv)
	ListView    mRealLv;
	@BindView(R.id.m_empty_ll)
	LinearLayout mEmptyLl;
	@BindView(R.id.refreshLayout)
	SmartRefreshLayout refreshLayout;

	RealOrderAdapter adapter;

	/**
	 * Holds the most recently loaded orders; onItemClick indexes into this list, so it has to
	 * match what the adapter shows.
	 */
	List<RealInfo> realInfos=new ArrayList<>();

	private void initView() {
		RxBus.get().register(this);
		mTitleTv.setText("真人订单");
		applyImmersiveTop(findViewById(R.id.title_layout));

		adapter = new RealOrderAdapter(this);
		adapter.setExportListener(new RealOrderAdapter.ExportListener() {
			@Override
			public void onExport(RealInfo realInfo) {
				//导出订单
				ExportActivity.startExportReal(OrderActivity.this, "real", realInfo);
			}
		});
		mRealLv.setAdapter(adapter);
		mRealLv.setEmptyView(mEmptyLl);

		// Load-more is off, so each load replaces the whole list instead of appending to it.
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// finishRefresh(3000) stops the spinner after 3000 ms, whether or not the request
				// has returned by then.
				refreshLayout.finishRefresh(3000);
				refreshOrders();

			}
		});

		refreshOrders();
	}

	/**
	 * 真人订单
	 */
	private void loadRealOrders() {

		OrderReporter reporter = new OrderReporter(this);
		// Submits the fixed argument "1" with an empty RealInfo; on success the reply string is
		// the JSON parsed below.
		reporter.submit("1", new RealInfo(), new StatusCallback() {

			@Override
			public void onSuccess(String msg) {

				Gson gson = new Gson();
				Data  data= gson.fromJson(msg, Data.class);

				// The list is replaced, not merged, so the screen shows exactly the latest reply's
				// orders.
				realInfos=data.order;

				// Updating the adapter is deferred to the Handler, which was created on the main
				// thread where ListView data must change.
				handler.sendEmptyMessage(1000);
			}

			@Override
			public void onFailed(String msg, String code) {
				ReportUtils.notifyFailed(this, msg, code);
			}

			@Override
			public void onFailed(String msg) {
				toast(msg);
			}
		});
	}

	Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (message.what == 1000) {

				adapter.setData(realInfos);
				adapter.notifyDataSetChanged();
			}
			// Returning false lets the Handler's own handleMessage run afterwards, and that does
			// nothing by default.
			return false;
		}
	});

	private void refreshOrders() {
		if(UserSession.getInstance().isLoggedIn()) {
			loadRealOrders();
		}
	}

	@OnClick(R.id.m_back_iv)
	public void onClick(View v) {
		if (v.getId() == R.id.m_back_iv) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_order);
		ButterKnife.bind(this);

		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RxBus.get().unregister(this);
		// Dropping pending messages stops a queued 1000 from touching the adapter after the screen
		// is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Subscribe(tags = {@Tag("refresh")},thread = EventThread.MAIN_THREAD)
	public void onRefresh(RefreshEvent refreshEvent) {

		String tag= refreshEvent.action;

		// On "login" the load runs directly, without the login check in refreshOrders.
		if(tag.equals("login")) {
			loadRealOrders();

		} else if(tag.equals("work_refresh")) {
			// autoRefresh shows the spinner and fires the pull-down listener, so this reload goes
			// through refreshOrders.
			refreshLayout.autoRefresh();

		} else if(tag.equals("is_real_login")) {
			// Only a logged-out user gets the prompt; for a logged-in user this action does
			// nothing.
			if(!UserSession.getInstance().isLoggedIn()) {
				ConfirmDialog confirmDialog=new ConfirmDialog(this,
						 "", "请在登录后查看真人配音订单",
						this.getString(R.string.login_btn),this.getString(R.string.cancel));
				confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
					@Override
					public void onConfirm() {
						CommonUtils.goLogin(OrderActivity.this);
					}

					@Override
					public void onCancel() {

					}
				});

				confirmDialog.show();
			}
		}
	}

	@OnItemClick(R.id.m_real_lv)
	public void onItemClick(int position) {
		Intent intent = new Intent();
		intent.setClass(OrderActivity.this, OrderDetailsActivity.class);
		// The row position indexes realInfos directly, which relies on the adapter showing the
		// orders in the same order.
		intent.putExtra("realInfo", realInfos.get(position));
		startActivity(intent);
	}
}
