/*
 * Confirms using a music task as the background music. The caller sets the task and the callback
 * before show, because onCreate reads the task once to fill in the name, size and price. The
 * confirm handler then writes two SettingsStore values and reports back.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.callback.listener.BoolCallback;
import com.my.peiyine.cloud.file.SettingsStore;

/**
 * Asks whether a downloaded (or imported) music task becomes the background music. "使用" stores
 * it as the background music ("name;localPath") and calls the callback with true; "取消" only
 * closes the dialog.
 */
public class DownloadDialog extends Dialog {
    private DownloadTask task;
    private BoolCallback callback;

    public DownloadDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }

    public void setCallback(BoolCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        TextView titleTv = findViewById(R.id.m_title_tv);
        TextView sizeTv = findViewById(R.id.m_size_tv);
        TextView priceTv = findViewById(R.id.m_price_tv);
        if (task != null) {
            titleTv.setText(task.name);
            // A null size leaves the line blank; otherwise a size of "3.5" reads "大小：3.5M".
            sizeTv.setText(task.size == null ? "" : "大小：" + task.size + "M");
            // Paid music is charged when the work is exported, not here.
            priceTv.setText(task.score > 0 ? "价格：" + task.score + "金币" : "免费");
        }
        findViewById(R.id.m_cancel_tv).setOnClickListener(v -> dismiss());
        findViewById(R.id.m_sure_tv).setOnClickListener(v -> {
            if (task != null) {
                SettingsStore.getInstance().setBackgroundMusicName(task.name);
                // The name is written twice: alone, and joined to the local path by ';' in the
                // path value.
                SettingsStore.getInstance().setBackgroundMusicPath(task.name + ";" + task.localPath);
            }
            // Dismisses before the callback, so the caller already sees a closed dialog when it
            // reacts.
            dismiss();
            if (callback != null) {
                callback.onToggle(true);
            }
        });
    }
}
