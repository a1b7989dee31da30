/*
 * Shows the signed-in user's bill history as an expandable list, or an empty-state hint.
 * onCreateView looks up the views and calls loadBills. When signed in, BillsLoader answers through
 * a callback that packs the outcome into a Message for the handler, which then swaps the loading
 * view for either the list or the hint. When signed out, the hint appears at once and no request
 * is made.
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
import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;
import com.my.peiyine.bl.bizinterface.BillsLoader;
import com.my.peiyine.bl.bizinterface.model.Bills;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.ui.adapter.BillsAdapter;

public class BillHistoryFragment extends BaseFragment {
    View rootView;
    RecyclerView recyclerView;
    LinearLayout emptyLayout;
    BillsLoader loader;
    BillsAdapter adapter;
    /**
     * Created with the no-argument constructor, this handler delivers to the looper of the thread
     * that builds the fragment, so loader callbacks reach the views only through it.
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
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    // A fresh adapter is built on every successful load and filled from the
                    // history list of the Bills carried in msg.obj.
                    adapter = new BillsAdapter(requireActivity());
                    final Bills book = (Bills) msg.obj;
                    adapter.setItems(book.getHistory());
                    adapter.setChildClickListener(R.id.look_tv, new BaseRecyclerAdapter.OnChildClickListener() {
                        @Override
                        public void onChildClick(RecyclerView parent, View child, int position) {
                            // Tapping a row's look_tv child flips that row's expanded flag, and
                            // the whole list is redrawn to show it; a second tap restores the
                            // row's previous state.
                            Bills.HistoryBean historyDTO = adapter.getItems().get(position);
                            historyDTO.setExpanded(!historyDTO.isExpanded());
                            adapter.notifyDataSetChanged();

                        }
                    });
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    break;
                case 2:
                    // Both an empty result and a failure end here, showing the fixed empty_bill
                    // hint in place of the list.
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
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

            loader.loadBills(new BillsLoader.BillsCallback() {
                @Override
                public void onSuccess2(Bills data) {
                    // A successful load with zero history entries is shown as empty (what 2)
                    // rather than as a blank list.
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
                    // The error text rides along in obj, but case 2 never reads msg.obj, so the
                    // user sees the same hint as for an empty result.
                    messages.obj = message;
                    messages.what = 2;
                    messages.sendToTarget();
                }

            });
        } else {

            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            TextView hintTV = rootView.findViewById(R.id.hint);
            hintTV.setText(getText(R.string.empty_bill));
            rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fields are assigned before loadBills, because its signed-out branch and the handler
        // both use rootView, recyclerView and emptyLayout.
        rootView = inflater.inflate(R.layout.fragment_bills_character_list, null);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        loadBills();
        return rootView;
    }
}
