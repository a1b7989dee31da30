/*
 * Fetches a poster code in two chained network steps: first an access token, then, with that
 * token, the code image, which is shown in the poster's image view. Every outcome of either step
 * closes the loading dialog on the UI thread, and errors go through showFailure. The loaded flag
 * links loading to saving, so the poster is captured only after a code image has been shown.
 */
package com.my.peiyine.ui.usercenter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.WeixinClient;
import com.my.peiyine.callback.listener.StatusCallback;

/**
 * 专属推广海报：先取小程序接口凭证，再取带当前用户 ID 的小程序码，放在海报上；海报可保存到相册。
 */
public class QrCodeActivity2 extends BaseActivity {
    private ImageView qrCodeIv;
    /**
     * Set to true only on the UI thread, once a non-null code image is shown. A failed or empty
     * load leaves it false.
     */
    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode2);
        applyImmersiveTop(findViewById(R.id.title_layout));
        ((TextView) findViewById(R.id.m_title_tv)).setText("专属海报");
        qrCodeIv = findViewById(R.id.m_qrcode_iv);
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.m_save_tv).setOnClickListener(v -> savePoster());
        loadQrCode();
    }

    private void loadQrCode() {
        showLoadingSimple("海报生成中...");
        final WeixinClient weixinClient = new WeixinClient(this);
        weixinClient.getAccessToken(new StatusCallback() {
            @Override
            public void onSuccess(String token) {
                // The second request needs the token from the first, so it starts inside this
                // callback, and the same client handles both steps.
                weixinClient.getUnlimitedQrCode(token, new WeixinClient.QrCodeCallback() {
                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        runOnUiThread(() -> {
                            dismissLoading();
                            // A success that brings no bitmap is treated as a failure for the
                            // user.
                            if (bitmap == null) {
                                toast("海报生成失败");
                                return;
                            }
                            qrCodeIv.setImageBitmap(bitmap);
                            loaded = true;
                        });
                    }

                    @Override
                    public void onFailed(String cause) {
                        showFailure(cause);
                    }
                });
            }

            @Override
            public void onFailed(String cause) {
                showFailure(cause);
            }
        });
    }

    /**
     * Shared by the errors of both steps: it closes the loading dialog and shows the cause on the
     * UI thread.
     */
    private void showFailure(final String cause) {
        runOnUiThread(() -> {
            dismissLoading();
            toast(cause);
        });
    }

    private void savePoster() {
        if (!loaded) {
            toast("海报还没有生成");
            return;
        }
        View poster = findViewById(R.id.m_poster_ll);
        // Renders the whole poster view, not just the code, into a bitmap of the view's current
        // on-screen size.
        Bitmap bitmap = Bitmap.createBitmap(poster.getWidth(), poster.getHeight(), Bitmap.Config.ARGB_8888);
        poster.draw(new Canvas(bitmap));
        // A null uri means the media store did not store the image.
        String uri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "poster" + System.currentTimeMillis(), "");
        toast(uri != null ? "已保存到相册" : "保存失败");
    }
}
