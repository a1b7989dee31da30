/*
 * Shows a confirmation screen after feedback is sent, with a transparent title bar under the
 * status bar and a back button that closes it. Views are found by id in initView, which runs after
 * the layout is set.
 */
package com.my.peiyine.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;

public class FeedBackResultActivity extends BaseActivity {

    TextView titleTv;
    RelativeLayout titleLayout;
    ImageView backIv;


    private void onBackClick(View v) {
        finish();
    }

    void initView() {
        titleLayout = (RelativeLayout) findViewById(R.id.include_title);
        titleTv = (TextView) findViewById(R.id.m_title_tv);
        backIv = (ImageView)findViewById(R.id.m_back_iv);

        // Pads or positions the title bar for the immersive status bar before its background is
        // made transparent.
        applyImmersiveTop(titleLayout);
        titleLayout.setBackgroundResource(R.color.transparent);
        titleTv.setText("我要投诉");
        backIv.setOnClickListener(v -> onBackClick(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbak_result);
        ButterKnife.bind(this);
        initView();
    }

}
