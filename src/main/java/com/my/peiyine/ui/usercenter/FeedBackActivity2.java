/*
 * Complaint screen that takes a feedback category and a question type from the launching intent,
 * lets the user attach images one at a time, and submits the text, contact number and image URLs
 * through FeedbackApi. Each picked image is uploaded first, and only after the upload succeeds is
 * it added to both picPaths and picUrls. The commit click checks login, the complaint text and the
 * contact number in that order before it submits. Submission results come back as handler
 * messages: 1000 for success and 2000 for failure.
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
import com.my.widget.GridViewForScrollView;
import com.my.peiyine.MyApplication;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.permission.PermissionHelper;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.FeedbackApi;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.exportshare.BaseShareExportVoiceDataManage;
import com.my.peiyine.bl.exportshare.RemoteShareExportManager;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.ui.adapter.PicAdapter;
import com.my.utils.strings.StringUtil;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈页面2
 */
public class FeedBackActivity2 extends BaseActivity {

    RelativeLayout titleLayout;
    ImageView backIv;
    TextView titleTv;
    EditText feedbackEt;
    EditText mobileEt;
    GridViewForScrollView picGridView;
    ImageView picIv;
    TextView descriptionTv;
    TextView commitTv;

    PicAdapter picAdapter;
    ArrayList<Media> selectedMedia;
    /**
     * picPaths and picUrls are parallel lists: entry i in each describes the same image. The
     * delete callback removes the same index from both, so entries must always be added to both
     * lists together.
     */
    List<String> picPaths = new ArrayList<>();
    List<String> picUrls = new ArrayList<>();
    String feedbackContent;
    String mobile;
    String feedbackType;
    String questionType;
    String picUrlsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback2);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending result messages so the handler cannot toast, start an activity or finish
        // after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    void initView() {
        titleLayout = findViewById(R.id.include_title);
        backIv = findViewById(R.id.m_back_iv);
        titleTv = findViewById(R.id.m_title_tv);
        feedbackEt = findViewById(R.id.m_feedback_et);
        mobileEt = findViewById(R.id.m_mobile_et);
        picGridView = findViewById(R.id.m_pic_gv);
        picIv = findViewById(R.id.m_pic_iv);
        commitTv = findViewById(R.id.m_commit_tv);
        descriptionTv = findViewById(R.id.description_tv);
        applyImmersiveTop(titleLayout);
        titleLayout.setBackgroundResource(R.color.transparent);
        backIv.setImageResource(R.mipmap.icon_arrow_left_white);
        titleTv.setTextColor(ContextCompat.getColor(this, R.color.white));
        Intent intent = getIntent();
        if (intent != null) {
            feedbackType = intent.getStringExtra("key");
            questionType = intent.getStringExtra("key2");
        }

        // Missing or empty extras fall back to fixed defaults, so the button label and the
        // description format never show null.
        if (StringUtil.isEmpty(feedbackType)) {
            feedbackType = "举报";
        }
        if (StringUtil.isEmpty(questionType)) {
            questionType = "其他问题";
        }

        titleTv.setText("我要投诉");
        commitTv.setText(feedbackType);
        descriptionTv.setText(String.format("描述【%s】的具体情况", questionType));

        picAdapter = new PicAdapter(this);
        picAdapter.setOnItemDeleteListener(new IntCallback() {
            @Override
            public void onCode(int index) {
                // Removing by index from both lists keeps them aligned. The add button is shown
                // again because the count has just dropped below the limit.
                picPaths.remove(index);
                picUrls.remove(index);
                picAdapter.setData(picPaths);
                picAdapter.notifyDataSetChanged();
                picIv.setVisibility(View.VISIBLE);
            }
        });
        picGridView.setAdapter(picAdapter);
        setListeners();
    }

    public void setListeners() {
        picIv.setOnClickListener(this::onPicClick);
        commitTv.setOnClickListener(this::onCommitClick);
        backIv.setOnClickListener(this::onBackClick);
    }

    private void onPicClick(View view) {
        XXPermissions permissionRequest = XXPermissions.with(this);
        // Only onGranted is overridden, so a denial in this request does nothing here. The
        // request-code-1000 branch in onActivityResult rechecks the same permission.
        permissionRequest.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        permissionRequest.interceptor(new ExternalStoragePermissionInterceptor());
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                MyApplication.getInstance().initUmeng();
                openPicker();
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onCommitClick(View view) {
        feedbackContent = feedbackEt.getText().toString();
        mobile = mobileEt.getText().toString();
        // Joins the uploaded URLs with CRLF: ["a","b","c"] becomes "a\r\nb\r\nc", and an empty
        // list leaves "". The text is rebuilt on every click, so deleted images drop out.
        picUrlsText = "";
        for (int i = 0; i < picUrls.size(); i++) {
            if (i == 0) {
                picUrlsText = picUrls.get(i);
            } else {
                picUrlsText += "\r\n" + picUrls.get(i);
            }
        }

        if (!UserSession.getInstance().isLoggedIn()) {
            CommonUtils.goLogin(this);
            toast("请先登录");
            return;
        }
        // Both fields are checked with CommonUtils.isValidName, so text that fails that check is
        // rejected the same way as empty input.
        if (StringUtil.isEmpty(feedbackContent) || !CommonUtils.isValidName(feedbackContent)) {
            toast("请填写投诉原因以便我们核实情况!");
            return;
        }
        if (StringUtil.isEmpty(mobile) || !CommonUtils.isValidName(mobile)) {
            toast("请留下您的联系方式!");
            return;
        }
        // Disabling the button blocks repeat submissions while the request runs. Only the failure
        // message (2000) enables it again, because success finishes the screen.
        commitTv.setClickable(false);
        submitFeedback();
    }

    /**
     * 打开媒体选择页面
     */
    private void openPicker() {
        Intent intent = new Intent();
        intent.setClass(this, PickerActivity.class);
        // Asks the picker for a single item. Request code 900 is what onActivityResult matches to
        // handle the selection.
        intent.putExtra("select_mode", 100);
        intent.putExtra("max_select_count", 1);
        startActivityForResult(intent, 900);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 900) {
            if (data != null) {
                selectedMedia = data.getParcelableArrayListExtra("select_result");
                // Only the first selected item is used. It is uploaded with type "png", and
                // nothing is added if the upload never reports success.
                if (selectedMedia.size() > 0) {
                    RemoteShareExportManager.getInstance(this).submitOpinion(this, selectedMedia.get(0).path, "png", new BaseShareExportVoiceDataManage.OnSuccessCallback() {
                        @Override
                        public void onSuccess() {
                            picPaths.add(selectedMedia.get(0).path);
                            // The add button is hidden only when the count reaches exactly three.
                            // Deleting an image re-shows it.
                            if (picPaths.size() == 3) {
                                picIv.setVisibility(View.GONE);
                            }
                            picAdapter.setData(picPaths);
                            picAdapter.notifyDataSetChanged();
                            // The stored URL is read from SettingsStore after the upload succeeds,
                            // not taken from the callback. It is appended right after the path so
                            // both lists stay the same length.
                            String feedBackUrl = SettingsStore.getInstance().getFeedBackUrl();
                            picUrls.add(feedBackUrl);
                        }
                    });
                }
            }
        } else if (requestCode == 1000) {
            // Rechecks MANAGE_EXTERNAL_STORAGE when returning with request code 1000, opening the
            // picker on success or showing a toast otherwise.
            if (PermissionHelper.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                openPicker();
            } else {
                ToastUtil.show(this, "本功能需要SD卡写入读取权限");
            }
        }
    }

    private void submitFeedback() {
        showLoadingSimple("提交中...");
        // Sends the fixed category "意见反馈" together with the user's feedback type, text, contact
        // and the joined URL text. The outcome is posted to the handler instead of changing views
        // directly.
        new FeedbackApi(this).submit("意见反馈", feedbackType, feedbackContent, mobile, picUrlsText, new StatusCallback() {
            @Override
            public void onSuccess(String data) {
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailed(String error) {
                // The error string travels in msg.obj, and case 2000 casts it back to String for
                // the toast.
                Message message = new Message();
                message.what = 2000;
                message.obj = error;
                handler.sendMessage(message);
            }
        });

    }


    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Case 1000 closes the loading dialog, confirms, opens FeedBackResultActivity and
            // finishes this screen. Case 2000 shows the error and makes the commit button
            // clickable again. Returning false means the message is not marked as fully handled by
            // this callback.
            switch (msg.what) {
                case 1000:
                    dismissLoading();
                    toast("反馈已提交");
                    startActivity(new Intent(FeedBackActivity2.this, FeedBackResultActivity.class));
                    finish();
                    break;
                case 2000:
                    dismissLoading();
                    String error = (String) msg.obj;
                    toast(error);
                    commitTv.setClickable(true);
                    break;
            }
            return false;
        }
    });

}
