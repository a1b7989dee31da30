/*
 * Draws a darkened overlay with a clear card-shaped window whose size comes from the view and the
 * mask type; type 0 draws nothing.
 */
package com.my.ocr.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 卡片遮罩：框外变暗，框内是卡片的位置。类型 1、2 为身份证正反面，11 为银行卡，0 为无遮罩
 */
public class MaskView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private int maskType;

    public MaskView(Context context) {
        super(context);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMaskType() {
        return maskType;
    }

    public void setMaskType(int maskType) {
        this.maskType = maskType;
        // invalidate redraws the overlay with the new frame shape.
        invalidate();
    }

    /** The card frame: 90% of the width, centred, in the card's aspect ratio (bank card 1.59, ID card 1.58). */
    public Rect getFrameRect() {
        int w = getWidth();
        int h = getHeight();
        int frameW = (int) (w * 0.9f);
        // For a 1000×1600 view, frameW is 900 and frameH is 900/1.58 = 569, giving (50, 515, 950,
        // 1084); a copy is returned so callers cannot change the field.
        int frameH = (int) (frameW / (maskType == 11 ? 1.59f : 1.58f));
        frame.set((w - frameW) / 2, (h - frameH) / 2, (w + frameW) / 2, (h + frameH) / 2);
        return new Rect(frame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskType == 0) {
            return;
        }
        Rect rect = getFrameRect();
        Path path = new Path();
        // Even-odd filling leaves the area inside both rectangles unfilled, so only the part
        // outside the frame is darkened.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRect(rect.left, rect.top, rect.right, rect.bottom, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        // Alpha 0x99 lets the image beneath show through the darkened area.
        paint.setColor(0x99000000);
        canvas.drawPath(path, paint);
        // A white 4 px border marks the frame edge.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect, paint);
    }
}
