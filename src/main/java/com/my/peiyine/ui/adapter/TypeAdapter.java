/*
 * Binds a list of anchor category items to a grid, one cell per item, and each cell shows only the
 * item's name; the list is supplied after construction.
 */
package com.my.peiyine.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.AnchorTypes;

import java.util.List;

/**
 * Grid of real-anchor categories; each cell shows the category name.
 */
public class TypeAdapter extends BaseAdapter {
    private final Activity activity;
    private List<AnchorTypes.ItemsBean> items;

    public TypeAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The list is kept by reference; the caller notifies the grid.
     */
    public void setItems(List<AnchorTypes.ItemsBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list, which is the state before setItems is first called, counts as an empty
        // grid.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, because the name text is the only thing that differs
        // per position and it is reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_real_type, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.m_name_tv)).setText(items.get(position).getName());
        return convertView;
    }
}
