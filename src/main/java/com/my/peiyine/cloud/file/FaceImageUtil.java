/*
 * Draws titles and grid numbers onto copies of a bitmap, and cuts a bitmap into grid pieces. The
 * drawing methods share textPaint, which turns a dp size into pixels. Each returns a new mutable
 * ARGB_8888 copy, so the input bitmap is not drawn on. The three layout methods differ only in the
 * row count they pass to drawNumbers, which always uses three columns.
 */
package com.my.peiyine.cloud.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.my.peiyine.bl.bizinterface.model.ImagePiece;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面图片的绘制：左上角、右上角标题，宫格序号，以及按宫格切成小图。
 * 字号和边距都按 dp 计算。
 */
public class FaceImageUtil {

    /** Draws the text at the top left, paddings in dp from the edges. */
    public static Bitmap drawTextOnBitmap(Context context, Bitmap bitmap, String text, int size, int color, int paddingLeft, int paddingTop) {
        return addLeftTitle(context, bitmap, text, size, color, paddingLeft, paddingTop);
    }

    public static Bitmap addLeftTitle(Context context, Bitmap bitmap, String text, int size, int color, int paddingLeft, int paddingTop) {
        Paint paint = textPaint(context, size, color);
        Rect bounds = new Rect();
        // The text's bounds height is added to the top padding because drawText takes a baseline,
        // so the glyphs sit below the padding rather than rising above it.
        paint.getTextBounds(text, 0, text.length(), bounds);
        return drawText(bitmap, text, paint, ScreenUtil.dp2px(context, paddingLeft),
                ScreenUtil.dp2px(context, paddingTop) + bounds.height());
    }

    /** Draws the text at the top right, paddings in dp from the right and top edges. */
    public static Bitmap addRightTitle(Context context, Bitmap bitmap, String text, int size, int color, int paddingRight, int paddingTop) {
        Paint paint = textPaint(context, size, color);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // x is the bitmap width minus the text width minus the right padding in pixels; for
        // example, a 1080 px bitmap, 200 px of text and 16 px of padding give x = 864.
        return drawText(bitmap, text, paint, bitmap.getWidth() - bounds.width() - ScreenUtil.dp2px(context, paddingRight),
                ScreenUtil.dp2px(context, paddingTop) + bounds.height());
    }

    /** 一行三格的序号 */
    public static Bitmap drawLayoutOne(Context context, Bitmap bitmap, boolean ascending, int size, int color) {
        return drawNumbers(context, bitmap, 1, ascending, size, color);
    }

    /** 两行六格的序号 */
    public static Bitmap drawLayoutTwo(Context context, Bitmap bitmap, boolean ascending, int size, int color) {
        return drawNumbers(context, bitmap, 2, ascending, size, color);
    }

    /** 三行九格的序号 */
    public static Bitmap drawLayoutThree(Context context, Bitmap bitmap, boolean ascending, int size, int color) {
        return drawNumbers(context, bitmap, 3, ascending, size, color);
    }

    /** Cuts the bitmap into cols x rows pieces, row by row from the top left. */
    public static List<ImagePiece> splitBitmap(Bitmap bitmap, int cols, int rows) {
        List<ImagePiece> pieces = new ArrayList<>();
        // Integer division drops the remainder, so edge pixels that do not fill a whole piece are
        // left out; for example, 1000 px in 3 columns gives 333 px pieces covering 999 px. A cols
        // or rows value of 0 throws ArithmeticException.
        int pieceWidth = bitmap.getWidth() / cols;
        int pieceHeight = bitmap.getHeight() / rows;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                ImagePiece piece = new ImagePiece();
                piece.bitmap = Bitmap.createBitmap(bitmap, col * pieceWidth, row * pieceHeight, pieceWidth, pieceHeight);
                pieces.add(piece);
            }
        }
        return pieces;
    }

    /** Numbers each cell of a 3-column grid at its centre: 1..n, or n..1 when not ascending. */
    private static Bitmap drawNumbers(Context context, Bitmap bitmap, int rows, boolean ascending, int size, int color) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = textPaint(context, size, color);
        paint.setTextAlign(Paint.Align.CENTER);
        int count = rows * 3;
        float cellWidth = result.getWidth() / 3f;
        float cellHeight = result.getHeight() / (float) rows;
        for (int i = 0; i < count; i++) {
            // When not ascending with 2 rows, count is 6, so the cells read 6, 5, 4 on the top row
            // and 3, 2, 1 below.
            String number = String.valueOf(ascending ? i + 1 : count - i);
            float x = (i % 3 + 0.5f) * cellWidth;
            // ascent is negative, so subtracting half of descent plus ascent lowers the baseline
            // until the text is centred on the cell's middle.
            float y = (i / 3 + 0.5f) * cellHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(number, x, y, paint);
        }
        return result;
    }

    private static Paint textPaint(Context context, int size, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(ScreenUtil.dp2px(context, size));
        return paint;
    }

    /**
     * x and y give the left end of the text's baseline in pixels.
     */
    private static Bitmap drawText(Bitmap bitmap, String text, Paint paint, float x, float y) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawText(text, x, y, paint);
        return result;
    }
}
