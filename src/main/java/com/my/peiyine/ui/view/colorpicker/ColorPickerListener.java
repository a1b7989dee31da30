/*
 * Callbacks from ColorPickerDialog for the final colour, each interim change, and dismissal.
 */
package com.my.peiyine.ui.view.colorpicker;

import com.my.peiyine.dialog.ColorPickerDialog;

/**
 * 颜色选择弹窗的回调
 */
public interface ColorPickerListener {
    void onColorSelected(ColorPickerDialog dialog, int color);

    void onColorChanged(ColorPickerDialog dialog, int color);

    void onDismissed(ColorPickerDialog dialog);
}
