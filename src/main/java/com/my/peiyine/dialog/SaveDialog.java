/*
 * Confirms saving a WriteInfo. The message names the list the work will appear in, and confirming
 * inserts it through WorkDao, shows a toast, dismisses and then reports code 1 to the callback.
 * Cancel only dismisses and reports nothing.
 */
package com.my.peiyine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.WriteInfo;
import com.my.peiyine.business.db.WorkDao;
import com.my.peiyine.callback.listener.IntCallback;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

/**
 * Asks whether to keep an AI work; "保存" stores it with WorkDao and answers code 1.
 */
public class SaveDialog extends Dialog {
    private final Activity activity;
    private WriteInfo writeInfo;
    private IntCallback callback;

    public SaveDialog(Activity activity) {
        super(activity, R.style.DialogStyle);
        this.activity = activity;
    }

    public void setWriteInfo(WriteInfo writeInfo) {
        this.writeInfo = writeInfo;
    }

    public void setCallback(IntCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save);
        // setWriteInfo must be called before the first show, since writeInfo.type is read here.
        TextView messageTv = (TextView) findViewById(R.id.m_message_tv);
        // Type 1 works are listed under 历史记录, the others under 保存记录.
        messageTv.setText(writeInfo.type == 1 ? "保存到历史记录?" : "保存到保存记录?");
        findViewById(R.id.m_cancel_tv).setOnClickListener(v -> dismiss());
        findViewById(R.id.m_sure_tv).setOnClickListener(v -> {
            // The insert runs on the main thread before the dialog closes, and the callback fires
            // only after it returns, so a caller that reloads its list on code 1 sees the new
            // work.
            WorkDao.getInstance().insert(writeInfo);
            ToastUtil.show(activity, "保存成功!");
            dismiss();
            if (callback != null) {
                callback.onCode(1);
            }
        });
    }
}
