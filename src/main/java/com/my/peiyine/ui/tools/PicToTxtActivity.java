/*
 * Lets the user pick one image, crop and rotate it, and run text recognition on the cropped
 * picture. The recognized text is then either shown for editing or handed to the home screen.
 * initView reads the conversion type and output path from the launching intent and opens the
 * picker. onActivityResult loads the chosen path into the crop view. The confirm button crops the
 * image, saves the bitmap as JPEG and runs recognition inside a Runnable passed to
 * CameraPermissionHelper.execute. Text is cached under the "cache" preference key and announced on
 * the "refresh" RxBus channel, and HomeActivity reads it from there.
 */
package com.my.peiyine.ui.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.hwangjr.rxbus.RxBus;
import com.my.ocr.ui.camera.CameraPermissionHelper;
import com.my.ocr.ui.camera.MaskView;
import com.my.ocr.ui.camera.OCRCameraLayout;
import com.my.ocr.ui.crop.CropView;
import com.my.ocr.ui.crop.FrameOverlayView;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.camera.CameraOcrHelper;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.common.config.EventTracker;
import com.my.peiyine.ui.main.HomeActivity;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

public class PicToTxtActivity extends BaseActivity {
	@BindView(R.id.m_title_tv)
	TextView mTitleTv;
	@BindView(R.id.m_right_tv)
	TextView mRightTv;
	@BindView(R.id.m_input_et)
	EditText mInputEt;
	@BindView(R.id.m_copy_tv)
	TextView mCopyTv;

	@BindView(R.id.crop_container)
	OCRCameraLayout cropContainer;
	@BindView(R.id.overlay_view)
	FrameOverlayView overlayView;
	@BindView(R.id.crop_mask_view)
	MaskView cropMaskView;
	@BindView(R.id.crop_view)
	CropView cropView;

	@BindView(R.id.confirm_button)
	ImageView mConfirmIv;
	@BindView(R.id.cancel_button)
	ImageView mCancelIv;
	@BindView(R.id.rotate_button)
	ImageView mRotateIv;

	ArrayList<Media> selectedMedia;
	String selectedImagePath;
	String recognizedText;
	String outputFilePath;
	String conversionType;// 转换类型：文本、语音
	/**
	 * Result of the last crop, read later inside the Runnable run by saveAndRecognize, so
	 * cropImage sets it before calling saveAndRecognize.
	 */
	Bitmap croppedBitmap;
	/**
	 * Target of the JPEG write; stays null when the launching intent carries no outputFilePath
	 * extra.
	 */
	private File outputFile;
	/**
	 * Set by ButterKnife.bind in onCreate and released in onDestroy.
	 */
	private Unbinder unbinder = null;

	/**
	 * One handler serves all six bound click targets; the switch on the view id picks the action.
	 */
	@OnClick({
		R.id.cancel_button,
		R.id.confirm_button,
		R.id.rotate_button,
		R.id.m_back_iv,
		R.id.m_copy_tv,
		R.id.m_right_tv,
	})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cancel_button: {
				cropContainer.setVisibility(View.GONE);
				finish();
				break;
			}
	
			case R.id.confirm_button: {
				cropImage();
				break;
			}
	
			case R.id.rotate_button: {
				cropView.rotate(90);
				break;
			}

			case R.id.m_back_iv: {
				finish();
				break;
			}
			
			case R.id.m_copy_tv: {// 将编辑框中的内容传到首页
				String result = mInputEt.getText().toString();
				if(StringUtil.isEmpty(result)){
					ToastUtil.show(this, "获取文本为空!");
					return;
				}
				// Over-long text is cut and still sent on; a 25000-character result keeps
				// characters 0 to 19999.
				if(result.length()>20000){
					ToastUtil.show(this, "字数大于20000！");
					result = result.substring(0, 20000);
				}
				// 跳转到首页，合成页面切换到第一页
				RefreshEvent<String> refreshEvent = new RefreshEvent<>("home_index");
				refreshEvent.index = 0;
				RxBus.get().post("refresh", refreshEvent);
				RefreshEvent<String> refreshEvent2 = new RefreshEvent<>("tts_index");
				refreshEvent2.index = 0;
				RxBus.get().post("refresh", refreshEvent2);
				
				Intent intent = new Intent(this, HomeActivity.class);
				// The text travels through the "cache" preference, not the intent, so it is stored
				// before the txtInput event is posted and HomeActivity is started.
				PrefsHelper.put(this, "cache", result);
				RxBus.get().post("refresh", new RefreshEvent<>("txtInput"));
				startActivity(intent);
				finish();
				break;
			}
			
