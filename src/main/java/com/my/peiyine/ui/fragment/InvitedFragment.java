/*
 * Shows a list of invitation history entries in a RecyclerView, or a no-invitations hint in its
 * place when there is nothing to show. setHistory is the entry point. If it is called before the
 * view exists, it parks the list in kept, and onCreateView replays it once the child views are
 * found. The adapter is built once over the fragment's own historyList, so later updates refill
 * that list and notify the adapter rather than swapping adapters.
 */
package com.my.peiyine.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.bl.bizinterface.model.Bills;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.ui.adapter.InvitedAdapter;

import java.util.ArrayList;
import java.util.List;

public class InvitedFragment extends BaseFragment {

    View rootView;

    RecyclerView recyclerView;
    InvitedAdapter adapter;
    ConstraintLayout emptyLayout;

    /**
     * Owned by the fragment and handed to the adapter once; setHistory clears and refills it in
     * place so the adapter's reference always shows the latest entries.
     */
    private List<Bills.HistoryBean> historyList = new ArrayList<>();
    /** A list that arrived before the view was made; shown by onCreateView */
    private List<Bills.HistoryBean> kept;

    /**
     * Only the logged-out case is handled here; when logged in, visibility stays as the layout
     * inflated it until setHistory runs.
     */
    private void updateEmptyView(){
        if(!UserSession.getInstance().isLoggedIn()){
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            ((TextView)rootView.findViewById(R.id.hint)).setText("您还没有邀请~");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invited, null);
        recyclerView=rootView.findViewById(R.id.recycler_view);
        emptyLayout=rootView.findViewById(R.id.empty_layout);
        // Runs before the kept list is replayed, so a non-empty kept list overrides the logged-out
        // hint shown here.
        updateEmptyView();
        if (kept != null) {
            setHistory(kept);
        }
        return rootView;
    }


    /**
     * Before onCreateView the list is kept and shown once the view is made. A null or empty
     * list shows the no-invitations hint in place of the list.
     */
    public void setHistory(List<Bills.HistoryBean> history) {
        // rootView is only set in onCreateView, so a null here means the child views have not been
        // found yet and cannot be touched.
        if (rootView == null) {
            kept = history;
            return;
        }
        if(history==null || history.isEmpty()){
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            ((TextView)rootView.findViewById(R.id.hint)).setText("您还没有邀请~");
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            historyList.clear();
            historyList.addAll(history);
            // The first non-empty call creates the adapter; a second call with, say, 3 entries
            // just replaces historyList's contents, and the notify below redraws all rows.
            if(adapter==null){
                adapter=new InvitedAdapter(requireActivity());
                adapter.setData(historyList);
                recyclerView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }



    private void showEmptyHint(){
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        ((TextView)rootView.findViewById(R.id.hint)).setText("您还没有邀请~");
    }

    public InvitedFragment() {
        // 此Handler未被保存，不会收到任何消息
        new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                // what 1 carries a Bills in obj and shows its history, falling back to the hint
                // when that history is null or empty; what 2 shows the hint directly.
                switch (msg.what){
                    case 1:
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        Bills bills=(Bills)msg.obj;
                        List<Bills.HistoryBean> history=bills.getHistory();
                        if(history==null || history.isEmpty()){
                            showEmptyHint();
                        }else{
                            adapter=new InvitedAdapter(requireActivity());
                            adapter.setData(history);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        showEmptyHint();
                        break;
                }
            }
        };
    }


}
