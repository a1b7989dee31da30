/*
 * Lists WriteInfo question and answer pairs in item_ai_work rows, using a ViewHolder. In mode 2
 * each row shows a check box; each click saves its state in the public checkedMap by position, and
 * every bind restores it, so a recycled row never keeps another row's tick.
 */
package com.my.peiyine.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.WriteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Saved AI works. Mode 1 browses; mode 2 shows a check box per row, kept in checkedMap by position.
 */
public class AIWorkAdapter extends BaseAdapter {
    private final Activity activity;
    private List<WriteInfo> works = new ArrayList<>();
    /**
     * Only 2 shows the check boxes; 1 or any other value hides them.
     */
    private int mode = 1;
    /**
     * Keyed by list position, not by item, and setData does not clear it; a position with no entry
     * counts as unchecked.
     */
    public HashMap<Integer, Boolean> checkedMap = new HashMap<>();

    public AIWorkAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setData(List<WriteInfo> works) {
        // Stores the caller's list without notifying; getCount treats null as no rows.
        this.works = works;
    }

    @Override
    public int getCount() {
        return works == null ? 0 : works.size();
    }

    @Override
    public Object getItem(int position) {
        return works.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_ai_work, parent, false);
            holder = new ViewHolder();
            holder.questionTv = (TextView) convertView.findViewById(R.id.m_question_tv);
            holder.answerTv = (TextView) convertView.findViewById(R.id.m_answer_tv);
            holder.checkCb = (CheckBox) convertView.findViewById(R.id.m_check_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WriteInfo info = works.get(position);
        holder.questionTv.setText(info.question);
        holder.answerTv.setText(info.answer);
        holder.checkCb.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        // Set on every bind because convertView may still carry a previous row's checked state.
        Boolean checked = checkedMap.get(position);
        holder.checkCb.setChecked(checked != null && checked);
        // Replaced on each bind so it captures this row's position. The click has already toggled
        // the box, so isChecked is the new state.
        holder.checkCb.setOnClickListener(v -> checkedMap.put(position, ((CheckBox) v).isChecked()));
        return convertView;
    }

    static class ViewHolder {
        TextView questionTv;
        TextView answerTv;
        CheckBox checkCb;
    }
}