			case R.id.m_right_tv: {// 重新选取图片
				openImagePicker();
				break;
			}
			default:
	
		}
	}
	
	/**
	 * With the mask type 0 set in initView, the else branch applies and the overlay frame gives
	 * the crop rectangle.
	 */
	private void cropImage() {
		int maskType = cropMaskView.getMaskType();
		Rect rect = null;
		// 遮罩类型为 1、2、11 时按遮罩框裁剪，其余按覆盖层裁剪
		if (maskType == 1
				|| maskType == 2
				|| maskType == 11) {
			rect = cropMaskView.getFrameRect();
		} else {
			rect = overlayView.getFrameRect();
		}
		// Stored in a field because saveAndRecognize reads it from inside the Runnable, not from a
		// parameter.
		croppedBitmap = cropView.crop(rect);
		saveAndRecognize();
	}

	/**
	 * Keeps the mask hidden and shows the overlay, matching cropImage's choice of the overlay
	 * frame for mask type 0.
	 */
	private void showCropViews() {
		cropMaskView.setVisibility(View.INVISIBLE);
		overlayView.setVisibility(View.VISIBLE);
		cropView.setVisibility(View.VISIBLE);
		cropContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the result editor and copy button, then asks PickerActivity for at most one item; the
	 * answer arrives in onActivityResult under request code 66.
	 */
	private void openImagePicker() {
		mInputEt.setVisibility(View.GONE);
		mCopyTv.setVisibility(View.GONE);
		Intent intent = new Intent();
		intent.setClass(PicToTxtActivity.this, PickerActivity.class);
		intent.putExtra("select_mode", 100);
		intent.putExtra("max_select_count", 1);
		startActivityForResult(intent, 66);
	}

	private void saveAndRecognize() {
		// Once the activity is finishing, no save or recognition is started.
		if (!isFinishing()) {
			CameraPermissionHelper.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Writes at full JPEG quality; an IOException is only printed, and
						// recognition still runs afterwards.
						FileOutputStream out = new FileOutputStream(outputFile);
						croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The path handed to recognition comes from
					// FileUtil.getOutputFile(getApplicationContext()).
					CameraOcrHelper.recognize(PicToTxtActivity.this,
							FileUtil.getOutputFile(getApplicationContext()).getAbsolutePath(),
							new CameraOcrHelper.OcrResultCallback() {
				        		@Override
				        		public void onResult(String response) {
				        			try {
									    EventTracker.track(PicToTxtActivity.this, "UseCameraRead");
				        				JSONObject jsonObject = new JSONObject(response);
				        				JSONArray jsonArray = jsonObject.getJSONArray("words_result");
				        				// Reset before joining; the words entries are concatenated
				        				// with no separator, so "ab" and "cd" give "abcd".
				        				recognizedText = "";
				        				for(int i=0;i<jsonArray.length();i++){
				        					JSONObject obj = jsonArray.getJSONObject(i);
				        					recognizedText = recognizedText + obj.getString("words");
				        				}
				        				PrefsHelper.put(PicToTxtActivity.this, "cache", recognizedText);
				        				RxBus.get().post("refresh", new RefreshEvent<>("camera_sysc"));
				        				if(conversionType.equals("mp3")){// 转语音
				        					if(StringUtil.isEmpty(recognizedText)){
				        						ToastUtil.show(PicToTxtActivity.this, "未识别到文本!");
				        					}else{
				        						// 跳转到首页
					        					Intent intent = new Intent();
					        					intent.setClass(PicToTxtActivity.this, HomeActivity.class);
					        					intent.putExtra("index", 0);
					        					startActivity(intent);
				        					}
				        					// The mp3 branch finishes the activity whether or not
				        					// text was found.
				        					finish();
				        				}else if (cropContainer != null) {// 显示编辑框
				        					cropContainer.setVisibility(View.GONE);
					        				mInputEt.setVisibility(View.VISIBLE);
					        				mCopyTv.setVisibility(View.VISIBLE);
					        				mInputEt.setText(recognizedText);
				        				}
				        			} catch (JSONException e) {
				        				e.printStackTrace();
				        			}
				        		}
				            });
				}});
		}
	}

	protected void initView() {// 进入选择图片页面
		// Both values come from the launching intent; any type other than "mp3" is treated as text
		// conversion.
		conversionType = getIntent().getStringExtra("type");
		outputFilePath = getIntent().getStringExtra("outputFilePath");
		if(conversionType.equals("mp3")){
			mTitleTv.setText("图片转语音");
		}else{
			mTitleTv.setText("图片转文字");
		}
		if (outputFilePath != null) {
            outputFile = new File(outputFilePath);
        }
		mRightTv.setText("选择图片");
		applyImmersiveTop(findViewById(R.id.title_layout));
		cropMaskView.setMaskType(0);
		openImagePicker();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 这里处理选中图片的结果
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 66) {
			// A null result leaves the screen unchanged, while an empty selection closes the
			// activity.
			if (data != null) {
				selectedMedia = data.getParcelableArrayListExtra("select_result");
				if(selectedMedia.size()>0){
					selectedImagePath = selectedMedia.get(0).path;
					cropView.setFilePath(selectedImagePath);
					showCropViews();
				}else{
					finish();
				}
			}
		} else {
			ToastUtil.show(this, "未获取到数据");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must exist before ButterKnife.bind, and binding must finish before initView
		// touches the views.
		setContentView(R.layout.activity_pic_to_txt);
		unbinder = ButterKnife.bind(this);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the bound views; the null check on cropContainer in the recognition callback
		// relies on this.
		unbinder.unbind();
	}
}
