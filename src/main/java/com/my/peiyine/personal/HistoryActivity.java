/*
 * Shows the personal-information entries stored under the "key" extra of the launching intent.
 * PersonalInfoStore loads the list and HistoryAdapter displays it. ButterKnife binds the views in
 * onCreate before initView uses them, and they are unbound in onDestroy. The back icon closes the
 * screen.
 */
package com.my.peiyine.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.PersonalInfo;
import com.my.peiyine.ui.adapter.HistoryAdapter;

import java.util.List;

public class HistoryActivity extends BaseActivity {

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_history_lv)
    ListView mHistoryLv;

    private Unbinder historyUnbinder;

    HistoryAdapter historyAdapter;
    String extraKey;

    private void initView() {
        applyImmersiveTop(findViewById(R.id.title_layout));
        mTitleTv.setText("个人信息收集清单");
        // getStringExtra gives null when the intent has no "key" extra, and that null is passed on
        // to load.
        extraKey = getIntent().getStringExtra("key");
        List<PersonalInfo> historyList = PersonalInfoStore.getInstance().load(extraKey);
        historyAdapter = new HistoryAdapter(this);
        historyAdapter.setData(historyList);
        mHistoryLv.setAdapter(historyAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Must run before initView, which reads mTitleTv and mHistoryLv; the Unbinder is kept for
        // onDestroy.
        historyUnbinder = ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        historyUnbinder.unbind();
    }

    @OnClick(R.id.m_back_iv)
    public void onViewClicked(View view) {
        if(view.getId() == R.id.m_back_iv){
            finish();
        }
    }

}
