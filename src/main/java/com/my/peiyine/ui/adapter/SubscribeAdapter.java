/*
 * Feeds a ListView-style list of subscription records, one row each showing title and fee,
 * deduction time, and a status label. setSubscribes only replaces the list, so the caller has to
 * trigger a refresh for the rows to change. Rows reuse recycled views through a holder stored in
 * each view's tag.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.SubscribeBean;

import java.util.List;

public class SubscribeAdapter extends BaseAdapter {

    /**
     * Null until setSubscribes is called; getCount reports 0 for null, so no row is requested
     * before then.
     */
    public List<SubscribeBean> subscribes;
    Context context;

    static class SubscribeViewHolder {
        TextView descView;
        TextView deductTimeView;
        TextView typeView;
    }

    public SubscribeAdapter(Context context) {
        this.context = context;
    }

    public void setSubscribes(List<SubscribeBean> subscribes) {
        this.subscribes = subscribes;
    }

    @Override
    public int getCount() {
        return subscribes == null ? 0 : subscribes.size();
    }

    @Override
    public Object getItem(int position) {
        return subscribes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SubscribeViewHolder viewHolder;
        // The holder is stored in the view's tag so a recycled row skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_subscribe, null);

            viewHolder = new SubscribeViewHolder();
            viewHolder.descView = convertView.findViewById(R.id.desc);
            viewHolder.deductTimeView = convertView.findViewById(R.id.trade);
            viewHolder.typeView = convertView.findViewById(R.id.type_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SubscribeViewHolder) convertView.getTag();
        }

        // Joins title, three spaces, fee and a currency suffix: title "Monthly" with fee 15 shows
        // "Monthly   15元".
        viewHolder.descView.setText(subscribes.get(position).title + "   " + subscribes.get(position).fee + "元");
        viewHolder.deductTimeView.setText(subscribes.get(position).deducttime);
        // Status is compared as the string "1"; any other value gets the second label.
        if (subscribes.get(position).status.equals("1")) {
            viewHolder.typeView.setText("订阅中");
        } else {
            viewHolder.typeView.setText("已失效");
        }

        return convertView;
    }
}
