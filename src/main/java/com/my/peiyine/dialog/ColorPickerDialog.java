/*
 * Builds the palette once in the constructor and shows it as a screen-wide grid anchored at the
 * bottom, whose cells are plain views painted with each color. A click reports the color through
 * onColorChanged and then onColorSelected before dismissing. Every way of closing, including a
 * pick or the cancel text, ends in onDismissed through the dismiss listener.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.my.peiyine.R;
import com.my.peiyine.cloud.file.ScreenUtil;
import com.my.peiyine.ui.view.colorpicker.ColorPickerListener;

/**
 * 颜色选择弹窗：一格一种颜色，点选即回调 onColorSelected 并关闭。
 * showAlpha 为 true 时每种颜色再给一个半透明的色块。
 */
public class ColorPickerDialog extends Dialog {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA, Color.GRAY, 0xFF795548};
    private final Context mContext;
    private final int[] colors;
    private final ColorPickerListener listener;

    public ColorPickerDialog(Context context, int color, boolean showAlpha, ColorPickerListener listener) {
        super(context, R.style.DialogStyle);
        mContext = context;
        this.listener = listener;
        // Slot 0 holds the caller's current color, followed by the 12 fixed ones, so count is 13
        // and the grid has 13 cells, or 26 with alpha.
        int count = COLORS.length + 1;
        colors = new int[showAlpha ? count * 2 : count];
        colors[0] = color;
        System.arraycopy(COLORS, 0, colors, 1, COLORS.length);
        for (int i = count; i < colors.length; i++) {
            // Each second-half cell copies the cell count places earlier with its alpha replaced
            // by 0x80, e.g. 0xFFFF0000 becomes 0x80FF0000. Without alpha the loop starts at the
            // array end and does nothing.
            colors[i] = (colors[i - count] & 0x00FFFFFF) | 0x80000000;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_picker);
        getWindow().setLayout(ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        GridView colorGv = findViewById(R.id.m_color_gv);
        colorGv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return colors.length;
            }

            @Override
            public Object getItem(int position) {
                return colors[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused and just repainted; each gets the full column width
                // and a height of 36 dp.
                View view = convertView != null ? convertView : new View(mContext);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(36)));
                view.setBackgroundColor(colors[position]);
                return view;
            }
        });
        colorGv.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onColorChanged(this, colors[position]);
                listener.onColorSelected(this, colors[position]);
            }
            // Dismissing after the callbacks means onDismissed comes last for a pick.
            dismiss();
        });
        findViewById(R.id.m_cancel_tv).setOnClickListener(v -> dismiss());
        setOnDismissListener(d -> {
            if (listener != null) {
                listener.onDismissed(this);
            }
        });
    }

    public void showPicker() {
        show();
    }
}
