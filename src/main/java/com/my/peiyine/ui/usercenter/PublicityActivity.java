/*
 * Shows a fixed disclosure page titled 算法备案公示 with a back button that closes it. onCreate must
 * inflate the layout before ButterKnife.bind, because binding looks up mTitleTv in that layout and
 * initView then writes to the field.
 */
package com.my.peiyine.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;

public class PublicityActivity extends BaseActivity {

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;

    void initView() {
        applyImmersiveTop(findViewById(R.id.title_layout));
        mTitleTv.setText("算法备案公示");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicity);
        ButterKnife.bind(this);
        initView();
    }

    @OnClick({R.id.m_back_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv: {
                finish();
                break;
            }
        }
    }
}
