/*
 * Asks whether to continue a purchase as a trial (audition) or as a regular payment, then opens
 * RealPayActivity in the chosen mode. The caller sets the RealInfo and the completion callback
 * before the dialog is shown. onCreate sizes the window and binds both buttons to onClick. onClick
 * marks the info, passes it to the activity in the intent, notifies the callback and dismisses.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.peiyine.cloud.file.ScreenUtil;
import com.my.peiyine.callback.listener.VoidCallback;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.ui.real.RealPayActivity;

public class AuditionDialog extends Dialog implements View.OnClickListener {
    /**
     * Shared with RealPayActivity: onClick overwrites its isaudition flag before sending it as the
     * "realInfo" extra, so setRealInfo must be called before any button is tapped.
     */
    RealInfo realInfo;
    TextView cancelTv;
    Context context;

    TextView sureTv;
    VoidCallback auditionListener;

    public AuditionDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        // The m_cancle_tv button starts the regular flow with isaudition "0" and type "pay". The
        // m_sure_tv button below sends "1" and "audition". Both branches then call onDone and
        // dismiss, so the listener must be set too.
        if (id == R.id.m_cancle_tv) {
            realInfo.isaudition = "0";
            intent.setClass(context, RealPayActivity.class);
            intent.putExtra("type","pay");
            intent.putExtra("realInfo", realInfo);
            context.startActivity(intent);
            auditionListener.onDone();
            dismiss();
        } else if (id == R.id.m_sure_tv) {
            realInfo.isaudition = "1";
            intent.setClass(context, RealPayActivity.class);
            intent.putExtra("type","audition");
            intent.putExtra("realInfo", realInfo);
            context.startActivity(intent);
            auditionListener.onDone();
            dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_audition);


        // The width is the screen width minus 80dp and the height follows the content. For
        // example, where 80dp is 240px, a 1080px screen gives an 840px dialog.
        getWindow().setLayout(ScreenUtil.getScreenWidth(context) - ScreenUtil.dp2px(80, context), ViewGroup.LayoutParams.WRAP_CONTENT);

        sureTv = findViewById(R.id.m_sure_tv);
        cancelTv = findViewById(R.id.m_cancle_tv);

        sureTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }

    public void setRealInfo(RealInfo realInfo) {
        this.realInfo = realInfo;
    }

    public void setAuditionListener(VoidCallback auditionListener) {
        this.auditionListener = auditionListener;
    }
}
