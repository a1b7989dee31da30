/*
 * Shows PersonalInfo records in item_history rows, with time and content on each row; setData
 * swaps the list and refreshes at once.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.PersonalInfo;

import java.util.List;

/**
 * 个人信息收集清单的记录列表：每行一条记录的收集时间和内容。
 */
public class HistoryAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Null until setData; getCount treats null as no rows, so getView is not reached.
     */
    private List<PersonalInfo> data;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PersonalInfo> data) {
        this.data = data;
        // Notifies by itself, so callers need no separate refresh.
        notifyDataSetChanged();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Only new rows are inflated. The views are found again on every bind, and both texts
            // are overwritten.
            view = LayoutInflater.from(context).inflate(R.layout.item_history, viewGroup, false);
        }
        PersonalInfo info = data.get(i);
        ((TextView) view.findViewById(R.id.m_time_tv)).setText(info.time);
        ((TextView) view.findViewById(R.id.m_content_tv)).setText(info.content);
        return view;
    }
}
