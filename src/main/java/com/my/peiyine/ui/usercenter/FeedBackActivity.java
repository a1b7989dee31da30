/*
 * Runs the feedback form on a few pieces of shared state. picPaths and picUrls are parallel lists,
 * kept index-aligned by the upload callback and the delete listener, and feedbackType always
 * mirrors the highlighted tag. Adding an image goes from the permission request, to the picker, to
 * an upload in onActivityResult. Submitting goes from validation, to FeedbackApi, to a Handler
 * message that updates the UI.
 */
package com.my.peiyine.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.FeedbackApi;
import com.my.peiyine.bl.exportshare.BaseShareExportVoiceDataManage;
import com.my.peiyine.bl.exportshare.RemoteShareExportManager;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.ui.adapter.PicAdapter;
import com.my.utils.strings.StringUtil;
import com.my.widget.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈：选一个反馈类型（三个标签），填写内容和联系方式，最多附三张截图后提交。
 * 截图先逐张上传，提交时把图片地址用换行连起来一并发送。
 */
public class FeedBackActivity extends BaseActivity {
    /**
     * These view references are dereferenced in initView, so they must be non-null by the time it
     * runs, right after ButterKnife.bind.
     */
    TextView mTitleTv;
    RelativeLayout mRootLl;
    TextView firstTag;
    TextView secondTag;
    TextView thirdTag;
    EditText mFeedbackEt;
    EditText mMobileEt;
    GridViewForScrollView mPicGv;
    ImageView mPicIv;
    TextView mCommitTv;

    PicAdapter picAdapter;
    /**
     * Local paths shown as thumbnails; entry i must describe the same image as entry i of picUrls.
     */
    List<String> picPaths = new ArrayList<>();
    /**
     * URLs of the uploaded images, kept in the same order as picPaths and joined into the
     * submission.
     */
    List<String> picUrls = new ArrayList<>();
    /**
     * Holds the text of the highlighted tag and is sent as the feedback type. initView sets it
     * from the first tag, so it is never null at commit.
     */
    String feedbackType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending result messages are dropped so that a late submit callback cannot touch views or
        // open the result screen after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    void initView() {
        applyImmersiveTop(mRootLl);
        mTitleTv.setText("意见反馈");
        // Selecting the first tag here gives feedbackType a default before the user clicks
        // anything.
        selectTag(firstTag);
        picAdapter = new PicAdapter(this);
        // Removing the same index from both lists keeps them aligned. Any deletion leaves fewer
        // than three images, so the add button is always shown again.
        picAdapter.setOnItemDeleteListener(index -> {
            picPaths.remove(index);
            picUrls.remove(index);
            picAdapter.setData(picPaths);
            picAdapter.notifyDataSetChanged();
            mPicIv.setVisibility(View.VISIBLE);
        });
        mPicGv.setAdapter(picAdapter);
    }

    /** 选中的标签用主题色，其余灰色；选中标签的文字就是反馈类型 */
    private void selectTag(TextView tag) {
        for (TextView tv : new TextView[]{firstTag, secondTag, thirdTag}) {
            tv.setTextColor(ContextCompat.getColor(this, tv == tag ? R.color.theme_color : R.color.third_txt));
        }
        feedbackType = tag.getText().toString();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.first_tag:
            case R.id.second_tag:
            case R.id.third_tag:
                // All three tag ids share this branch, and the clicked view itself is passed, so
                // its text becomes the feedback type.
                selectTag((TextView) view);
                break;
            case R.id.m_pic_iv:
                // The picker opens only from onGranted. No denial callback is given here, so a
                // refused permission never reaches the picker.
                XXPermissions.with(this)
                        .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                        .interceptor(new ExternalStoragePermissionInterceptor())
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                MyApplication.getInstance().initUmeng();
                                openPicker();
                            }
                        });
                break;
            case R.id.m_commit_tv:
                commit();
                break;
        }
    }

    private void commit() {
        String content = mFeedbackEt.getText().toString();
        String mobile = mMobileEt.getText().toString();
        // Login is checked before the fields, so a logged-out user is sent to login even when the
        // form is empty.
        if (!UserSession.getInstance().isLoggedIn()) {
            CommonUtils.goLogin(this);
            toast("请先登录");
            return;
        }
        if (StringUtil.isEmpty(content)) {
            toast("请填写反馈内容!");
            return;
        }
        if (StringUtil.isEmpty(mobile)) {
            toast("请留下您的联系方式!");
            return;
        }
        // URLs are joined with CRLF and no trailing separator. For [a, b, c] the text is
        // "a\r\nb\r\nc"; with no images it is an empty string.
        StringBuilder picUrlsText = new StringBuilder();
        for (int i = 0; i < picUrls.size(); i++) {
            if (i > 0) {
                picUrlsText.append("\r\n");
            }
            picUrlsText.append(picUrls.get(i));
        }
        // The button stays unclickable until a failure message re-enables it. On success the
        // activity finishes, so it is never re-enabled.
        mCommitTv.setClickable(false);
        showLoadingSimple("提交中...");
        new FeedbackApi(this).submit("意见反馈", feedbackType, content, mobile, picUrlsText.toString(), new StatusCallback() {
            @Override
            public void onSuccess(String data) {
                // Results are passed through the handler so the UI changes run on the thread where
                // the handler was created along with the activity.
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailed(String error) {
                handler.sendMessage(handler.obtainMessage(2000, error));
            }
        });
    }

    private void openPicker() {
        Intent intent = new Intent(this, PickerActivity.class);
        // The picker is asked for one image per pick, which is why only the first result is read.
        // The three-image limit comes from hiding the add button.
        intent.putExtra("select_mode", 100);
        intent.putExtra("max_select_count", 1);
        startActivityForResult(intent, 900);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, as are cancelled picks that return no data.
        if (requestCode != 900 || data == null) {
            return;
        }
        final ArrayList<Media> selected = data.getParcelableArrayListExtra("select_result");
        if (selected == null || selected.isEmpty()) {
            return;
        }
        // The path is added only after the upload succeeds, so a failed upload leaves both lists
        // unchanged.
        RemoteShareExportManager.getInstance(this).submitOpinion(this, selected.get(0).path, "png", new BaseShareExportVoiceDataManage.OnSuccessCallback() {
            @Override
            public void onSuccess() {
                picPaths.add(selected.get(0).path);
                // The add button hides once the third upload succeeds, when picPaths.size()
                // becomes 3.
                if (picPaths.size() == 3) {
                    mPicIv.setVisibility(View.GONE);
                }
                picAdapter.setData(picPaths);
                picAdapter.notifyDataSetChanged();
                // 上传成功后刚上传图片的地址存在设置里
                picUrls.add(SettingsStore.getInstance().getFeedBackUrl());
            }
        });
    }

    /** 1000 提交成功，2000 失败（obj 为错误信息） */
    Handler handler = new Handler(msg -> {
        // Code 1000 comes from a successful submit and 2000 from a failed one; any other code is
        // ignored.
        switch (msg.what) {
            case 1000:
                dismissLoading();
                toast("反馈已提交");
                startActivity(new Intent(FeedBackActivity.this, FeedBackResultActivity.class));
                finish();
                break;
            case 2000:
                dismissLoading();
                toast((String) msg.obj);
                // Only the failure path re-enables the commit button, which allows a retry.
                mCommitTv.setClickable(true);
                break;
        }
        // Returning false lets the Handler go on to its own handleMessage, which is not overridden
        // here.
        return false;
    });
}
