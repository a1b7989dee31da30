/*
 * Shows one instructional image fetched from the server and, when the make button is pressed,
 * forwards the text and RealInfo it received to RealNeedsAcitivity, then closes itself. It
 * registers with RxBus in onCreate and unregisters in onDestroy, so a "refresh" event with action
 * "finish" posted elsewhere can close it.
 */
package com.my.peiyine.ui.real;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.cloud.file.ImageLoader;

/**
 * 配音流程
 */
public class DubActivity extends BaseActivity implements View.OnClickListener {

	ImageView backImageView;
	TextView  titleTextView;

	ImageView picImageView;
	Button    makeButton;

	String content;

	RealInfo realInfo ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dub);
		RxBus.get().register(this);

		// Both extras are only passed through unchanged; if either is absent its field is null,
		// and that null is what the make click forwards.
		content = getIntent().getStringExtra("content");
		realInfo=(RealInfo) getIntent().getSerializableExtra("realInfo");

		backImageView = findViewById(R.id.m_back_iv);
		titleTextView = findViewById(R.id.m_title_tv);

		picImageView = findViewById(R.id.m_pic_iv);
		makeButton = findViewById(R.id.m_make_btn);

		// The URL is the server base plus a fixed path, so the picture changes only with what
		// ApiClient.serverUrl() returns.
		String imgUrl = ApiClient.serverUrl() + "/realVoice/resource/realVoice.png";
		ImageLoader imageLoader = ImageLoader.with(this);
		imageLoader.prepare();
		imageLoader.load(imgUrl);
		imageLoader.into(picImageView);

		titleTextView.setText("配音流程");

		applyImmersiveTop(findViewById(R.id.title_layout));

		makeButton.setOnClickListener(this);
		backImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.m_back_iv:
			finish();
			break;
		case R.id.m_make_btn:
			Intent intent = new Intent(this, RealNeedsAcitivity.class);

			intent.putExtra("content", content);
			intent.putExtra("realInfo", realInfo);
			startActivity(intent);

			// Finishing after starting the next screen takes this step off the back stack, so Back
			// from the next screen skips it.
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RxBus.get().unregister(this);
	}

	@Subscribe(tags = {@Tag("refresh")},thread = EventThread.MAIN_THREAD)
	public void onRefresh(com.my.peiyine.bl.rxbus.RefreshEvent refreshEvent) {

		  String tag =refreshEvent.action;

		// Other actions on the shared "refresh" tag are ignored here; OrderActivity listens on the
		// same tag for different actions.
		if(tag.equals("finish")) {
			finish();
		}
	}

}
