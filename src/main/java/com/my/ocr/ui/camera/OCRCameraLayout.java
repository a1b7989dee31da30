/*
 * A plain FrameLayout with both standard constructors, so it can be built from code or XML; it
 * adds no behaviour.
 */
package com.my.ocr.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 裁剪区的容器：图片、裁剪框和遮罩叠放在一起
 */
public class OCRCameraLayout extends FrameLayout {

    public OCRCameraLayout(Context context) {
        super(context);
    }

    public OCRCameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
