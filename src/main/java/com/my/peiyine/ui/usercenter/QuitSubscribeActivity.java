/*
 * Shows the user's auto-renew subscription, taken from the SubscribeBean passed in the "subscribe"
 * intent extra, in either an enabled or a disabled layout. It also counts the days left until the
 * next deduction. The button then does one of two things: it asks for confirmation and sends a
 * cancel request through ApiClient, or it shows the VIP offer through CommonUtils. onCreate must
 * set the layout before initView runs, because every view lookup depends on it.
 */
package com.my.peiyine.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.mingyang.common.utils.DateUtils;
import com.my.widget.GradientView;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.SubscribeBean;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.cloud.file.CommonUtils;

import java.util.HashMap;

public class QuitSubscribeActivity extends BaseActivity implements View.OnClickListener {

    GradientView subscribeButton;

    TextView openTipTv;

    TextView closeTipTv;

    ImageView statusIcon;
    TextView statusTv;


    TextView endTimeTv;

    TextView vipDayTv;

    SubscribeBean subscribe;


    private void initView() {
        // The extra must be present: status and deducttime are read below without a null check, so
        // a missing bean throws a NullPointerException here.
        subscribe = (SubscribeBean) getIntent().getSerializableExtra("subscribe");
        applyImmersiveTop(findViewById(R.id.head));
        ButterKnife.bind(this, this);
        findViewById(R.id.next).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText("自动续费设置");

        statusIcon = findViewById(R.id.m_status_iv);
        statusTv = findViewById(R.id.m_status_tv);
        endTimeTv = findViewById(R.id.m_vip_endtime_tv);
        vipDayTv = findViewById(R.id.m_vip_day_tv);
        subscribeButton = findViewById(R.id.m_subscribe_tv);
        openTipTv = findViewById(R.id.m_open_tip_tv);
        closeTipTv = findViewById(R.id.m_close_tip_tv);
        statusIcon = findViewById(R.id.m_status_iv);

        // Only the exact string "1" counts as enabled. Any other value falls into the disabled
        // layout.
        if (subscribe.status.equals("1")) {
            statusIcon.setImageResource(R.mipmap.icon_vip_red);
            statusTv.setText("自动续费状态：已开启");
            subscribeButton.setText("取消自动续费");
            openTipTv.setVisibility(View.GONE);
            closeTipTv.setVisibility(View.VISIBLE);

        } else {
            statusIcon.setImageResource(R.mipmap.icon_vip_gray);
            statusTv.setText("自动续费状态：已关闭");
            subscribeButton.setText("开通会员");
            openTipTv.setVisibility(View.VISIBLE);
            closeTipTv.setVisibility(View.GONE);
        }


        endTimeTv.setText("会员续费预计扣费时间：" + subscribe.deducttime);
        // deducttime is parsed as a yyyy-MM-dd date into a seconds timestamp, which is why the
        // current time is divided by 1000 before comparing.
        long deduct_time = Long.parseLong(DateUtils.toTimestamp(subscribe.deducttime, "yyyy-MM-dd"));
        // A deduction date that is today is already behind the current second once midnight has
        // passed, so it shows 0 days rather than 0 from the else branch.
        if (deduct_time < System.currentTimeMillis() / 1000) {
            vipDayTv.setText("续费剩余时间：0天");
        } else {
            // Whole days from the start of today until the deduction date
            long current = Long.parseLong(DateUtils.toTimestamp(DateUtils.toDateString("" + System.currentTimeMillis() / 1000, "yyyy-MM-dd"), "yyyy-MM-dd"));
            // Integer division truncates; for example, a deduction date three days after today's
            // midnight gives 259200 / 86400 = 3.
            int days = (int) ((deduct_time - current) / 86400L);
            vipDayTv.setText("续费剩余时间：" + days + "天");
        }
        subscribeButton.setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
    }

    private void cancelSubscription() {
        HashMap<String, Object> params = new HashMap<>();
        // Only the subscription id is sent, wrapped as a JSON object under signid.
        params.put("signid", subscribe.id);
        String post = new Gson().toJson(params);
        ApiClient.request(this, "1235", post, new StatusCallback() {
            @Override
            public void onSuccess(String data) {
                // On success the screen just closes, so the caller sees the old status unless it
                // reloads it.
                toast("订阅已取消");
                finish();
            }

            @Override
            public void onFailed(String msg) {
            }

            @Override
            public void onFailed(String code, String msg) {
                ReportUtils.notifyFailed(this, code, msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_subscribe_tv:
                if (subscribe.status.equals("1")) {
                    CommonUtils.showConfirmDialog(QuitSubscribeActivity.this, "确定要取消自动续费功能?", "取消", "确认", new IntCallback() {
                        @Override
                        public void onCode(int code) {
                            // Only result code 1 sends the cancel request; any other code leaves
                            // the subscription untouched.
                            if (code == 1) {
                                cancelSubscription();
                            }
                        }
                    });
                } else {
                    // When renewal is off, the same button offers membership instead of
                    // cancelling.
                    CommonUtils.showVipTip(this, 0);

                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actviity_quit_subscribe);
        initView();
    }
}
