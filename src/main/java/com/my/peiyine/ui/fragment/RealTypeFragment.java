/*
 * Shows a grid of anchor types and opens RealAnchorActivity with the tapped position. Types come
 * from RealAnchorManager's cache when present, else from a network fetch parsed with Gson; either
 * way the list is stored in items and message 1000 is sent so the handler pushes it into the
 * adapter.
 */
package com.my.peiyine.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.RawRequestApi;
import com.my.peiyine.bl.bizinterface.model.AnchorTypes;
import com.my.peiyine.bl.tts.RealAnchorManager;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.ui.adapter.TypeAdapter;
import com.my.peiyine.ui.real.RealAnchorActivity;

import java.util.ArrayList;
import java.util.List;

public class RealTypeFragment extends Fragment {

    @BindView(R.id.m_type_lv)
    GridView mTypeLv;

    TypeAdapter adapter;

    /**
     * Reassigned to the loaded list rather than filled in place; the adapter receives it only when
     * message 1000 is handled.
     */
    List<AnchorTypes.ItemsBean> items = new ArrayList<>();

    // Message 1000 pushes the loaded anchor types into the grid
    Handler handler = new Handler(new Handler.Callback() {
        // The Handler takes the looper of the thread that creates the fragment, letting the fetch
        // callback hand adapter updates to that thread.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1000) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
            // Returning false lets Handler's own handleMessage run too, which does nothing here.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_type, null);
        ButterKnife.bind(this, view);
        RxBus.get().register(this);
        initData();
        return view;
    }

    private void initData() {
        // The adapter must exist before either load path, since message 1000 calls into it.
        adapter = new TypeAdapter(getActivity());
        mTypeLv.setAdapter(adapter);
        AnchorTypes anchorTypes = RealAnchorManager.instance().getAnchorTypes();
        if (anchorTypes == null) {
            fetchAnchorTypes();
        } else {
            // Replaces the list with the cached one, as the fetch path does.
            items = anchorTypes.getItems();
            handler.sendEmptyMessage(1000);
        }
    }

    private void fetchAnchorTypes() {
        new RawRequestApi(getActivity()).fetchRaw(new StatusCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                AnchorTypes anchorTypes = gson.fromJson(response, AnchorTypes.class);
                items = anchorTypes.getItems();
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailed(String msg) {
            }

            @Override
            public void onFailed(String url, String msg) {
                // Here this is the callback object, not the fragment.
                ReportUtils.notifyFailed(this, url, msg);
            }
        });
    }

    @OnItemClick(R.id.m_type_lv)
    public void OnItemClick(int position) {
        Intent intent = new Intent(getActivity(), RealAnchorActivity.class);
        // Passes the tapped grid position as the int extra "index".
        intent.putExtra("index", position);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any still-queued message 1000 so it is not handled after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
