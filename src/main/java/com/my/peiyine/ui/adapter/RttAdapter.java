/*
 * List adapter over a string array of recognition languages. The row at the selected index is
 * drawn in the theme colour and the rest in the title text colour. Both setters redraw the list.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.peiyine.R;

/**
 * 录音转文字的识别语言列表，选中的一行用主题色显示
 */
public class RttAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, and null input is replaced by an empty array, so getCount never sees null.
     */
    private String[] data = new String[0];
    /**
     * -1 marks no selection, so every row uses the normal colour.
     */
    private int selected = -1;

    public RttAdapter(Context context) {
        this.context = context;
    }

    public void setData(String[] data) {
        this.data = data == null ? new String[0] : data;
        notifyDataSetChanged();
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public String getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // The root of the platform simple_list_item_1 layout is a TextView, which makes this cast
        // hold.
        TextView textView = (TextView) convertView;
        textView.setText(data[position]);
        textView.setTextColor(ContextCompat.getColor(context, position == selected ? R.color.theme_color : R.color.title_txt));
        return convertView;
    }
}
