/*
 * Shows the logged-in user's subscription records in a list and reloads them each time the screen
 * resumes. onResume shows the loading overlay and calls loadSubscribeRecords. Its network callback
 * parses the body into SubscribeData, stores the data list in subscribes, then posts message 1000
 * to handler; a one-argument failure posts 2000 with the error text. The handler hides the overlay
 * and then either hands the list to the adapter or shows a toast. Tapping a row sends the matching
 * SubscribeBean to QuitSubscribeActivity, so adapter positions must line up with subscribes.
 */
package com.my.peiyine.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.SubscribeBean;
import com.my.peiyine.bl.bizinterface.model.SubscribeData;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.peiyine.ui.adapter.SubscribeAdapter;
import com.my.widget.ListViewForScrollView;

import java.util.List;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

public class SubscribeRecordActivity extends BaseActivity {

    ListViewForScrollView listView;
    /**
     * Written by the network callback and read by the handler and the row click listener; each
     * load replaces the whole list.
     */
    public List<SubscribeBean> subscribes;
    LinearLayout emptyLayout;
    SubscribeAdapter adapter;
    RelativeLayout loadingLayout;

    /**
     * 初始化view
     */
    private void initView() {
        applyImmersiveTop(findViewById(R.id.head));
        // Runs after onCreate's setContentView, since binding and every lookup below need that
        // layout in place.
        ButterKnife.bind(this, this);
        findViewById(R.id.next).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.title)).setText("订阅记录");
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        listView = findViewById(R.id.work_list);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        adapter = new SubscribeAdapter(this);
        listView.setAdapter(adapter);
        // The list view shows emptyLayout whenever the adapter reports zero rows, which includes
        // the time before the first load finishes.
        listView.setEmptyView(emptyLayout);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SubscribeRecordActivity.this, QuitSubscribeActivity.class);
                // The position indexes subscribes directly; this works because the handler gave
                // the adapter this same list. putExtra with an object only compiles if
                // SubscribeBean is Serializable or Parcelable.
                intent.putExtra("subscribe", subscribes.get(position));
                startActivity(intent);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Built during activity construction on the main thread, so messages run on the UI thread and
     * network callbacks can reach views through it.
     */
    Handler handler = new Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Results that arrive after finish() are dropped so a closing screen is not updated;
            // returning false only lets Handler's own empty handleMessage run too.
            if (isFinishing()) return false;
            if (msg.what == 1000) {
                loadingLayout.setVisibility(View.GONE);
                adapter.setSubscribes(subscribes);
                adapter.notifyDataSetChanged();
            } else if (msg.what == 2000) {
                loadingLayout.setVisibility(View.GONE);
                // The text placed in msg.obj by the one-argument onFailed below.
                String errorMessage = (String) msg.obj;
                ToastUtil.show(SubscribeRecordActivity.this,errorMessage);
            }
            return false;
        }
    });


    private void loadSubscribeRecords() {
        // The "1234" and "" arguments are passed as they stand.
        ApiClient.fetchSubscribeRecords(this, "1234", "", new StatusCallback() {
            @Override
            public void onSuccess(String body) {
                SubscribeData result = JsonUtils.fromJson(body, SubscribeData.class);
                // The field is set before the message is sent, so the handler always sees the new
                // list when it handles 1000.
                subscribes = result.data;
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailed(String message) {
                Message msg = new Message();
                msg.obj = message;
                msg.what = 2000;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(String message, String errorCode) {
                // Here this is the anonymous StatusCallback, not the activity; this path only
                // reports and posts nothing to the handler, so the overlay is left as it is.
                ReportUtils.notifyFailed(this, message, errorCode);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills_list);
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Records load only for a logged-in session; otherwise the overlay is hidden and the list
        // keeps its current contents.
        if(UserSession.getInstance().isLoggedIn())
        {
            loadingLayout.setVisibility(View.VISIBLE);
            loadSubscribeRecords();
        }
        else
        {
            loadingLayout.setVisibility(View.GONE);
        }

    }
}
