/*
 * Shows a full-width, bottom-anchored dialog-style screen that asks what to do with a draft and
 * reports the choice to the caller as an activity result. onCreate applies the dialog theme, and
 * initView then inflates the layout, sizes the window and sets the checkbox icon from the stored
 * auto-save setting. A tap on cancel, close or save sets result code 1008 with a result extra of
 * cancel, close or save and finishes. The checkbox instead flips the stored setting in place and
 * leaves the screen open.
 */
package com.my.peiyine.ui.tts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.cloud.file.SettingsStore;

public class DraftActivity extends BaseActivity  implements View.OnClickListener{
    /**
     * Read in onResume; when true, the screen closes itself through the message handler.
     */
    private boolean shouldFinish = false;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler= new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 1:
                    DraftActivity.this.finish();
                    break;
                case 2:
                    String message = (String) msg.obj;
                    Toast.makeText(DraftActivity.this, message, Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };
    private ImageView checkboxIcon;

    private void initView(){
        this.setContentView(R.layout.activity_draft);
        Display d = this.getWindowManager().getDefaultDisplay(); //获取屏幕宽度
        android.view.WindowManager.LayoutParams p = this.getWindow().getAttributes(); //获取对话框当前的参数值
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;   //高度自适应内容

        // Full display width with wrapped height, together with bottom gravity, makes the window
        // sit along the bottom edge.
        p.width =d.getWidth() ;//整个屏幕的宽度
        this.getWindow().setAttributes(p); //设置生效
        this.getWindow().setGravity(Gravity.BOTTOM);//设置靠底部显示

        //点击取消按钮
        this.findViewById(R.id.cancel).setOnClickListener(this);
        //点击保存
        this.findViewById(R.id.save_layout).setOnClickListener(this);
        //点击关闭
        this.findViewById(R.id.close_layout).setOnClickListener(this);
        this.findViewById(R.id.checkbox).setOnClickListener(this);

        this.checkboxIcon = findViewById(R.id.checkbox_icon);
        // An enabled setting shows the unselect2 drawable and a disabled one shows select2;
        // onClick keeps this same mapping.
        if(SettingsStore.getInstance().isAutoSaveDraftEnable()){
            this.checkboxIcon.setBackgroundResource(R.drawable.checkbox_unselect2);
        }else{
            this.checkboxIcon.setBackgroundResource(R.drawable.checkbox_select2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox: {
                // The icon is set for the state after the toggle, using initView's mapping, before
                // the negated value is stored; for example, enabled true shows select2 and saves
                // false.
                boolean autoSaveDraftEnable = SettingsStore.getInstance().isAutoSaveDraftEnable();
                if(autoSaveDraftEnable){
                    this.checkboxIcon.setBackgroundResource(R.drawable.checkbox_select2);
                }else{
                    this.checkboxIcon.setBackgroundResource(R.drawable.checkbox_unselect2);
                }
                SettingsStore.getInstance().setIsAutoSaveDraftEnable(!autoSaveDraftEnable);
                break;
            }
            case R.id.cancel: {//取消
                Intent data = new Intent();
                data.putExtra("result", "cancel");
                // All three outcomes share code 1008, so callers can tell them apart only by the
                // result extra.
                this.setResult(1008, data);
                this.finish();
                break;
            }
            case R.id.close_layout: {//关闭
                Intent data = new Intent();
                data.putExtra("result", "close");
                this.setResult(1008, data);
                this.finish();
                break;
            }
            case R.id.save_layout: {//保存
                Intent data = new Intent();
                data.putExtra("result", "save");
                this.setResult(1008, data);
                this.finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView calls setContentView, so the inflated views pick up the dialog
        // style.
        this.setTheme(R.style.ActivityDialogStyle);
        this.initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.shouldFinish){
            // Finishing goes through the handler, so it happens on a later message rather than
            // inside onResume itself.
            this.messageHandler.sendEmptyMessage(1);
        }
    }
}
