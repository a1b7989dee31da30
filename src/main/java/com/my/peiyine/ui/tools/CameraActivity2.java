/*
 * Runs a capture screen that previews camera 0, refocuses on a timer and on touch, and lets the
 * user either take a photo or pick one from the gallery, then passes the image path to
 * CropActivity and finishes. onResume opens the camera and stacks a CameraPreview and an
 * OverCameraView in the preview layout, and onPause releases them; the handler drives a repeating
 * focus loop between those two calls. Taking a photo freezes the preview and swaps the buttons
 * into a cancel/confirm state. Confirming writes the JPEG to a fixed file. Confirming and gallery
 * picking both compare a stored usage count with a remotely configured limit for non-VIP, non-SVIP
 * users, may show PhotoTipDialog first, and store the count plus one.
 */
package com.my.peiyine.ui.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.camera.CameraPreview;
import com.my.peiyine.bl.camera.OverCameraView;
import com.my.peiyine.bl.camera.PhotoFileUtils;
import com.my.peiyine.dialog.PhotoTipDialog;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.callback.listener.VoidCallback;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.ui.main.CropActivity;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity2 extends BaseActivity {

    @BindView(R.id.preview)
    FrameLayout mPreviewLayout;
    @BindView(R.id.m_cancle_iv)
    ImageView mCancleIv;
    @BindView(R.id.m_sure_iv)
    ImageView mSureIv;
    @BindView(R.id.light_button)
    ImageView mLightIv;
    @BindView(R.id.album_button)
    ImageView mAlbumIv;
    @BindView(R.id.take_photo_button)
    ImageView mTakePhotoIv;
    /**
     * Recreated on every onResume, so it always belongs to the current preview and camera.
     */
    OverCameraView focusOverlay;
    /**
     * Non-null only between onResume and onPause; onPause sets it back to null, so callbacks must
     * check it before use.
     */
    private Camera camera;
    ArrayList<Media> selectedMedia;
    String selectedPath;
    Unbinder unbinder;
    private boolean flashOn;
    /**
     * Set in onPictureTaken and cleared by the cancel button; savePhoto writes whatever is held
     * here.
     */
    private byte[] pictureData; // Stores raw JPEG from camera
    /**
     * Guards focusAt against overlapping requests; it is cleared by the autofocus callback, the
     * timeout, onDone, onPause or a new touch.
     */
    private boolean focusing = false;
    /**
     * Set when a capture is requested and blocks new focus requests until cancel or a focus onDone
     * clears it.
     */
    private boolean capturing = false;
    /**
     * Replaced on each focus request, so removeCallbacks only cancels the most recent timeout.
     */
    private Runnable focusResetRunnable;
    /**
     * Every message, whatever its what, triggers a focus at one fixed point; messages are queued
     * 1000 ms after resume and 500 ms after each completed focus, which forms a loop that only
     * onPause or onDestroy stops.
     */
    private final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            focusAt(528,1408);
            return false;
        }
    });

    /**
     * Ends a focus cycle: clears the guard flag and the overlay, and removes the pending 3 s
     * timeout so the timeout toast does not appear.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera cam) {
            focusing = false;
            focusOverlay.setFoucuing(false);
            focusOverlay.clearFocus();
            handler.removeCallbacks(focusResetRunnable); // Cancel reset if focused
        }
    };

    /**
     * The argument is the usage count read before the dialog check. It stores count + 1, writes
     * pictureData over the single file Camera.jpg in the image root, re-saves it through
     * PhotoFileUtils, restores the pre-capture buttons, then opens CropActivity on that path and
     * finishes. Example: a count of 2 is stored as 3.
     */
    private void savePhoto(int enter_btn_text) {
        CameraActivity2 act = this;
        String fileNamePath = StoragePaths.rootImgDirPath() + "Camera.jpg";// 设置输出的文件路径
        // The count is stored before the write, so it is incremented even if writing the file
        // fails.
        SettingsStore.getInstance().setFreeNum(enter_btn_text + 1);
        File photo = new File(fileNamePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(photo);
            fos.write(pictureData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Post-processing runs in finally whenever the stream was created, so it follows the
            // write whether or not the write succeeded.
            if (fos != null) {
                try {
                    fos.close();//关闭流
                    // The file is decoded, rotated by 0 degrees, and saved back to the same path
                    // before cropping.
                    Bitmap bitmap = BitmapFactory.decodeFile(fileNamePath);
                    bitmap= PhotoFileUtils.rotateBitmap(0,bitmap);
                    PhotoFileUtils.saveBitmap(bitmap,fileNamePath);

                    mLightIv.setVisibility(View.VISIBLE);
                    mCancleIv.setVisibility(View.GONE);
                    mAlbumIv.setVisibility(View.VISIBLE);
                    mSureIv.setVisibility(View.GONE);
                    mTakePhotoIv.setClickable(true);
                    Intent cropIntent = new Intent();
                    cropIntent.setClass(act, CropActivity.class);
                    cropIntent.putExtra("imagePath", fileNamePath);
                    startActivity(cropIntent);
                    act.finish();
                } catch (IOException e) {
                    act.setResult(1);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs 3 s after a focus request unless onAutoFocus removed it first. It shows a toast and
     * clears the guard so the next request can start.
     */
    private void onFocusTimeout() {
        Toast.makeText(this,"自动聚焦超时,请调整合适的位置拍摄！",0).show();
        focusing = false;
        focusOverlay.setFoucuing(false);
        focusOverlay.clearFocus();
    }
    /**
     * Opens the picker for one item under request code 66, which onActivityResult matches. The
     * usage count is stored as count + 1 as soon as the picker launches, before anything is
     * chosen.
     */
    private void openPicker(int enter_btn_text){
        Intent intent = new Intent();
        intent.setClass(this, PickerActivity.class);
        intent.putExtra("select_mode", 100);
        intent.putExtra("max_select_count",  1);

        this.startActivityForResult(intent, 66);
        SettingsStore.getInstance().setFreeNum(enter_btn_text + 1);
    }
    /**
     * Only one request runs at a time. If the camera is null or a capture is in progress, the flag
     * is still set and only the 3 s timeout clears it. When the overlay reports onDone, both flags
     * reset and the next loop message is queued.
     */
    private void focusAt(float x,float y) {
        if (!focusing) {
            focusing = true;
            if (camera != null && !capturing) {
                focusOverlay.focusAt(camera, autoFocusCallback,x,y,new VoidCallback(){

                    @Override
                    public void onDone() {
                        focusing = false;
                        capturing = false;
                        handler.sendEmptyMessageDelayed(100,500);
                    }
                });
            }
            // The timeout is scheduled even when no focus was actually started.
            focusResetRunnable = () -> onFocusTimeout();
            handler.postDelayed(focusResetRunnable, 3000);
        }
    }
    /**
     * Only request 66 is handled and resultCode is not checked. The first selected path goes to
     * CropActivity and the activity finishes; null data shows a toast, and an empty list does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 66) {
            //选择结果回调
            if(data != null) {
                selectedMedia = data.getParcelableArrayListExtra("select_result");
                if(selectedMedia.size() > 0){
                    selectedPath = selectedMedia.get(0).path;

                    Intent cropIntent = new Intent();
                    cropIntent.setClass(CameraActivity2.this, CropActivity.class);
                    cropIntent.putExtra("imagePath", selectedPath);
                    startActivity(cropIntent);
                    this.finish();
                }
            } else {
                ToastUtil.show(this,"视频文件出错，请重新选择文件！");
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Binds the views and the @OnClick handler; the camera is opened later in onResume, and
        // the unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this);

    }
    @Override
    protected void onDestroy() {
        // onPause normally leaves the camera null already, so this release only acts if the
        // activity is destroyed without pausing.
        super.onDestroy();
        if (camera != null) {
            camera.release();
        }
        handler.removeCallbacks(focusResetRunnable);
        handler.removeCallbacksAndMessages(null);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Clearing every message and runnable stops both the focus loop and any pending timeout
        // while the camera is gone.
        handler.removeCallbacksAndMessages(null);
        focusing = false;
        if (camera != null) {
            mPreviewLayout.removeAllViews();
            camera.release();
            camera = null;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // If a camera is still held, it is released and the old views are removed first, so
        // preview layers are not stacked twice.
        if (camera != null) {
            camera.release();
            mPreviewLayout.removeAllViews();
        }
        // The preview is added before the overlay so the overlay draws on top. The focus loop
        // starts 1000 ms later.
        camera = Camera.open(0);
        CameraPreview mPreview = new CameraPreview(this, camera);
        focusOverlay = new OverCameraView(CameraActivity2.this);
        mPreviewLayout.addView(mPreview);
        mPreviewLayout.addView(focusOverlay);
        handler.sendEmptyMessageDelayed(100,1000);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clearing the flag before calling focusAt lets a tap replace any focus request already in
        // progress.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            focusing = false;
            focusAt(x, y);
        }
        return super.onTouchEvent(event);
    }
    /**
     * Single dispatcher for all five buttons bound by ButterKnife.
     */
    @OnClick({R.id.m_cancle_iv, R.id.m_sure_iv, R.id.light_button,R.id.album_button, R.id.take_photo_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Returns to the live preview: the buttons go back to their pre-capture state, the
            // frozen photo is discarded, and focusing is allowed again.
            case R.id.m_cancle_iv: {
                mLightIv.setVisibility(View.VISIBLE);
                mCancleIv.setVisibility(View.GONE);
                mAlbumIv.setVisibility(View.VISIBLE);
                mSureIv.setVisibility(View.GONE);
                mTakePhotoIv.setClickable(true);
                camera.startPreview();
                pictureData = null;
                capturing = false;
            }
            break;
            // Users who are neither VIP nor SVIP and whose stored count has reached the remote
            // limit see PhotoTipDialog first; any code from its callback continues to savePhoto.
            // Example: with a limit of 3, a count of 3 shows the dialog, while a count of 2 saves
            // directly and stores 3.
            case R.id.m_sure_iv: {
                boolean isVip = UserManager.getInstance().isVip();
                boolean isSvip = UserManager.getInstance().isSvip();
                int 免费拍摄次数 = RemoteConfig.getInstance().getTakePictureFreeTime();

                int enter_btn_text = SettingsStore.getInstance().getFreeNum();
                if(!isVip && !isSvip && enter_btn_text >= 免费拍摄次数){
                    PhotoTipDialog photoTipDialog = new PhotoTipDialog(this);
                    photoTipDialog.setCallback(new IntCallback() {
                        @Override
                        public void onCode(int code) {
                            savePhoto(enter_btn_text);
                        }
                    });
                    photoTipDialog.show();
                } else {
                    savePhoto(enter_btn_text);
                }
            }
            break;
            case R.id.light_button: {
                // The flag and icon flip before the parameters are applied, so if the camera
                // rejects the change they stay flipped while only a toast is shown. Torch mode
                // keeps the light on continuously rather than firing with the shot.
                flashOn = !flashOn;
                mLightIv.setImageResource(flashOn ? R.drawable.bd_ocr_light_on : R.drawable.bd_ocr_light_off);
                try {
                    Camera.Parameters params = camera.getParameters();
                    params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                } catch (Exception e) {
                    Toast.makeText(this,"该设备不支持闪光灯",0).show();
                }
            }
                break;
            case R.id.album_button:{
                // Requests MANAGE_EXTERNAL_STORAGE through the custom interceptor. On grant, it
                // applies the same VIP and limit check as confirming and then opens the picker.
                XXPermissions.with(this)
                        .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                        .interceptor(new ExternalStoragePermissionInterceptor())
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                MyApplication.getInstance().initUmeng();
                                boolean isVip = UserManager.getInstance().isVip();
                                boolean isSvip = UserManager.getInstance().isSvip();
                                int 免费拍摄次数 = RemoteConfig.getInstance().getTakePictureFreeTime();

                                int enter_btn_text = SettingsStore.getInstance().getFreeNum();
                                if(!isVip && !isSvip && enter_btn_text >= 免费拍摄次数){
                                    PhotoTipDialog photoTipDialog = new PhotoTipDialog(CameraActivity2.this);
                                    photoTipDialog.setCallback(new IntCallback() {
                                        @Override
                                        public void onCode(int code) {
                                            openPicker(enter_btn_text);
                                        }
                                    });
                                    photoTipDialog.show();
                                } else {
                                    openPicker(enter_btn_text);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean quick) {
                                // Denial falls through to the library's default handling.
                                OnPermissionCallback.super.onDenied(permissions, quick);
                            }
                        });
            }
            break;
            case R.id.take_photo_button:
                CameraActivity2 act = this;
                // Capture also requires the storage permission, and capturing is set before the
                // fast-click check, so even an ignored tap blocks focusing.
                XXPermissions.with(this)
                        .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                        .interceptor(new ExternalStoragePermissionInterceptor())
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                MyApplication.getInstance().initUmeng();
                                // A grant that arrives while paused finds the camera released.
                                if (camera == null) {
                                    return;
                                }
                                capturing = true;
                                // Ignore repeated taps within one second
                                if(CommonUtils.isFastClick(1000)) {
                                    return;
                                }
                                // Only the JPEG callback is supplied. It switches the buttons to
                                // cancel/confirm, disables the shutter, keeps the bytes and stops
                                // the preview, so the frame stays frozen until the user cancels or
                                // confirms.
                                camera.takePicture(null, null,null, new Camera.PictureCallback() {
                                    @Override
                                    public void onPictureTaken(byte[] data, Camera camera) {
                                        act.mLightIv.setVisibility(View.GONE);
                                        act.mCancleIv.setVisibility(View.VISIBLE);
                                        act.mAlbumIv.setVisibility(View.GONE);
                                        act.mSureIv.setVisibility(View.VISIBLE);
                                        act.mTakePhotoIv.setClickable(false);
                                        pictureData = data;
                                        act.camera.stopPreview();
                                    }
                                });
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean quick) {
                                OnPermissionCallback.super.onDenied(permissions, quick);
                            }
                        });
                break;
            default:
                break;
        }
    }
}
