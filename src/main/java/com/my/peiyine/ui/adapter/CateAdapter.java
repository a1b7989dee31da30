/*
 * Binds CloudDetails categories to item_cate grid cells, each with an icon and a name.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.CloudDetails;
import com.my.peiyine.cloud.file.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Category grid of the works-collection editor: each cell shows the category icon and name.
 */
public class CateAdapter extends BaseAdapter {
    private final Context context;
    private List<CloudDetails> data = new ArrayList<>();

    public CateAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CloudDetails> data) {
        // Null becomes an empty list; no notify is sent, so callers refresh the grid themselves.
        this.data = data == null ? new ArrayList<CloudDetails>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CloudDetails getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cate, parent, false);
        }
        CloudDetails details = getItem(position);
        // With no holder, the views are looked up again on every bind.
        ImageView iconView = convertView.findViewById(R.id.m_icon_iv);
        TextView nameView = convertView.findViewById(R.id.m_name_tv);
        // Each bind starts a load of this cell's iconurl, showing default_pic as placeholder, so a
        // recycled cell asks for its new position's icon.
        ImageLoader.with(context).placeholder(R.mipmap.default_pic).load(details.iconurl).into(iconView);
        nameView.setText(details.typename);
        return convertView;
    }
}
