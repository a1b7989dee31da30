/*
 * Builds the toast view for the toast library: a centered, white, 14sp TextView with the platform
 * message id, on a translucent dark rounded background whose sizes scale with screen density.
 */
package com.my.peiyine.support;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.hjq.toast.config.IToastStyle;

/**
 * The app's toast: white text on a dark rounded box.
 */
public class ToastStyle implements IToastStyle<TextView> {

    @Override
    public TextView createView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        textView.setId(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        // 12dp horizontal and 6dp vertical padding; at density 3 that is 36px and 18px.
        int padding = (int) (12 * density);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        // ARGB with alpha 0xCC, about 80% opaque black.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        textView.setBackground(background);
        return textView;
    }
}
