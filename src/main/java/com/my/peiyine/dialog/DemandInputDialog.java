/*
 * Collects a free-text improvement request, folds it into the note of a RealInfo supplied
 * beforehand, and opens RealPayActivity with that record as an audition. setRealInfo must be
 * called before the confirm button is pressed, because onClick changes and forwards that same
 * object. An empty input only shows a toast and keeps the dialog open.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.cloud.file.ScreenUtil;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.ui.real.RealPayActivity;
import com.my.utils.strings.StringUtil;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

public class DemandInputDialog extends Dialog implements View.OnClickListener {

    ImageView closeButton;
    TextView sureButton;
    EditText inputEdit;
    String inputText;

    RealInfo realInfo;

    Context context;

    public DemandInputDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_try);
        Window window = getWindow();
        // Width is the screen width minus 40dp converted to pixels, so on a 1080px screen at
        // density 3 the dialog is 1080 - 120 = 960px wide.
        window.setLayout(ScreenUtil.getScreenWidth(context) - ScreenUtil.dp2px(40, context), WindowManager.LayoutParams.WRAP_CONTENT);

        closeButton = (ImageView) findViewById(R.id.m_close_iv);
        sureButton = (TextView) findViewById(R.id.m_sure_tv);
        inputEdit = (EditText) findViewById(R.id.m_input_et);

        sureButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

    }

    public void setRealInfo(RealInfo realInfo){
        this.realInfo = realInfo;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m_close_iv) {
            dismiss();
        } else if (id == R.id.m_sure_tv) {
            inputText = inputEdit.getText().toString();
            if(StringUtil.isEmpty(inputText)){
                ToastUtil.show(context,"请输入改进意见");
            }else {
                Intent intent = new Intent();
                // These changes are made on the RealInfo instance the caller passed to
                // setRealInfo, since only the reference was stored.
                realInfo.originTradeNo = "";
                realInfo.status = "1";
                // The pipe is escaped because split takes a regex. A note with more than four
                // segments, such as a|b|c|d|e, gets the text appended after a semicolon; otherwise
                // a new segment is added, so a|b|c becomes a|b|c|需求：text.
                String[] temp = realInfo.note.split("\\|");
                if(temp.length > 4){
                    realInfo.note = realInfo.note +";"+ inputText;
                }else {
                    realInfo.note = realInfo.note + "|需求：" +inputText ;
                }

                intent.setClass(context, RealPayActivity.class);
                intent.putExtra("type", "audition");
                intent.putExtra("realInfo", realInfo);
                context.startActivity(intent);
                dismiss();
            }
        }
    }
}
