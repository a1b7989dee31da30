/*
 * Adapts a list of texts to wheel rows. getItem inflates a row view or reuses one, finds its
 * TextView, fills it from getItemText and sizes it by whether the index equals currentIndex.
 * Subclasses supply getItemsCount and getItemText. Every TextView styled is remembered in
 * itemViews, which grows with each new row view and is never cleared here.
 */
package com.my.widget.wheelview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wheel adapter whose rows are a text view inside the item layout. The row at currentIndex is
 * drawn at maxTextSize, the others at minTextSize; every text view handed out is kept in
 * getItemViews() so the caller can restyle the rows as the wheel turns.
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    /**
     * Fixed at construction, so the enlarged row stays at this index however far the wheel is
     * scrolled.
     */
    private final int currentIndex;
    private final int maxTextSize;
    private final int minTextSize;
    private final ArrayList<View> itemViews = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentIndex,
                                       int maxTextSize, int minTextSize) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
        this.inflater = LayoutInflater.from(context);
    }

    /** Id of the text view inside the item layout (0 = the layout itself is the text view). */
    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** The text views handed out so far, one per row view. */
    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        // Indexes outside 0..getItemsCount()-1 yield null instead of a row; with 5 items, index 5
        // or -1 returns null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            // Inflates with attachToRoot false so that the wheel, not the inflater, adds the row
            // to parent.
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = itemTextResourceId == 0 && convertView instanceof TextView
                ? (TextView) convertView : (TextView) convertView.findViewById(itemTextResourceId);
        if (textView != null) {
            // A recycled convertView carries a TextView that is already recorded, so the contains
            // check keeps one entry per view.
            if (!itemViews.contains(textView)) {
                itemViews.add(textView);
            }
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            // Example: with currentIndex 2, max 24 and min 14, row 2 gets 24 and rows 0, 1 and 3
            // get 14.
            textView.setTextSize(index == currentIndex ? maxTextSize : minTextSize);
        }
        return convertView;
    }
}
