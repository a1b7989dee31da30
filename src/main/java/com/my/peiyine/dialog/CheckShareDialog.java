/*
 * Shows a share prompt with a close icon, an export/cancel button and a confirm button, and
 * reports the choice through an integer callback. The type string, set before showing, decides the
 * export button's label in onCreate. It also decides in onClick whether that button reports
 * anything. For "cloud" the button reads as MP3 export and reports 0; otherwise it acts as cancel.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.cloud.file.ScreenUtil;
import com.my.peiyine.cloud.file.ScreenUtil;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.R;
import com.my.widget.GradientView;

public class CheckShareDialog extends Dialog implements View.OnClickListener {
    Context context;
    ImageView closeIv;
    IntCallback exportListener;
    GradientView exportTv;
    GradientView sureTv;
    TextView tipTv;
    /**
     * Read with equals in both onCreate and onClick, so setType must be called with a non-null
     * value before the dialog is shown.
     */
    String type;

    public CheckShareDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close icon dismisses without a callback. Export reports code 0 only when type is
        // "cloud" and otherwise just dismisses. Confirm always reports 1 before dismissing.
        if (id != R.id.m_close_iv){
            if (id == R.id.m_export_tv){
                if (type.equals("cloud")){
                    exportListener.onCode(0);
                }
                dismiss();
            }else if (id == R.id.m_sure_tv){
                exportListener.onCode(1);
                dismiss();
            }
        }else {
            dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_check_share);

        getWindow().setLayout(ScreenUtil.getScreenWidth(context) - ScreenUtil.dp2px(context, 80), ViewGroup.LayoutParams.WRAP_CONTENT);

        closeIv = findViewById(R.id.m_close_iv);
        exportTv = findViewById(R.id.m_export_tv);
        sureTv = findViewById(R.id.m_sure_tv);
        tipTv = findViewById(R.id.m_tip_tv);

        if (type.equals("cloud")){
            exportTv.setText("导出MP3");
        }else {
            exportTv.setText("取消");
        }

        // The tip is HTML so that the leading note marker can be coloured. It tells the user that
        // downloading audio uses the export button and needs no share.
        tipTv.setText(Html.fromHtml("<font color='#FF3333'>注：</font>下载音频文件直接选择 “导出mp3”按钮，下载音 频无需分享。"));

        closeIv.setOnClickListener(this);
        exportTv.setOnClickListener(this);
        sureTv.setOnClickListener(this);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setExportListener(IntCallback exportListener) {
        this.exportListener = exportListener;
    }
}
