/*
 * Shows the signed-in user's bills in a ListViewForScrollView, or an empty-state hint. The
 * fragment is its own BillsLoader callback. onCreateView looks up the views and calls loadBills,
 * and onSuccess2 or onFailed2 turn the outcome into a Message that the handler applies to the
 * views. When signed out, the hint replaces the loading view and no request is made.
 */
package com.my.peiyine.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.bl.bizinterface.BillsLoader;
import com.my.peiyine.bl.bizinterface.model.Bills;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.ui.adapter.BillAdapter;
import com.my.widget.ListViewForScrollView;

public class BillListFragment
        extends BaseFragment
        implements BillsLoader.BillsCallback {
    View rootView;
    ListViewForScrollView listView;
    LinearLayout emptyLayout;
    BillsLoader loader;
    BillAdapter adapter;
    /**
     * The no-argument constructor ties this handler to the looper of the thread creating the
     * fragment, so callback results are applied to the views on that thread.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A load that ends after the user left has no screen to fill.
            if (!isAdded()) {
                return;
            }
            // 1: bills loaded, 2: loading failed, 3: hide the loading view
            switch (msg.what) {

                case 1:

                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    final Bills bills = (Bills) msg.obj;
                    // The adapter receives the whole Bills object rather than its history list,
                    // and it is rebuilt each time a load succeeds.
                    adapter = new BillAdapter(bills, requireActivity());
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    break;
                case 2:
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    TextView hintTV = rootView.findViewById(R.id.hint);
                    hintTV.setText(getText(R.string.empty_bill));
                    break;
                case 3:
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void loadBills() {

        if (UserSession.getInstance().isLoggedIn()) {
            loader = new BillsLoader(requireActivity());

            // Passing this routes the result to onSuccess2 or onFailed2 below.
            loader.loadBills(this);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            TextView hintTV = rootView.findViewById(R.id.hint);
            hintTV.setText(getText(R.string.empty_bill));
            rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are looked up before loadBills, since its signed-out branch and the handler
        // rely on them.
        rootView = inflater.inflate(R.layout.fragment_bills_list, null);
        listView = rootView.findViewById(R.id.work_list);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        loadBills();
        return rootView;
    }

    @Override
    public void onSuccess2(Bills data) {
        // Zero history entries count as empty and show the hint through what 2, just as a failure
        // does.
        if (data.getHistory().size() == 0) {
            handler.sendEmptyMessage(2);
            return;
        }
        final Message message = handler.obtainMessage();
        message.obj = data;
        message.what = 1;
        message.sendToTarget();
    }

    @Override
    public void onFailed2(String message) {

        final Message messages = handler.obtainMessage();
        // The text is attached as obj, but case 2 shows only the fixed empty_bill hint.
        messages.obj = message;
        messages.what = 2;
        messages.sendToTarget();
    }
}
