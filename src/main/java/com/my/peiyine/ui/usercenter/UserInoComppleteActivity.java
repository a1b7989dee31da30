/*
 * Edits the nickname and sex in the local UserSession and then sends the profile to the server.
 * The form is prefilled from the session. save() checks the name, writes and persists the session,
 * and only then calls updateProfile. On success it posts a "refresh" bus event tagged "userinfo"
 * and closes; on failure the screen stays open and shows the message.
 */
package com.my.peiyine.ui.usercenter;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.UserProfileApi;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.utils.strings.StringUtil;

/**
 * 完善资料：注册后填写昵称和性别，存进会话并提交到服务器；也可以跳过。
 */
public class UserInoComppleteActivity extends BaseActivity {
    private EditText nameEt;
    private RadioGroup sexRg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_complete);
        applyImmersiveTop(findViewById(R.id.title_layout));
        ((TextView) findViewById(R.id.m_title_tv)).setText("完善资料");
        nameEt = findViewById(R.id.m_name_et);
        sexRg = findViewById(R.id.m_sex_rg);
        UserSession session = UserSession.getInstance();
        nameEt.setText(session.name);
        // Sex codes are 0 for male and 1 for female. Any other stored value leaves neither button
        // checked.
        if (session.sex == 0) {
            sexRg.check(R.id.m_male_rb);
        } else if (session.sex == 1) {
            sexRg.check(R.id.m_female_rb);
        }
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.m_skip_tv).setOnClickListener(v -> finish());
        findViewById(R.id.m_save_tv).setOnClickListener(v -> save());
    }

    private void save() {
        String name = nameEt.getText().toString().trim();
        // The name is trimmed first, so input made only of spaces is rejected as empty.
        if (StringUtil.isEmpty(name) || !CommonUtils.isValidName(name)) {
            toast("请输入昵称");
            return;
        }
        UserSession session = UserSession.getInstance();
        session.name = name;
        int checked = sexRg.getCheckedRadioButtonId();
        // No selection maps to 2: an unchecked group returns -1, which matches neither button, so
        // the code becomes 2.
        session.sex = checked == R.id.m_male_rb ? 0 : checked == R.id.m_female_rb ? 1 : 2;
        // The session is saved before the request, so the local change stays even if the server
        // call fails.
        session.save();
        showLoadingSimple("保存中...");
        new UserProfileApi(this).updateProfile(new UserProfileApi.UserProfileCallback() {
            @Override
            public void onSuccess(String msg) {
                runOnUiThread(() -> {
                    dismissLoading();
                    // Screens listening on the "refresh" tag can reload the user info.
                    RxBus.get().post("refresh", new RefreshEvent<>("userinfo"));
                    toast("保存成功");
                    finish();
                });
            }

            @Override
            public void onFailed(String msg) {
                runOnUiThread(() -> {
                    dismissLoading();
                    toast(msg);
                });
            }
        });
    }
}
