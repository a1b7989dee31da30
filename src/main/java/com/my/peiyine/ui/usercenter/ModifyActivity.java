/*
 * Input screen whose hint depends on the "key_type" intent extra: 0 user name, 1 phone number, 2
 * WeChat, with 0 as the default. Any other value leaves the layout's own hint. onCreate reads the
 * type and then calls initView, which inflates the layout and sets the hint. The skip button opens
 * RegisterActivity without finishing this screen.
 */
package com.my.peiyine.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;

public class ModifyActivity extends BaseActivity implements View.OnClickListener {

    private int type;
    private EditText inputView;

    /**
     * initView calls setContentView itself, so type must already be set before it runs.
     */
    void initView() {
        setContentView(R.layout.activity_modify_info);
        findViewById(R.id.skip).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        inputView = findViewById(R.id.input);
        switch (type) {
            case 0:
                inputView.setHint("请输入您的用户名");
                break;
            case 1:
                inputView.setHint("请输入您的手机号");
                break;
            case 2:
                inputView.setHint("请输入您的微信");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.skip) {
            // The typed input is not passed on, and this activity stays on the back stack beneath
            // RegisterActivity.
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView because the hint switch depends on it.
        type = getIntent().getIntExtra("key_type", 0);
        initView();
    }

}
