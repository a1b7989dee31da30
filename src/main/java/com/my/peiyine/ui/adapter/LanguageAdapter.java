/*
 * Feeds a Spinner with Language entries. The closed view and the drop-down rows use the platform's
 * simple spinner layouts, whose root is a TextView, and each shows getLanguage().
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.translate.asr.data.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音翻译的语种下拉列表
 */
public class LanguageAdapter extends BaseAdapter {
    private final Context context;
    private List<Language> data = new ArrayList<>();

    public LanguageAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Language> data) {
        // Null becomes an empty list, and the spinner is refreshed right away.
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Language getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    /**
     * Reuses convertView as it is and casts it to TextView, which relies on the caller passing
     * back a view made from the same platform layout.
     */
    private View bind(int layout, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(data.get(position).getLanguage());
        return convertView;
    }
}
