/*
 * Encodes a string as a QR code bitmap and writes it to a file as JPEG. saveQrCode() checks the
 * text, asks ZXing for a w-by-h module matrix and paints each cell into an ARGB pixel array. When
 * a logo is supplied, it passes the result through overlayLogo() to centre the logo at one fifth
 * of the code's width. The boolean result is true only when compression to the file succeeds.
 */
package com.my.peiyine.cloud.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeGenerator {
    // 将字符串生成二维码图片

    public static boolean saveQrCode(Context context, String type, String name, int w, int h, Bitmap bitmap, String filePath) {
        // Stays false on empty text, an encoding or file error, or a failed logo overlay; only the
        // JPEG write can set it.
        boolean result = false;

        // URL为空则直接返回
        if (name == null || "".equals(name)) {
            return false;
        }

        // URL不合法
        if (name != null && !"".equals(name)) {
            int length = name.length();
            if (length < 1) {
                Toast.makeText(context, "URL不合法", Toast.LENGTH_SHORT).show();
                return false;
            }

        } else {
            return false;
        }


        try {

            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H lets the code be read with roughly 30% of it damaged, which leaves room for
            // the logo drawn over the centre.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            // 去掉白色边框
            hints.put(EncodeHintType.MARGIN, 0);

            QRCodeWriter writer = new QRCodeWriter();
            // 构造编码好的二维码
            BitMatrix bitMatrix = writer.encode(name, BarcodeFormat.QR_CODE, w, h, hints);

            // 生成
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Any type other than "black" draws the dark modules in gray.
                        if(type.equals("black")){
                            // Pixels are stored row by row, so for w = 200 the cell at x = 3, y =
                            // 2 lands at index 2 * 200 + 3 = 403, matching setPixels with stride
                            // w.
                            pixels[y * w + x] = 0xff000000;
                        }else{
                            pixels[y * w + x] = 0xff999999;
                        }

                    } else {
                        //背景颜色,白色
                        pixels[y * w + x] = 0xffffffff;
                    }
                }
            }
            Bitmap b2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            b2.setPixels(pixels, 0, w, 0, 0, w, h);

            if(bitmap != null){//如果需要在二维码中显示LOGO
                b2 = overlayLogo(b2,bitmap);
            }

            // 保存为JPEG文件
            if (b2 != null) {
                // Quality 100 keeps JPEG artefacts off module edges; a path that cannot be opened
                // throws FileNotFoundException, caught below as an IOException, leaving result
                // false.
                result = b2.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(filePath));

            }

        } catch (WriterException | IOException e) {
            e.printStackTrace();
        }
        return result;

    }
    /**
     * Here bitmap is the QR image and target is the logo, the reverse of the names the caller
     * uses. A zero-sized QR yields null, which makes saveQrCode skip writing; a null or empty logo
     * returns the QR unchanged.
     */
    private static Bitmap overlayLogo(Bitmap bitmap, Bitmap target) {
        if (bitmap == null) {
            return null;
        }
        if (target == null) {
            return bitmap;
        }
        //获取原图片和水印图片的宽高
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int targetWidth = target.getWidth();
        int targetHeight = target.getHeight();
         Bitmap newBitmap = null;
        if (bitmapWidth == 0 || bitmapHeight == 0) {
            return null;
        }
        if (targetWidth == 0 || targetHeight == 0) {
            return bitmap;
        }
        // One factor for both axes keeps the logo's aspect ratio while making its width a fifth of
        // the QR width.
        float scaleX = bitmapWidth * 1.0f / 5 / targetWidth;
        Bitmap canvasBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        try { //把原始图片和水印图片叠加
            Canvas canvas = new Canvas(canvasBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Scaling about the centre keeps the logo centred: for a 500 px QR and a 250 px logo,
            // the scale is 500 / 5 / 250 = 0.4, and the logo placed at 125 maps to 250 + (125 -
            // 250) * 0.4 = 200, so it spans 200 to 300.
            canvas.scale(scaleX, scaleX, bitmapWidth / 2, bitmapHeight / 2);
            canvas.drawBitmap(target, (bitmapWidth - targetWidth) / 2, (bitmapHeight - targetHeight)
                    / 2, null);//绘制水印
            canvas.save();
            canvas.restore();
            newBitmap = canvasBitmap;
        }
        catch (Exception e) {
            e.getStackTrace();
        }
        return newBitmap;
    }
}
