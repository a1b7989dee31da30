/*
 * Lets the user create a new works collection or edit an existing one, covering its name,
 * introduction, category and cover image. The intent extra "type" picks the mode: "add" starts
 * with an empty form, and any other value prefills the form from the serialized CloudDetails in
 * "works". A cover picked from the gallery is compressed into picFile, and a category can instead
 * supply a ready cover URL in iconUrl. On submit, the fields are checked, any picFile is uploaded
 * first so its returned URL replaces iconUrl, and then the create or update request runs. Request
 * failures reach the handler as message 1000, which shows a toast.
 */
package com.my.peiyine.ui.works;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.AlbumService;
import com.my.peiyine.bl.bizinterface.model.CloudDetails;
import com.my.peiyine.bl.exportshare.RemoteShareExportManager;
import com.my.peiyine.bl.exportshare.ShareExportManage;
import com.my.peiyine.bl.exportshare.WorksNotifier;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.data.CloudDataStore;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.dialog.CategoryDialog;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.utils.strings.StringUtil;
import com.my.widget.GradientView;
import com.my.widget.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import id.zelory.compressor.Compressor;

public class AddWorksActivity extends BaseActivity {
    @BindView(R.id.m_size_tv)
    TextView mSizeTv;
    @BindView(R.id.m_name_et)
    EditText mNameEt;
    @BindView(R.id.m_intro_et)
    EditText mIntroEt;
    @BindView(R.id.m_cate_tv)
    TextView mCateTv;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_add_tv)
    GradientView mAddTv;
    @BindView(R.id.m_tip_tv)
    TextView mTipTv;
    @BindView(R.id.m_pic_iv)
    RoundImageView mPicIv;

    /**
     * pickedFile is the raw gallery selection and picFile is its compressed copy; while picFile is
     * non-null, a submit uploads it before sending the collection.
     */
    private File pickedFile, picFile;
    ArrayList<Media> selectedMedia;
    /**
     * typeName must be non-empty to submit; iconUrl is the cover URL sent with the request and is
     * set from details, a category image or an upload result.
     */
    String typeId, typeName, iconUrl;
    /**
     * worksName and intro are copied from the inputs only on submit, because the request methods
     * read these fields rather than the views.
     */
    String worksName, intro,editType;
    /**
     * Only set in edit mode; its id and ischeck values drive the update request and its follow-up.
     */
    CloudDetails details;

    /**
     * Destination directory for the compressed cover files.
     */
    String cachePath = StoragePaths.rootTmpDirPath();


    /**
     * Sets the title, button and notice text for the mode from the intent, prefills the edit form,
     * and attaches the live introduction counter.
     */
    private void initView() {
        editType = getIntent().getStringExtra("type");
        applyImmersiveTop(findViewById(R.id.title_layout));
        // Only "add" gets the create texts; every other value takes the edit branch, which needs
        // the "works" extra to be present.
        if(editType.equals("add")){
            mTitleTv.setText("创建作品集");
            mAddTv.setText("创建作品集");
            mTipTv.setText("注意：培音保留删除任何有争议/不适当内容权利。");
        }else {
            mTitleTv.setText("修改作品集");
            mAddTv.setText("修改作品集");
            details = (CloudDetails) getIntent().getSerializableExtra("works");
            mNameEt.setText(details.title);
            mIntroEt.setText(details.descinfo);
            typeId = details.type;
            typeName = details.typename;
            mCateTv.setText(typeName);
            iconUrl = details.iconurl;
            // Shows the existing cover from its URL, with the default picture used as the
            // placeholder.
            ImageLoader.with(this)
                    .placeholder(R.mipmap.default_pic)
                    .load(details.iconurl)
                    .into(mPicIv);
            mTipTv.setText("注意：修改作品集会进入审核状态，审核状态情况下作品集不能分享。审核完成后可进行作品集分享。\n" +
                    "培音保留删除任何有争议/不适当内容权利。");

        }

        CloudDataStore.getInstance(this).onRefresh("");

        mIntroEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length against 300, so 12 characters read "12/300"; the length
                // is only displayed here, not limited.
                String desp = mIntroEt.getText().toString();
                mSizeTv.setText(desp.length() + "/300");

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }


    /**
     * Sends a create request with the captured fields; on success it resets the "works_time"
     * preference to 0, notifies collection listeners and closes the screen.
     */
    private void submitNewWorks() {
        new AlbumService(this).createAlbum(worksName, intro, iconUrl, typeId, typeName, new StatusCallback() {
            @Override
            public void onSuccess(String data) {
                PrefsHelper.put(AddWorksActivity.this, "works_time", 0l);
                WorksNotifier.with(AddWorksActivity.this).notifyChanged();
                finish();
            }

            @Override
            public void onFailed(String msg) {
                // The failure toast is posted as message 1000 to the handler and shown from the
                // handler's looper.
                Message message = new Message();
                message.what = 1000;
                message.obj = "作品集创建失败,请重新合成";
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(String code, String msg) {
                // Failures that carry a code go to ReportUtils instead of the toast handler.
                ReportUtils.notifyFailed(this, code, msg);
            }
        });
    }


    /**
     * Sends an update for details.id with the captured fields and the current iconUrl, then closes
     * the screen on success.
     */
    private void submitWorksEdit() {
        new AlbumService(this).updateAlbum(details.id, worksName, intro, iconUrl, typeId, typeName, new StatusCallback() {
            @Override
            public void onSuccess(String data) {
                // When ischeck is "0", success triggers the same refresh as creation; any other
                // value re-runs sharing for this collection with the new cover URL.
                if(details.ischeck.equals("0")){
                    PrefsHelper.put(AddWorksActivity.this, "works_time", 0l);
                    WorksNotifier.with(AddWorksActivity.this).notifyChanged();
                }else{
                    ShareExportManage.getInstance(AddWorksActivity.this)
                            .retryShareWorks(AddWorksActivity.this, details.id, iconUrl);
                }

                finish();
            }

            @Override
            public void onFailed(String msg) {
                Message message = new Message();
                message.what = 1000;
                message.obj = "作品集修改失败,请重新提交";
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(String code, String msg) {
                ReportUtils.notifyFailed(this, code, msg);
            }
        });
    }


    /**
     * Uploads picFile under a name built from "face_" and the current Unix seconds, so 1234567890
     * ms gives face_1234567. The URL returned by the upload becomes iconUrl before the create or
     * update runs.
     */
    private void uploadPicThenSubmit() {
        RemoteShareExportManager
                .getInstance(this).shareContent(this, picFile.getPath(), "face_" + System.currentTimeMillis() / 1000, "png",
                new StatusCallback() {
                    @Override
                    public void onSuccess(String data) {
                        iconUrl = data;
                        // This branch checks for "add", while onClick checks for "change"; both
                        // send a normal add to submitNewWorks and an edit to submitWorksEdit.
                        if (editType.equals("add")) {
                            submitNewWorks();
                        } else {
                            submitWorksEdit();
                        }
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        ReportUtils.notifyFailed(this, code, msg);
                    }

                    @Override
                    public void onFailed(String msg) {

                    }
                });
    }

    // Shows failure messages posted from the request callbacks
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 1000 is handled. Returning false lets the Handler's own handleMessage
            // run afterwards.
            if (msg.what == 1000) {
                String message = (String) msg.obj;
                ToastUtil.show(AddWorksActivity.this, message);
            }
            return false;
        }
    });


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 900 is the request code used when the picker is launched; a null result leaves the
        // current cover unchanged.
        if (requestCode == 900) {
            if (data == null)
                return;
            selectedMedia = data.getParcelableArrayListExtra("select_result");
            // The picker is limited to one item, so only the first path is used, and it is
            // compressed before anything is shown.
            if (selectedMedia.size() > 0) {
                pickedFile = new File(selectedMedia.get(0).path);
                compressPic(pickedFile);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_works);
        // The views must be bound before initView, because initView writes to them.
        ButterKnife.bind(this);
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending toast messages so none are handled after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @OnClick({R.id.m_back_iv, R.id.m_change_tv, R.id.m_add_tv, R.id.m_cate_ll, R.id.m_pic_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_change_tv:
            case R.id.m_pic_iv:
                // Both the change button and the cover image ask for storage management
                // permission, using the custom interceptor, before the single-item picker opens
                // with request code 900.
                XXPermissions request = XXPermissions.with(this);
                request.permission(Permission.MANAGE_EXTERNAL_STORAGE);
                request.interceptor(new ExternalStoragePermissionInterceptor());
                request.request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        MyApplication.getInstance().initUmeng();
                        Intent intent = new Intent();
                        intent.setClass(AddWorksActivity.this, PickerActivity.class);
                        intent.putExtra("select_mode", 100);
                        intent.putExtra("max_select_count", 1);
                        startActivityForResult(intent, 900);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // A denial falls back to the library's default handling, and the picker is
                        // not opened.
                        OnPermissionCallback.super.onDenied(permissions, never);
                    }
                });

                break;
            case R.id.m_add_tv:
                // Taps that come within the 800 threshold of the previous tap are ignored, which
                // stops duplicate submissions.
                if (CommonUtils.isFastClick(800)) {
                    return;
                }
                worksName = mNameEt.getText().toString();
                intro = mIntroEt.getText().toString();
                // The checks run in order: name, introduction, then category, and the first empty
                // one shows its toast and stops the submit.
                if (StringUtil.isEmpty(worksName)) {
                    ToastUtil.show(this, "请输入作品集名称!");
                    return;
                }
                if (StringUtil.isEmpty(intro)) {
                    ToastUtil.show(this, "输入作品集简介!");
                    return;
                }
                if (StringUtil.isEmpty(typeName)) {
                    ToastUtil.show(this, "请选择作品集分类!");
                    return;
                }
                // An edit whose ischeck is "0" submits straight away; otherwise the user must
                // confirm that the change goes back for review, and only code 1 continues.
                if (editType.equals("change")) {
                    if(details.ischeck.equals("0")){
                        if (picFile == null) {
                            submitWorksEdit();
                        } else {
                            uploadPicThenSubmit();
                        }
                    }else {
                        CommonUtils.showConfirmDialog(this, "修改作品集信息，需要重新进行审核,请确认是否进行修改!", "取消", "确定", new IntCallback() {
                            @Override
                            public void onCode(int code) {
                                if (code == 1) {
                                    if (picFile == null) {
                                        submitWorksEdit();
                                    } else {
                                        uploadPicThenSubmit();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // In add mode, creation goes ahead without an upload unless a gallery picture
                    // was compressed into picFile.
                    if (picFile == null) {
                        submitNewWorks();
                    } else {
                        uploadPicThenSubmit();
                    }
                }

                break;
            case R.id.m_cate_ll:
                CategoryDialog dialog = new CategoryDialog(this);
                dialog.setListener(new CategoryDialog.OnCategorySelectedListener() {
                    @Override
                    public void onCategorySelected(String img, String id, String name) {
                        typeId = id;
                        typeName = name;
                        mCateTv.setText(typeName);
                        if (StringUtil.isEmpty(img)) {
                            return;
                        }
                        iconUrl = img;
                        // A category image replaces the cover, so picFile is cleared and the
                        // earlier gallery pick is not uploaded over it.
                        picFile = null;
                        ImageLoader.with(AddWorksActivity.this)
                                .placeholder(R.mipmap.default_pic)
                                .load(iconUrl)
                                .into(mPicIv);
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Scales the picture to fit within 640x480 and writes it as a JPEG at quality 75 into
     * cachePath, then displays the result. If compression throws, picFile keeps its previous value
     * and only an error toast is shown.
     */
    public void compressPic(File f) {
        try {
            picFile = new Compressor(this)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(75)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(cachePath)
                    .compressToFile(f);
            ImageLoader.with(this)
                    .skipCache()
                    .load(picFile)
                    .into(mPicIv);
        } catch (Exception e) {
            ToastUtil.show(this, "图片错误");
            e.printStackTrace();
        }
    }

}
