/*
 * Wires OrderActivity's annotated fields and handlers to views found under a given root view. It
 * assigns the title, list, empty view and refresh layout, and routes list item clicks to
 * onItemClick with the row position. Back-button clicks go through a debouncing listener to
 * onClick. unbind clears those fields and listeners and works once; a second call throws
 * IllegalStateException.
 */
package com.my.peiyine.ui.real;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class OrderActivity_ViewBinding implements Unbinder {
	private OrderActivity target;

	/**
	 * Kept so that unbind can remove the item listener set here.
	 */
	private View listViewSource;

	/**
	 * Kept so that unbind can remove the back-button listener.
	 */
	private View backViewSource;

	public OrderActivity_ViewBinding(OrderActivity target, View source) {
		this.target = target;

		target.mTitleTv=Utils.findRequiredViewAsType(source,R.id.m_title_tv,"field 'mTitleTv'",TextView.class);

		View viewSource=Utils.findRequiredView(source, R.id.m_real_lv,"field 'mRealLv' and method 'onItemClick'");
		target.mRealLv=Utils.castView(viewSource,R.id.m_real_lv,"field 'mRealLv'",ListView.class);
		listViewSource = viewSource;
		((AdapterView) viewSource).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Only the row position is passed on; the clicked view and row id are dropped.
				target.onItemClick(i);
			}
		});

		target.mEmptyLl=Utils.findRequiredViewAsType(source,R.id.m_empty_ll,"field 'mEmptyLl'",LinearLayout.class);

		target.refreshLayout=Utils.findRequiredViewAsType(source,R.id.refreshLayout,"field 'refreshLayout'",SmartRefreshLayout.class);

		View  backSource=Utils.findRequiredView(source, R.id.m_back_iv,"method 'onClick'");
		backViewSource = backSource;
		backSource.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onClick(view);
			}
		});
	}

	@Override
	public void unbind() {
		OrderActivity target = this.target;
		// A null target means unbind has already run.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// The target is cleared first, so any later unbind call hits the check above.
		this.target = null;

		target.mTitleTv=null;
		target.mRealLv=null;
		target.mEmptyLl=null;
		target.refreshLayout=null;

		((AdapterView<?>) listViewSource).setOnItemClickListener(null);
		listViewSource = null;

		backViewSource.setOnClickListener(null);
		backViewSource = null;
	}
}
