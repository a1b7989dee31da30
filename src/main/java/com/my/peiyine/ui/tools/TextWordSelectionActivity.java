/*
 * Lets the user pick a .txt, .doc or .docx file from external storage and returns it to the
 * calling screen. onCreate builds the views, then startScan shows a loading dialog and runs a
 * recursive scan on a background thread that fills the shared fileList. When the scan ends, the UI
 * thread hides the dialog and hands the list to the adapter. Text typed in the search box filters
 * the adapter. The next button returns the chosen item as the "data" extra with RESULT_OK, or
 * shows an error dialog when no valid item is chosen.
 */
package com.my.peiyine.ui.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.dialog.LoadingDialog;
import com.my.peiyine.dialog.MessageDialog2;
import com.my.peiyine.ui.adapter.Mp3SelectAdapter;
import com.my.utils.strings.StringUtil;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextWordSelectionActivity extends BaseActivity {
    private EditText searchEdit;
    private RecyclerView recyclerView;
    private Mp3SelectAdapter adapter;
    /**
     * Shared between the scan thread, which appends to it, and the adapter, which is given this
     * same object in initView.
     */
    private List<Mp3Info> fileList = new ArrayList<>();
    /**
     * Created on the first startScan call and reused; the scan hides it from the UI thread when it
     * finishes.
     */
    LoadingDialog loadingDialog3;

    private void initView() {
        ((TextView)findViewById(R.id.title)).setText("提取Txt/Word");
        this.applyImmersiveTop(this.findViewById(R.id.head));
        this.findViewById(R.id.back).setOnClickListener(this::onBackClick);


        recyclerView = findViewById(R.id.recycler_view);
        searchEdit = findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is registered before the adapter is assigned below, so a null
                // adapter is skipped.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Mp3SelectAdapter(this);
        // Both calls get the same list object, so files the scan adds later are in the source data
        // the filter works from.
        adapter.setItems(fileList);
        adapter.setSourceData(fileList);
        recyclerView.setAdapter(adapter);

        this.findViewById(R.id.m_next_tv).setOnClickListener(this::onNextClick);

    }

    // Walks the directory tree and collects .txt/.doc/.docx files into fileList.
    private List<Mp3Info> scanTextFiles(File[] files) {
        // listFiles gives null for an unreadable folder; a nested null only ends that branch,
        // while a top-level null makes doScan keep the old list.
        if (files == null) return null;

        for (File file : files) {
            if (file.isDirectory()) {
                // The recursive result is ignored because every level appends straight into
                // fileList.
                scanTextFiles(file.listFiles());
            } else {
                String name = file.getName();
                // The suffix match is case-sensitive, so "notes.TXT" is skipped.
                if (name.endsWith(".txt") || name.endsWith(".doc") || name.endsWith(".docx")) {
                    Mp3Info itemMp3 = new Mp3Info();
                    itemMp3.setFileName(name);
                    itemMp3.setUrl(file.getAbsolutePath());
                    itemMp3.setDuration(FileUtil.getDuration(MyApplication.getInstance(),file));
                    fileList.add(itemMp3);

                }
            }
        }
        return fileList;
    }

    private void onBackClick(View v) {
        onBackPressed();
    }
    private void doScan() {
        List<Mp3Info> scanned = scanTextFiles(Environment.getExternalStorageDirectory().listFiles());
        if (scanned != null) {
            // On success, scanned is fileList itself, so this keeps the same object the adapter
            // holds.
            fileList = scanned;
        }
        DebugLogger.log(fileList.size());
        // Dialog and adapter updates must run on the UI thread, not the scan thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog3 != null) {
                    loadingDialog3.hideDialog();
                }
                DebugLogger.log("扫描完成");
                if (adapter != null) {
                    adapter.getFilter();
                    adapter.setSourceData(fileList);
                }
            }
        });
    }

    private void onNextClick(View v) {
        // A position of -1 means no item is chosen.
        int position = adapter.getChosenPosition();
        if (position == -1) {
            showNoSelectionDialog();
        } else {
            // Also rejects a position past the items now shown, such as position 5 with only 3
            // items.
            if(adapter.getItems() ==null || position >= adapter.getItems().size()) {
                showNoSelectionDialog();
                return;
            }
            Mp3Info mp3Info = (Mp3Info) adapter.getItems().get(position);
            // An empty title is filled from the file name via FileUtil.removeExtension.
            if(StringUtil.isEmpty(mp3Info.getTitle())) {
                mp3Info.setTitle(FileUtil.removeExtension(mp3Info.getFileName()));
            }
             Intent intent = new Intent();
            intent.putExtra("data", mp3Info);
            setResult(Activity.RESULT_OK, intent);
            finish();


        }
    }

    private void showNoSelectionDialog() {

        final MessageDialog2 dialog = new MessageDialog2(this);

        dialog.setTitle("出错了");

        dialog.setMessage("请先选择文件，然后才可以进入下一步！");

        dialog.setButton("知道了", 0, 0, new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                dialog.dismiss();

            }

        });

        dialog.show();
    }

    private void startScan() {

        // With storage not mounted, no dialog is shown and the list stays empty.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (loadingDialog3 == null) {
                loadingDialog3 = new LoadingDialog(this, "扫描中...");
                loadingDialog3.setCanceledOnTouchOutside(false);
            }

            loadingDialog3.showDialog();

            new Thread(() -> {
                doScan();
            }).start();

        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt_word);
        // initView must come first, so the adapter already holds fileList before the scan thread
        // starts filling it.
        initView();
        startScan();

    }
}
