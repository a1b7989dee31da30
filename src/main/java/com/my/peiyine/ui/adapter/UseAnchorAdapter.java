/*
 * Shows the anchors for multi-role dubbing in a grid, with one extra cell after the last anchor.
 * getCount adds one for that cell, getItem returns null for it, and getView draws it with a stock
 * add icon and no frame. The selected position is held here and set by the caller. getView frames
 * that anchor's avatar, and getSelectedAnchor resolves it, falling back to the first anchor.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.AnchorDetail;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the anchors used in multi-role dubbing, plus a trailing "更多" cell (position
 * data.size()) that the caller turns into the full anchor picker. The selected anchor is framed.
 */
public class UseAnchorAdapter extends BaseAdapter {
    private final Context context;
    private List<AnchorDetail.AnchorBean> data = new ArrayList<>();
    /**
     * Starts at 0, so the first anchor is framed until the caller picks another. It is not checked
     * against the list size when set.
     */
    private int selectedPosition = 0;

    public UseAnchorAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AnchorDetail.AnchorBean> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** The selected anchor; the first one when the selection is out of range, null without anchors */
    public AnchorDetail.AnchorBean getSelectedAnchor() {
        if (data.isEmpty()) {
            return null;
        }
        if (selectedPosition < 0 || selectedPosition >= data.size()) {
            return data.get(0);
        }
        return data.get(selectedPosition);
    }

    @Override
    public int getCount() {
        // With three anchors the count is 4: positions 0 to 2 are anchors and position 3 is the
        // trailing cell.
        return data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_use_anchor, parent, false);
        }
        ImageView headIv = convertView.findViewById(R.id.m_head_iv);
        ImageView svipIv = convertView.findViewById(R.id.m_svip_iv);
        TextView nameTv = convertView.findViewById(R.id.m_name_tv);
        // The trailing cell returns early. It clears the background and hides the badge because a
        // recycled view may previously have shown an anchor.
        if (position == data.size()) {
            headIv.setImageResource(android.R.drawable.ic_input_add);
            headIv.setBackgroundColor(Color.TRANSPARENT);
            svipIv.setVisibility(View.GONE);
            nameTv.setText("更多");
            return convertView;
        }
        AnchorDetail.AnchorBean bean = data.get(position);
        nameTv.setText(bean.getName());
        // The badge shows only when the issvip value is exactly the string "1". Any other value,
        // null included, hides it.
        svipIv.setVisibility("1".equals(bean.getIssvip()) ? View.VISIBLE : View.GONE);
        // Without an icon URL, the default avatar is set directly instead of starting a load.
        if (StringUtil.isEmpty(bean.getIcon())) {
            headIv.setImageResource(R.drawable.avatar_default);
        } else {
            ImageLoader.with(context).circleCrop()
                    .setPlaceholder(R.drawable.avatar_default, R.drawable.avatar_default)
                    .load(bean.getIcon()).into(headIv);
        }
        // The background is set on every bind, so a recycled cell loses the frame once it is no
        // longer the selected position.
        headIv.setBackgroundColor(position == selectedPosition ? Color.parseColor("#FF3366CC") : Color.TRANSPARENT);
        return convertView;
    }
}
