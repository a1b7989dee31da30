/*
 * Collects the dubbing text from the user and shows a live character count, pre-filling the field
 * from the RealInfo extra when its text is non-empty. The next button rejects empty input with a
 * toast. Otherwise it passes the text as "content", together with the unchanged RealInfo, to
 * DubActivity and finishes. Like DubActivity, it listens on the RxBus "refresh" tag between
 * onCreate and onDestroy and closes on the "finish" action.
 */
package com.my.peiyine.ui.real;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.utils.strings.StringUtil;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

public class MakeActivity extends BaseActivity implements View.OnClickListener {

	TextView  titleTextView;
	ImageView backImageView;
	EditText  inputEditText;
	ImageView deleteImageView;
	TextView  nextTextView;

	TextView sizeTextView;

	String inputText;

	RealInfo realInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make);
		// Resize mode shrinks the layout when the soft keyboard opens instead of panning the
		// window.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		RxBus.get().register(this);

		realInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");

		RelativeLayout titleLayout = findViewById(R.id.title_layout);

		backImageView = findViewById(R.id.m_back_iv);
		titleTextView = findViewById(R.id.m_title_tv);
		deleteImageView = findViewById(R.id.m_delete_iv);
		inputEditText = findViewById(R.id.m_input_et);
		sizeTextView = findViewById(R.id.m_size_tv);
		nextTextView = findViewById(R.id.m_next_tv);

		titleTextView.setText("上传配音文字");

		applyImmersiveTop(findViewById(R.id.title_layout));

		backImageView.setOnClickListener(this);
		deleteImageView.setOnClickListener(this);
		nextTextView.setOnClickListener(this);

		// The pre-fill runs before the watcher is attached, so the counter does not react to the
		// restored text and keeps its layout value until the first edit.
		if (!StringUtil.isEmpty(realInfo.text)) {
			inputEditText.setText(realInfo.text);
		}

		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the whole field, not just the change; for example, typing one character
				// after "abc" shows "4字".
				sizeTextView.setText(inputEditText.getText().length() + "字");
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.m_back_iv:
			finish();
			break;
		case R.id.m_delete_iv:
			// Clearing goes through the watcher, so the counter drops to "0字".
			inputEditText.setText("");
			break;
		case R.id.m_next_tv:

			// The text is read at click time, so the latest edit is what gets checked and sent.
			inputText = inputEditText.getText().toString();

			if (StringUtil.isEmpty(inputText)) {
				ToastUtil.show(this, "请上传配音文字!");
				return;
			}

			Intent intent = new Intent(this, DubActivity.class);
			intent.putExtra("content", inputText);
			intent.putExtra("realInfo", realInfo);
			startActivity(intent);
			// Finishing here means Back from DubActivity does not return to this editor.
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RxBus.get().unregister(this);
	}

	@Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
	public void onRefresh(com.my.peiyine.bl.rxbus.RefreshEvent refreshEvent) {

		String tag = refreshEvent.action;

		if (tag.equals("finish")) {
			finish();
		}
	}

}
