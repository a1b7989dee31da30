/*
 * Asks for a mail address and starts a password recovery request for it, showing a progress dialog
 * until a result arrives. A tap on the confirm view calls sendResetRequest, which checks the
 * input, shows the dialog and passes a callback to PasswordRecovery. That callback hands the
 * result message to a Handler, which dismisses the dialog and shows the message as a toast. The
 * dialog is also stored in a field, so onDestroy can close it if the screen closes while the
 * request is still running.
 */
package com.my.peiyine.ui.usercenter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.PasswordRecovery;
import com.my.utils.strings.StringUtil;

public class FindpasswordActivity extends BaseActivity implements View.OnClickListener {
    EditText mailEt;

    private void sendResetRequest() {
        String mailStr = mailEt.getText().toString();
        // Empty input stops here with a toast, before any dialog or request is created.
        if (StringUtil.isEmpty(mailStr)) {
            Toast.makeText(FindpasswordActivity.this, "请输入您的邮箱", Toast.LENGTH_LONG).show();
            return;
        }
        final ProgressDialog progressDialog = ProgressDialog.show(FindpasswordActivity.this,null,"密码找回中...");
        // Kept in a field so onDestroy can dismiss a dialog that is still showing; otherwise the
        // dialog would outlive its window.
        mProgressDialog = progressDialog;
        // Created inside a click handler on the UI thread, so it binds to that thread's looper,
        // and dialog and toast calls from the callbacks run there.
        final Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        progressDialog.dismiss();
                        Toast.makeText(FindpasswordActivity.this,(CharSequence)msg.obj,Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        progressDialog.dismiss();
                        Toast.makeText(FindpasswordActivity.this,(CharSequence)msg.obj,Toast.LENGTH_LONG).show();
                    default:
                        break;
                }

            }
        };
        passwordRecovery = new PasswordRecovery(FindpasswordActivity.this);
        passwordRecovery.recover(new PasswordRecovery.Callback() {
            @Override
            public void onSuccess(String message) {
                // Success and failure are both sent with what = 0, so both take the same branch,
                // which dismisses the dialog and shows the text.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = message;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(String errorMessage) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = errorMessage;
                handler.sendMessage(msg);
            }
        },mailStr);

    }
    PasswordRecovery passwordRecovery;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed only if it is still showing, because the handler may already
        // have closed it when the result arrived.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    void initView(){
        setContentView(R.layout.activity_findpd);
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv = (TextView)findViewById(R.id.title);
        tv.setText(R.string.title_find_password);
        mailEt = (EditText)findViewById(R.id.input_mail);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.confirm:
                sendResetRequest();
                break;
            default:
                break;
        }
    }
}
