/*
 * SurfaceView that shows a camera's preview. It registers itself as its holder's callback in the
 * constructor. It starts the preview when the surface exists, restarts it on resize and stops it
 * on destroy. The Camera is passed in and is never opened or released here.
 */
package com.my.peiyine.bl.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * 相机预览：Surface 建好后开始预览，竖屏显示，Surface 销毁时停止预览
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        // Registering here is what makes the three surface callbacks below run at all.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            // A fixed 90° turn for portrait display, whatever the device rotation.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            DebugLogger.log("camera preview: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Nothing to attach when the surface is gone.
        if (holder.getSurface() == null) {
            return;
        }
        try {
            // The preview is stopped before the display is re-bound on each change and then
            // started again.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            DebugLogger.log("camera preview: " + e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // Only stops the preview; the camera is never released by this class.
            camera.stopPreview();
        } catch (RuntimeException e) {
            DebugLogger.log("camera preview: " + e);
        }
    }
}
