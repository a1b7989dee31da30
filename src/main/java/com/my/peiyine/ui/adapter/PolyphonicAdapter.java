/*
 * Adapts an array of strings to list rows, each showing one string in the single TextView of
 * adapter_polyphonic; the array is supplied after construction through setItems, and a null array
 * shows no rows.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.peiyine.R;

public class PolyphonicAdapter extends BaseAdapter {
    Context context;
    String[] items;

    public PolyphonicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0:items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the string at this position; this only works after setItems has been given a
        // non-null array.
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PolyphonicViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_polyphonic,null);
            viewHolder = new PolyphonicViewHolder();
            viewHolder.itemText = convertView.findViewById(R.id.m_txt_tv);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (PolyphonicViewHolder) convertView.getTag();
        }
        viewHolder.itemText.setText(items[position]);
        return convertView;
    }


    /**
     * Only replaces the array reference; the caller must call notifyDataSetChanged for the list to
     * redraw with it.
     */
    public void setItems(String[] items) {
        this.items = items;
    }

    private static class PolyphonicViewHolder{
        TextView itemText;
    }
}
