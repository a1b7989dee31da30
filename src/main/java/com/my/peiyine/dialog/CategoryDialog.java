/*
 * Shows a grid of categories in a dialog and reports the one the user taps. onCreate first uses
 * the list cached by CloudDataStore; if that list is null or empty, it fetches it through
 * AlbumService and parses the JSON with Gson. Both paths store the list in cateList and post
 * message 1000, and the handler then hands that list to the adapter. A tap sends the entry's
 * iconurl, type and typename to the listener and closes the dialog, so setListener must be called
 * before the user can tap.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.my.peiyine.cloud.file.ScreenUtil;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.AlbumService;
import com.my.peiyine.bl.bizinterface.model.CloudDetails;
import com.my.peiyine.bl.bizinterface.model.Data;
import com.my.peiyine.cloud.file.ScreenUtil;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.data.CloudDataStore;
import com.my.peiyine.ui.adapter.CateAdapter;

import java.util.List;

public class CategoryDialog extends Dialog implements AdapterView.OnItemClickListener {

    public CategoryDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    Context context;
    GridView cateGridView;
    CateAdapter cateAdapter;
    List<CloudDetails> cateList;
    OnCategorySelectedListener listener;
    // Message 1000 pushes the current category list into the grid
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1000) {
                cateAdapter.setData(cateList);
                cateAdapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    private void loadCategories() {
        new AlbumService(context).getAlbumList(new StatusCallback() {
            @Override
            public void onSuccess(String content) {
                Data albumData = new Gson().fromJson(content, Data.class);
                // Replaces the list that item positions are looked up in; the message below makes
                // the grid show the same list.
                cateList = albumData.data;
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFailed(String code, String msg) {
                ReportUtils.notifyFailed(this, code, msg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cate);
        // The width is the screen width less 80 dp (converted to pixels by ScreenUtil), and the
        // height wraps the content.
        getWindow().setLayout(ScreenUtil.getScreenWidth(context) - ScreenUtil.dp2px(context, 80.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        cateGridView = findViewById(R.id.m_cate_gv);
        cateAdapter = new CateAdapter(context);
        cateGridView.setAdapter(cateAdapter);
        cateGridView.setOnItemClickListener(this);
        cateList = CloudDataStore.getInstance(context).getCloudDetails();
        // A null or empty cache means nothing to show, so fall back to the network; either way the
        // grid is filled only through message 1000.
        if (cateList == null || cateList.size() == 0) {
            loadCategories();
        } else {
            handler.sendEmptyMessage(1000);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position indexes cateList, which matches the grid because the handler gives the adapter
        // this same list.
        listener.onCategorySelected(cateList.get(position).iconurl, cateList.get(position).type, cateList.get(position).typename);
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops any message 1000 still queued so the stopped dialog is not refreshed.
        handler.removeCallbacksAndMessages(null);
    }

    public void setListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(String iconUrl, String type, String typeName);
    }
}
