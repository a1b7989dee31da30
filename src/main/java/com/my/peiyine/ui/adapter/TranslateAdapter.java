/*
 * Feeds a ListView with translation records, where each row shows the creation time, the source
 * text and the translated text, each prefixed by its language name. A tick icon appears only while
 * edit mode is on. The caller sets the list and the mode, then notifies the view. Selection is
 * read from each record's isSelect flag, so changing a choice means updating the record and
 * refreshing.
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
import com.my.peiyine.bl.bizinterface.model.TranslateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音翻译的记录列表：原文和译文一组；编辑模式下显示勾选框
 */
public class TranslateAdapter extends BaseAdapter {
    private final Context context;
    private List<TranslateInfo> data = new ArrayList<>();
    private boolean editMode;

    public TranslateAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TranslateInfo> data) {
        // A null list becomes an empty one, so getCount and getView never dereference null. Any
        // other list is kept by reference, and changes to it show after the next notify.
        this.data = data == null ? new ArrayList<>() : data;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // Only stores the flag. Rows pick it up the next time they are bound, so the caller must
        // notify the adapter for the tick icons to appear or disappear.
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public TranslateInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view is set again on each call, tick visibility included.
        // Otherwise a reused row would keep the previous record's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_translate, parent, false);
        }
        TranslateInfo info = data.get(position);
        ImageView choiceIv = convertView.findViewById(R.id.m_choice_iv);
        choiceIv.setVisibility(editMode ? View.VISIBLE : View.GONE);
        choiceIv.setImageResource(info.isSelect ? R.mipmap.icon_choose : R.mipmap.icon_unchoose);
        ((TextView) convertView.findViewById(R.id.m_time_tv)).setText(info.creatTime);
        ((TextView) convertView.findViewById(R.id.m_from_tv)).setText(info.fromLgName + "：" + info.fromTxt);
        ((TextView) convertView.findViewById(R.id.m_to_tv)).setText(info.toLgName + "：" + info.toTxt);
        return convertView;
    }
}
