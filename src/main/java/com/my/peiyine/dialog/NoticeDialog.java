/*
 * Shows either a conduct notice or a violation warning, depending on type and violationCount. Both
 * must be set before the dialog is first shown, because onCreate reads them only once. In the
 * warning case the confirm button opens AddGroupActivity before closing; every other click path
 * only dismisses.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.ui.usercenter.AddGroupActivity;
import com.my.widget.GradientView;

public class NoticeDialog extends Dialog implements View.OnClickListener {

    ImageView closeButton;
    TextView tipView;
    ImageView noticeIcon;

    GradientView sureButton;

    int violationCount;

    /**
     * 类型：1是通知
     * 2是违规
     */
    int type;

    Context context;

    public NoticeDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notice);

        closeButton = (ImageView) findViewById(R.id.m_close_iv);
        noticeIcon = (ImageView) findViewById(R.id.m_notice_iv);
        tipView = (TextView) findViewById(R.id.m_tip_tv);
        sureButton = (GradientView) findViewById(R.id.m_sure_tv);

        // Only type 1 takes the notice branch; any other value, not just 2, gets the violation
        // icon, text and support label.
        if(type == 1){
            noticeIcon.setImageResource(R.mipmap.icon_notice);
            tipView.setText("本平台始终拥护中国共产党的领导，坚持一个中国原则，坚决抵制任何反动言论，立志建设一个美好的网络环境，您如果在使用中出现不合规发言，平台将在提醒后采取强制封号措施，为了您能正常使用本平台对话，请您在使用中理智文明发言。");
            sureButton.setText("确定");
        }else {
            noticeIcon.setImageResource(R.mipmap.icon_speak_tip);
            // With a remote ban threshold of 3, a count of 1 or 2 shows the warning naming 3,
            // while a count of 3 or more shows the contact-support text.
            if(violationCount < RemoteConfig.getInstance().getBanNum()){
                tipView.setText("您的账号存在违规，请注意违规"+RemoteConfig.getInstance().getBanNum()+"次后账号即将封禁。");
            }else {
                tipView.setText("您的账号存在违规，请联系客服解封");
            }

            sureButton.setText("联系客服");
        }
        sureButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

    }

    public void setType(int type){
        this.type = type;
    }

    public void setViolationCount(int violationCount){
        this.violationCount = violationCount;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m_close_iv) {
            dismiss();
        } else if (id == R.id.m_sure_tv) {
            // Checks for exactly 2, so a type other than 1 or 2 shows the violation layout but its
            // button only dismisses.
            if(type == 2){
                Intent intent = new Intent(context, AddGroupActivity.class);
                context.startActivity(intent);
            }
            dismiss();
        }
    }
}
