/*
 * Reads the text and a RealInfo from the intent and shows them. On Next it copies the form into
 * that same RealInfo object before handing it to AuditionDialog. The dialog's listener is this
 * activity's finish, so the step closes when the dialog reports back.
 */
package com.my.peiyine.ui.real;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.dialog.AuditionDialog;
import com.my.utils.strings.StringUtil;

/**
 * 配音需求：在 DubActivity 之后填写语速、音量、感情、其他要求和联系电话，写进订单（note 为
 * "语速：…|音量：…|感情：…|其他：…"），再由 AuditionDialog 选择先试音还是直接支付，进入 RealPayActivity。
 */
public class RealNeedsAcitivity extends BaseActivity implements View.OnClickListener {

	EditText speedEdit;
	EditText volumeEdit;
	EditText feelEdit;
	EditText otherEdit;
	EditText phoneEdit;

	String content;

	RealInfo realInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_needs);

		// content defaults to empty so its length and display never see null. realInfo gets no
		// default and must be passed, since its fields are read right away.
		content = getIntent().getStringExtra("content");
		realInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");
		if (content == null) {
			content = "";
		}

		TextView titleTextView = findViewById(R.id.m_title_tv);
		titleTextView.setText("配音需求");
		applyImmersiveTop(findViewById(R.id.title_layout));

		// Example: anchorname A with samplename S shows 主播：A（S）; an empty sample name leaves just
		// 主播：A.
		String anchor = "主播：" + realInfo.anchorname;
		if (!StringUtil.isEmpty(realInfo.samplename)) {
			anchor = anchor + "（" + realInfo.samplename + "）";
		}
		((TextView) findViewById(R.id.m_anchor_tv)).setText(anchor);
		((TextView) findViewById(R.id.m_content_tv)).setText(content);
		((TextView) findViewById(R.id.m_size_tv)).setText(content.length() + "字");

		speedEdit = findViewById(R.id.m_speed_et);
		volumeEdit = findViewById(R.id.m_volume_et);
		feelEdit = findViewById(R.id.m_feel_et);
		otherEdit = findViewById(R.id.m_other_et);
		phoneEdit = findViewById(R.id.m_phone_et);
		// The phone number is pre-filled from the logged-in session and stays editable; the edited
		// value is what goes into RealInfo.
		phoneEdit.setText(UserSession.getInstance().telephone);

		findViewById(R.id.m_back_iv).setOnClickListener(this);
		findViewById(R.id.m_next_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m_back_iv:
			finish();
			break;
		case R.id.m_next_tv:
			// Fields are trimmed and keep their labels even when empty, so the note always has
			// four parts: with only speed filled as 快 it reads 语速：快|音量：|感情：|其他：.
			realInfo.text = content;
			// textlength is the character count as a string, so a 120-character text gives "120",
			// the same number shown in m_size_tv.
			realInfo.textlength = String.valueOf(content.length());
			//语速|音量|感情|其他，与订单详情的格式相同
			realInfo.note = "语速：" + speedEdit.getText().toString().trim()
					+ "|音量：" + volumeEdit.getText().toString().trim()
					+ "|感情：" + feelEdit.getText().toString().trim()
					+ "|其他：" + otherEdit.getText().toString().trim();
			realInfo.telephone = phoneEdit.getText().toString().trim();
			// Cleared every time so no trade number already carried in the RealInfo is passed on.
			realInfo.originTradeNo = "";

			// The dialog starts RealPayActivity (pay or audition) and then closes this step.
			AuditionDialog dialog = new AuditionDialog(this);
			dialog.setRealInfo(realInfo);
			dialog.setAuditionListener(this::finish);
			dialog.show();
			break;
		}
	}
}
