/*
 * Grid adapter for screenshot paths: each cell loads its local image through ImageLoader, and its
 * delete button passes the cell's position to an IntCallback. The adapter never removes anything
 * itself; the owner removes the entry from its list and refreshes.
 */
package com.my.peiyine.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.cloud.file.ImageLoader;

import java.util.List;

/**
 * 反馈截图的网格：每格一张本地图片，右上角的删除按钮把它的位置交给删除回调。
 */
public class PicAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Stored by reference; null shows an empty grid.
     */
    private List<String> data;
    private IntCallback onItemDeleteListener;

    public PicAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemDeleteListener(IntCallback onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_pic, viewGroup, false);
        }
        ImageView picIv = view.findViewById(R.id.m_pic_iv);
        // A loader is made on every bind, so a recycled cell gets the image for its new position.
        ImageLoader loader = ImageLoader.with(activity);
        loader.load(data.get(i));
        loader.into(picIv);
        view.findViewById(R.id.m_delete_iv).setOnClickListener(v -> {
            if (onItemDeleteListener != null) {
                // i is the position at bind time; after a deletion the owner must refresh so that
                // later cells rebind with their new positions.
                onItemDeleteListener.onCode(i);
            }
        });
        return view;
    }
}
