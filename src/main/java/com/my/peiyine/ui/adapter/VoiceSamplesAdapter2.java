/*
 * Lists text samples, each row showing the sample text and a use button. The button passes the
 * row's type id, voice id and text to the registered listener. Without a listener, the tap does
 * nothing.
 */
package com.my.peiyine.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.TextSamples;

import java.util.ArrayList;
import java.util.List;

/**
 * Text samples of one category. Tapping "使用" hands the sample's type, voice id and text to the
 * listener.
 */
public class VoiceSamplesAdapter2 extends BaseAdapter {
    private final Activity activity;
    private List<TextSamples.ItemsBean> items = new ArrayList<>();
    private OnTextClickListener listener;

    public interface OnTextClickListener {
        void onTextClick(String type, String voiceId, String text);
    }

    public VoiceSamplesAdapter2(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<TextSamples.ItemsBean> items) {
        // Kept by reference and not null-checked here. getCount treats null as empty.
        this.items = items;
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_text_sample, parent, false);
        }
        // Captured as final so the click lambda sends this row's data, even when the view was last
        // bound to another position.
        final TextSamples.ItemsBean item = items.get(position);
        ((TextView) convertView.findViewById(R.id.m_text_tv)).setText(item.getText());
        // A new listener replaces the old one on every bind, so a recycled row never reports the
        // sample it showed before.
        convertView.findViewById(R.id.m_use_tv).setOnClickListener(v -> {
            if (listener != null) {
                // The listener is read at click time, so a listener set after the rows were bound
                // still receives the tap.
                listener.onTextClick(item.getTypeId(), item.getVoiceId(), item.getText());
            }
        });
        return convertView;
    }
}
