/*
 * Shows the user's bill history in a list. onCreate inflates the layout and binds the views, then
 * initView attaches an adapter to the RecyclerView and calls loadHistory. loadHistory requests
 * records through AccountService and parses the JSON reply with Gson into Bills. If parsing
 * succeeds, the history list goes to the adapter and the empty-state layout is hidden. If the
 * request fails or parsing throws, the empty layout is shown instead. The back button finishes the
 * activity.
 */
package com.my.peiyine.ui.task;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.AccountService;
import com.my.peiyine.bl.bizinterface.model.Bills;
import com.my.peiyine.ui.adapter.HistoryAdapter2;

import java.util.List;

public class ConsumeActivity extends BaseActivity {

    @BindView(R.id.title_layout)
    RelativeLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_consume_rv)
    RecyclerView mConsumeRv;
    @BindView(R.id.m_empty_ll)
    LinearLayout mEmptyLl;

    /**
     * Holds the last parsed history and is replaced on each successful load. The adapter receives
     * the same list through setData.
     */
    List<Bills.HistoryBean> historyList;
    HistoryAdapter2 adapter;

    /**
     * The callback uses adapter, so this must only run after initView has created and attached it.
     * If it ran earlier, onSuccess would throw inside the try block and show the empty view.
     */
    private void loadHistory(){
        new AccountService(this).getRecords(new AccountService.ResultCallback() {
            @Override
            public void onFailed(String error) {
                mEmptyLl.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(String json) {
                // Any exception from malformed JSON, a null parse result or applying the data is
                // caught here. In that case the empty-state view is shown instead of the activity
                // crashing.
                try{
                    Gson gson = new Gson();
                    Bills response = gson.fromJson(json, Bills.class);
                    historyList = response.getHistory();

                    adapter.setData(historyList);
                    // setData only replaces the adapter's list, so the full refresh is what makes
                    // the RecyclerView redraw the new rows.
                    adapter.notifyDataSetChanged();
                    mEmptyLl.setVisibility(View.GONE);
                }catch (Exception e){
                    mEmptyLl.setVisibility(View.VISIBLE);
                }
            }
        },"1");
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume);
        // The binding is stored in the inherited unbinder field. Binding must come before initView
        // because initView reads the bound view fields.
        unbinder = ButterKnife.bind(this);
        initView();
    }

    /**
     * The layout manager and adapter are set before loadHistory so the asynchronous result always
     * has a target to fill.
     */
    protected void initView() {
        applyImmersiveTop(mRootLl);
        mTitleTv.setText("账单明细");
        adapter = new HistoryAdapter2(this);
        mConsumeRv.setLayoutManager(new LinearLayoutManager(this));
        mConsumeRv.setAdapter(adapter);
        loadHistory();
    }

    @OnClick({R.id.m_back_iv})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.m_back_iv) {
            finish();
        }
    }
}
