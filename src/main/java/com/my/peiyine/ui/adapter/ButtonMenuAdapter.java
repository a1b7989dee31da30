/*
 * Renders a fixed set of labels as menu buttons and highlights one selected index. The constructor
 * copies the string array into a list. getView draws the selected position with the theme
 * background and white text, and every other position with the black background and dark grey
 * text.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.peiyine.R;

import java.util.ArrayList;

public class ButtonMenuAdapter extends BaseAdapter {
    Context context;
    ArrayList items;
    LayoutInflater inflater = null;

    private int selected = 0;

    public ButtonMenuAdapter(Context context, String[] data) {
        this.context = context;
        items = new ArrayList();
        // Each label is copied into the list, so later changes to the array do not reach the menu.
        for (int i = 0; i< data.length; i++) {
            items.add(data[i]);
        }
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
        // The inflater is fetched from the context only when a new row must be inflated; recycled
        // rows skip this step.
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.button_menu_item, null);
        }

        final TextView setting_text = convertView.findViewById(R.id.content_btn);
        setting_text.setText(items.get(position) + "");
        // With selected 0 and labels {A, B}, A gets theme_btn_bg_c1 with white text and B gets
        // black_btn_bg with color_333333. Both branches set background and colour, so a recycled
        // row never keeps its old style.
        if (position == selected) {
            setting_text.setBackgroundResource(R.drawable.theme_btn_bg_c1);
            setting_text.setTextColor(Color.WHITE);
        } else {
            setting_text.setBackgroundResource(R.drawable.black_btn_bg);
            setting_text.setTextColor( ContextCompat.getColor(context, R.color.color_333333));
        }

        return convertView;
    }

    /**
     * Changes the highlight only on the next redraw, so callers need notifyDataSetChanged. There
     * is no range check, and an index outside the list highlights nothing.
     */
    public void setSelected(int s) {
        this.selected = s;
    }

    public int getSelected() {
        return selected;
    }
}
