/*
 * Grid adapter that shows one drawable per cell from an int array of resource ids; setIcons swaps
 * the array and redraws.
 */
package com.my.peiyine.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.my.peiyine.R;

/**
 * Grid of membership benefit images (one image per cell), shown under the plans.
 */
public class PowerAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Starts empty, so the grid has no cells until setIcons is called.
     */
    private int[] icons = new int[0];

    public PowerAdapter(Activity activity) {
        this.activity = activity;
    }

    /** Replaces the benefit images and redraws the grid. */
    public void setIcons(int[] icons) {
        // null is treated as no icons, giving a count of 0.
        this.icons = icons == null ? new int[0] : icons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the resource id boxed as an Integer.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_power, parent, false);
        }
        ImageView iconView = convertView.findViewById(R.id.icon_iv);
        // Every bind sets the image, so a recycled cell never keeps its old icon.
        iconView.setImageResource(icons[position]);
        return convertView;
    }
}
