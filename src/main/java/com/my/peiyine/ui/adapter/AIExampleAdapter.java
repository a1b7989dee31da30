/*
 * Binds an array of example strings to item_ai_example rows, one TextView per row, in array order;
 * setExamples replaces the whole array.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.peiyine.R;

/**
 * Sample prompts of AIExampleDialog, one text row each, in array order.
 */
public class AIExampleAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty so that getCount works before setExamples is called.
     */
    private String[] examples = new String[0];

    public AIExampleAdapter(Context context) {
        this.context = context;
    }

    public void setExamples(String[] examples) {
        // Keeps the given array as it is and does not notify, so call notifyDataSetChanged
        // afterwards.
        this.examples = examples;
    }

    @Override
    public int getCount() {
        return examples.length;
    }

    @Override
    public Object getItem(int position) {
        return examples[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only new rows are inflated; recycled rows just get their text overwritten below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ai_example, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.m_example_tv)).setText(examples[position]);
        return convertView;
    }
}
