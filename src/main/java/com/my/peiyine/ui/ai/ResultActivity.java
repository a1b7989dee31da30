/*
 * Shows a generated text result that start() passes in as extras: "txt" is the source text,
 * "result" is the generated text and "type" selects the mode. For "wyc" and "wycRecord" it
 * computes an originality percentage and shows the result with source characters colored. For
 * "create" and "createRecord" those panels are hidden. The saved flag tracks whether the editable
 * result has been stored: record types start saved, any edit clears it, and the save dialog's
 * callback sets it again. Click handling covers back (with a save prompt), save, copy, and handing
 * the text to other screens through preferences and RxBus "refresh" events.
 */
package com.my.peiyine.ui.ai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.support.ToastCapable;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.WriteInfo;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.cloud.file.ClipboardHelper;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.dialog.SaveDialog;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.ui.main.HomeActivity;
import com.my.utils.strings.StringUtil;

import java.util.List;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.TimeFormatter;

public class ResultActivity extends BaseActivity implements ToastCapable {
    @BindView(R.id.m_level_ll)
    LinearLayout mLevelLl;
    @BindView(R.id.m_result_tv)
    EditText mResultTv;
    @BindView(R.id.title_layout)
    RelativeLayout mRootLl;
    @BindView(R.id.m_compare_tv)
    TextView mCompareTv;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_compare_ll)
    LinearLayout mCompareLl;
    @BindView(R.id.m_originality_tv)
    TextView mOriginalityTv;
    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    /**
     * Must be non-null, since initView calls equals on it directly.
     */
    String type;
    String txt;
    String result;
    /**
     * Checked by the back and save buttons to decide whether a save prompt or a save is needed.
     */
    boolean saved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        applyImmersiveTop(mRootLl);
        txt = getIntent().getStringExtra("txt");
        result = getIntent().getStringExtra("result");
        type = getIntent().getStringExtra("type");
        mTitleTv.setText("创作结果");
        mRightTv.setText("保存");

        if (type.equals("create") || type.equals("createRecord")) {
            mLevelLl.setVisibility(View.GONE);
            mCompareLl.setVisibility(View.GONE);
        } else if (type.equals("wyc") || type.equals("wycRecord")) {
            String s = computeOriginality(result);
            mOriginalityTv.setText(s);
            highlightMatches(result);
        }

        // Record types reopen stored work, so they count as saved until the user edits them.
        if (type.equals("createRecord") || type.equals("wycRecord")) {
            saved = true;
        }
        // The text is set before the watcher is added so that loading it does not clear the saved
        // flag.
        mResultTv.setText(result);
        mResultTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including paste or delete, marks the work as unsaved.
                saved = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Removes every character of the source text from the result and reports the share that is left,
     * raised by 15 points when below 50.
     */
    private String computeOriginality(String str) {
        // An empty or missing result shows a busy toast and reports "0%" without computing
        // anything.
        if (StringUtil.isEmpty(str)) {
            ToastUtil.show(this, "系统繁忙!!");
            return "0%";
        }
        int ll = str.length();
        // Each source character removes all of its occurrences from the result. For example,
        // result "abcd" with txt "bx" leaves "acd", so 3 of 4 characters remain, which gives 75.
        for (int i = 0; i < txt.length(); i++) {
            str = str.replace(txt.substring(i, i + 1), "");
        }
        int l = str.length();
        float ff = 100 * TimeFormatter.divide(l + "", ll + "", 4);
        // For example, 40 becomes 55, while 75 is left as it is and formats as "75.00%".
        if (ff < 50) {
            ff += 15;
        }
        String s = CommonUtils.formatNumber("#.00", ff + "");
        return s + "%";
    }

    /**
     * Any exception while launching is printed and swallowed, so the caller gets no error.
     */
    public static void start(Activity activity, String txt, String result, String type) {
        try {
            Intent intent = new Intent(activity, ResultActivity.class);
            intent.putExtra("txt", txt);
            intent.putExtra("result", result);
            intent.putExtra("type", type);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void highlightMatches(String str) {
        // Appending an empty string turns a null result into the text "null" instead of throwing.
        str += "";
        SpannableStringBuilder b = new SpannableStringBuilder(str);
        for (int i = 0; i < txt.length(); i++) {
            String top = txt.substring(i, i + 1);
            // Only the first occurrence of each source character is colored. With txt "aa" and str
            // "banana", index 1 is colored twice, and indices 3 and 5 stay uncolored.
            int index = str.indexOf(top);
            if (index >= 0) {
                b.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), index, index + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mCompareTv.setMovementMethod(LinkMovementMethod.getInstance());
        mCompareTv.setText(b);
    }

    private void saveWork() {
        // Reads the edited field rather than the original extra, so user edits are what gets
        // saved.
        result = mResultTv.getText().toString();
        if (StringUtil.isEmpty(result)) {
            toast("保存内容不能为空!");
            return;
        }
        // The dialog opens only from onGranted; if permission is denied, this method does nothing
        // further.
        XXPermissions permission = XXPermissions.with(this);
        permission.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        permission.interceptor(new ExternalStoragePermissionInterceptor());
        permission.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                MyApplication.getInstance().initUmeng();
                WriteInfo writeInfo = new WriteInfo();
                writeInfo.question = txt;
                writeInfo.answer = result;
                // Types other than "create" and "createRecord" are stored as 2.
                if (type.equals("create") || type.equals("createRecord")) {
                    writeInfo.type = 1;
                } else {
                    writeInfo.type = 2;
                }
                SaveDialog saveDialog = new SaveDialog(ResultActivity.this);
                saveDialog.setWriteInfo(writeInfo);
                // Any code from the dialog marks the work saved.
                saveDialog.setCallback(new IntCallback() {
                    @Override
                    public void onCode(int code) {
                        saved = true;
                    }
                });
                saveDialog.show();
            }
        });
    }

    @OnClick({R.id.m_back_iv, R.id.m_copy_tv, R.id.m_peiyin_ll, R.id.m_create_ll, R.id.m_right_tv})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.m_back_iv:
                // Unsaved work triggers a confirm dialog instead of leaving directly.
                if (saved) {
                    finish();
                } else {
                    CommonUtils.showConfirmDialog(this, "是否要保存创作", "取消", "保存", new IntCallback() {
                        @Override
                        public void onCode(int code) {
                            // Code 1 (the "保存" button) saves and keeps the screen open; any other
                            // code closes it without saving.
                            if (code == 1) {
                                saveWork();
                            } else {
                                finish();
                            }
                        }
                    });
                }
                break;
            case R.id.m_right_tv:
                // Already-saved work only shows a toast, so the dialog is not reopened.
                if (saved) {
                    toast("作品已保存!");
                    return;
                }
                saveWork();
                break;
            case R.id.m_copy_tv:
                ClipboardHelper.getInstance().copy(this, mResultTv.getText().toString());
                break;
            case R.id.m_peiyin_ll:
                // Puts the current text in the "cache" preference and posts "txtInput" before
                // opening tab index 0 of HomeActivity; this screen stays on the back stack.
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("index", 0);
                PrefsHelper.save(this, "cache", mResultTv.getText().toString());
                RxBus.get().post("refresh", new RefreshEvent<>("txtInput"));
                startActivity(intent);
                break;
            case R.id.m_create_ll:
                RxBus.get().post("refresh", new RefreshEvent<>("ai_wyc"));
                // The text is stored under "wyc_cache" before "wyc_create" is posted, and then
                // this screen closes.
                PrefsHelper.save(this, "wyc_cache", mResultTv.getText().toString());
                RxBus.get().post("refresh", new RefreshEvent<>("wyc_create"));
                finish();
                break;
        }
    }

}
