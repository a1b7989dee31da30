/*
 * Shows a fixed contact screen: it inflates the layout, binds views through ButterKnife, sets the
 * title text, and closes itself when the back icon is tapped.
 */
package com.my.peiyine.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;

public class ContactActivity extends BaseActivity {

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;

    protected void initView() {
        applyImmersiveTop(mRootLl);
        mTitleTv.setText("联系我们");

    }

    @BindView(R.id.title_layout)
    View mRootLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Binding must run before initView, which reads mRootLl and mTitleTv that only the binding
        // fills in.
        ButterKnife.bind(this);
        initView();
    }

    @OnClick({R.id.m_back_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;

        }
    }
}
