/*
 * Turns the string passed in the "qrcode" extra into a 600 by 600 black QR image, writes it to the
 * app's QR image path, and then decodes that file back for display. The decoded bitmap is kept in
 * a field and is the only thing the save button uses, so saving works only after generation has
 * succeeded.
 */
package com.my.peiyine.ui.usercenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.cloud.file.QrCodeGenerator;
import com.my.peiyine.cloud.file.StoragePaths;

import java.io.File;

/**
 * 邀请二维码：把网页传来的文字（extra "qrcode"）生成二维码图片显示出来，可保存到相册。
 */
public class QrCodeActivity extends BaseActivity {
    private Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        applyImmersiveTop(findViewById(R.id.title_layout));
        ((TextView) findViewById(R.id.m_title_tv)).setText("邀请二维码");
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.m_save_tv).setOnClickListener(v -> saveToAlbum());

        String data = getIntent().getStringExtra("qrcode");
        String path = StoragePaths.qrCodeImagePath();
        // Creates the folder for the image path so the generator can write the file there.
        new File(path).getParentFile().mkdirs();
        // When this returns false, qrBitmap stays null and the save button does nothing.
        if (QrCodeGenerator.saveQrCode(this, "black", data, 600, 600, null, path)) {
            qrBitmap = BitmapFactory.decodeFile(path);
            ((ImageView) findViewById(R.id.m_qrcode_iv)).setImageBitmap(qrBitmap);
        } else {
            toast("二维码生成失败");
        }
    }

    private void saveToAlbum() {
        if (qrBitmap == null) {
            return;
        }
        // insertImage returns null when the media store does not take the image. The millisecond
        // suffix gives each save its own title.
        String uri = MediaStore.Images.Media.insertImage(getContentResolver(), qrBitmap, "qrcode" + System.currentTimeMillis(), "");
        toast(uri != null ? "已保存到相册" : "保存失败");
    }
}
