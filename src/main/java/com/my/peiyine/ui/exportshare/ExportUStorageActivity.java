/*
 * Shows a status line and fills it from an asynchronous query to ExportShareManager2, both when
 * the screen opens and on each tap of the query button. Each query first resets the text to a
 * pending message, so a repeated tap shows progress rather than the old answer.
 */
package com.my.peiyine.ui.exportshare;

import android.os.Bundle;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.exportshare.ExportShareManager2;

/**
 * Result of an export to a U-disk. The work has been uploaded by ExportShareManager2; this screen
 * asks the server whether the file has been saved to the U-disk (code 1) and shows the answer.
 * The query runs once on opening and again on "查看结果".
 */
public class ExportUStorageActivity extends BaseActivity {
    /** Path of the U-disk export result on the app's server. */
    private static final String RESULT_PATH = "/export/ustorage";

    private TextView statusTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_u_storage);
        applyImmersiveTop(findViewById(R.id.title_layout));
        statusTv = findViewById(R.id.m_status_tv);
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.m_query_tv).setOnClickListener(v -> queryResult());
        queryResult();
    }

    private void queryResult() {
        statusTv.setText("正在查询导出结果...");
        // The callback is wrapped in runOnUiThread, so the text is always set on the main thread
        // whatever thread delivers the result.
        ExportShareManager2.getInstance(this).queryExportResult(ApiClient.serverUrl() + RESULT_PATH, success -> runOnUiThread(() -> {
            // A result that arrives after the screen has started closing is dropped.
            if (!isFinishing()) {
                statusTv.setText(success ? "导出成功，文件已保存到U盘" : "尚未导出到U盘，请稍后再查看");
            }
        }));
    }
}
