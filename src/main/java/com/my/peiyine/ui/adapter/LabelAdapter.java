/*
 * Binds an array of labels, plus an optional parallel array of tags, to item_label cells. A cell
 * with an empty label keeps its space but is invisible and disabled. The label at the public
 * selectedPosition is drawn in theme_color and the others in title_txt. A non-empty tag shows a
 * badge.
 */
package com.my.peiyine.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.peiyine.R;
import com.my.utils.strings.StringUtil;

/**
 * Anchor type labels of the grid in AnchorActivity. The row at selectedPosition is highlighted; a
 * type tag ("1" new, others marked) shows a badge; an empty label (unused collection slot) is
 * hidden.
 */
public class LabelAdapter extends BaseAdapter {
    private final Activity activity;
    private String[] labels = new String[0];
    private String[] tags;
    /**
     * Public so the owner can set it directly; the colors change only after notifyDataSetChanged.
     * It starts at 0, the first cell.
     */
    public int selectedPosition = 0;

    public LabelAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setLabels(String[] labels) {
        // Replaces the array without notifying.
        this.labels = labels;
    }

    public void setTags(String[] tags) {
        // May be null or shorter than labels; getView checks both cases.
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return labels == null ? 0 : labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The empty collection slot cannot be tapped. */
    @Override
    public boolean areAllItemsEnabled() {
        // Reports that some cells may be disabled; isEnabled gives the answer for each cell.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // A null or empty label makes the cell disabled.
        return !StringUtil.isEmpty(labels[position]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_label, parent, false);
        }
        TextView labelTv = (TextView) convertView.findViewById(R.id.m_label_tv);
        ImageView tagIv = (ImageView) convertView.findViewById(R.id.m_tag_iv);
        String label = labels[position];
        // INVISIBLE rather than GONE, so an empty slot still takes up its place in the grid. It is
        // reset to VISIBLE on every bind because cells are recycled.
        convertView.setVisibility(StringUtil.isEmpty(label) ? View.INVISIBLE : View.VISIBLE);
        labelTv.setText(label);
        labelTv.setTextColor(ContextCompat.getColor(activity,
                position == selectedPosition ? R.color.theme_color : R.color.title_txt));
        // A missing tag means no badge; e.g. with 5 labels and 3 tags, cells 3 and 4 get none.
        String tag = tags != null && position < tags.length ? tags[position] : null;
        if (StringUtil.isEmpty(tag)) {
            tagIv.setVisibility(View.GONE);
        } else {
            tagIv.setVisibility(View.VISIBLE);
            // Only "1" gets icon_anchor_new; any other non-empty tag gets icon_anchor_tag.
            tagIv.setImageResource("1".equals(tag) ? R.mipmap.icon_anchor_new : R.mipmap.icon_anchor_tag);
        }
        return convertView;
    }
}
