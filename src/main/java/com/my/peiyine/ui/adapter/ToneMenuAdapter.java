/*
 * Feeds an AdapterView with menu entries, each row showing the entry's image and name plus a
 * marker icon visible only on the selected row. Rows are recycled through a holder stored in the
 * view's tag, so id lookups happen only when a row is first inflated. The selected index lives
 * here, starts at 0 and is changed through setSelectedPosition, which redraws the whole list so
 * the marker moves.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.MenuData;

import java.util.ArrayList;

public class ToneMenuAdapter extends BaseAdapter {
    Context context;
    ArrayList<MenuData> menuItems;
    /**
     * Not checked against the list size; an index matching no row leaves every marker hidden.
     */
    private int selectedPosition = 0; // 默认选中第一项

    public ToneMenuAdapter(Context context, ArrayList<MenuData> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids follow positions rather than particular entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ToneMenuViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is attached as the tag for later reuse.
        if (convertView == null) {
            holder = new ToneMenuViewHolder();
            convertView = View.inflate(this.context, R.layout.tone_item, null);
            holder.iconView = convertView.findViewById(R.id.menu_img);
            holder.nameText = convertView.findViewById(R.id.menu_name);
            holder.selectIcon = convertView.findViewById(R.id.select_img);
            convertView.setTag(holder);

        } else {
            holder = (ToneMenuViewHolder) convertView.getTag();

        }
        // Image and name are set on every call because a recycled row still holds the previous
        // entry's content.
        holder.iconView.setImageResource(
            menuItems.get(position).getMenuImgId()
        );
        holder.nameText.setText(
            menuItems.get(position).getMenuName()
        );
        // 仅在项目被选中时显示图标，其他情况隐藏
        if (selectedPosition == position) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    /**
     * 设置选中的音色位置
     * @param position 选中项的位置
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Redraws all visible rows, which clears the marker from the old row and shows it on the
        // new one.
        notifyDataSetChanged(); // 刷新列表
    }
    
    /**
     * 获取当前选中的位置
     * @return 当前选中项的位置
     */
    public int getSelectedPosition() {
        return this.selectedPosition;
    }
    
    private class ToneMenuViewHolder {
        ImageView iconView;
        TextView nameText;
        ImageView selectIcon;
    }
}
