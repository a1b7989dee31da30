/*
 * Lists six fixed complaint categories and opens the feedback form for the one the user taps. It
 * also offers a contact button and a plain submit button. onCreate sets the layout, then initView
 * finds the views, fills the list through initData and attaches the listeners in initListeners.
 * The order matters because initData and initListeners use views that are found only in initView.
 */
package com.my.peiyine.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;
import com.my.peiyine.bl.bizinterface.model.TextBean2;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.ui.adapter.rv.MineOptionAdapter;

import java.util.ArrayList;
import java.util.List;

public class FeedBackTypeActivity extends BaseActivity {

  RelativeLayout titleLayout;
  ImageView backIv;
  TextView titleTv;
  RecyclerView recyclerView;

  MineOptionAdapter adapter;
  /**
   * Filled once by initData; a second call would append the six entries again.
   */
  List<TextBean2> typeList = new ArrayList<>();
  TextView contactTv;
  TextView submitTv;


  private void initData() {
    // Each entry carries a title, a sequential index from 0 to 5 and an icon; only the title is
    // passed on when an item is tapped.
    typeList.add(new TextBean2("重复扣款", null, 0, R.mipmap.ic_feed_type_1));
    typeList.add(new TextBean2("支付成功会员未到账", null, 1, R.mipmap.ic_feed_type_2));
    typeList.add(new TextBean2("设备登录限制冲突", null, 2, R.mipmap.ic_feed_type_3));
    typeList.add(new TextBean2("购买了会员但功能无法使用", null, 3, R.mipmap.ic_feed_type_4));
    typeList.add(new TextBean2("发票开具问题", null, 4, R.mipmap.ic_feed_type_5));
    typeList.add(new TextBean2("其他问题", null, 5, R.mipmap.ic_feed_type_6));
    adapter = new MineOptionAdapter(this);
    adapter.setItems(typeList);
    adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(RecyclerView parent, View itemView, int position) {
        // The selected title is sent under the key "key2", so the form can show which category was
        // chosen; the position indexes the same list that was given to the adapter.
        Intent intent = new Intent(FeedBackTypeActivity.this, FeedBackActivity2.class);
        intent.putExtra("key2", adapter.getItem(position).title);
        startActivity(intent);
      }
    });
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

  }


  /**
   * The remote config flag takes priority. If customer service is enabled, it opens directly,
   * whatever the login state. Otherwise a logged-in user gets the WeChat service screen and anyone
   * else is sent to log in.
   */
  private void onContactClick(View v) {
    if (RemoteConfig.getInstance().isCustomerServiceEnabled()) {
      CommonUtils.openCustomerService(0, this);
    } else if (UserSession.getInstance().isLoggedIn()) {
      startActivity(new Intent(FeedBackTypeActivity.this, WeChatServiceActivity.class));
    } else {
      CommonUtils.goLogin(this);
    }
  }

  private void onSubmitClick(View v) {
    // Opens the form without the "key2" extra, so no category is preselected.
    startActivity(new Intent(FeedBackTypeActivity.this, FeedBackActivity2.class));
  }


  private void onBackClick(View v) {
    finish();
  }

  void initView() {
    titleLayout = (RelativeLayout) findViewById(R.id.include_title);
    titleTv = (TextView) findViewById(R.id.m_title_tv);
    backIv = (ImageView) findViewById(R.id.m_back_iv);
    // This must be found before initData, which attaches the adapter and layout manager to it.
    recyclerView = (RecyclerView) findViewById(R.id.rv);
    contactTv = (TextView) findViewById(R.id.contact_tv);
    submitTv = (TextView) findViewById(R.id.submit_tv);


    applyImmersiveTop(titleLayout);
    titleLayout.setBackgroundResource(R.color.transparent);
    backIv.setImageResource(R.mipmap.icon_arrow_left_white);
    initData();
    initListeners();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedback_type);
    ButterKnife.bind(this);
    initView();
  }

  public void initListeners() {
    contactTv.setOnClickListener(v-> onContactClick(v));
    submitTv.setOnClickListener(v-> onSubmitClick(v));
    backIv.setOnClickListener(v -> onBackClick(v));
  }
}
