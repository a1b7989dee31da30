/*
 * Shows a full-screen dialog holding one image whose address comes from remote config, with a
 * built-in address as the fallback. onCreate sets the layout, binds the views, stretches and
 * centres the window, and then loads the image. The close button dismisses the dialog.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.my.peiyine.R;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.utils.strings.StringUtil;

/**
 * 功能：权益展示图片
 */

public class EquityDialog extends Dialog {
    Context mContext;
    @BindView(R.id.show_equity_pic)
    ImageView showEquityPic;
    public EquityDialog(Context context) {
        super(context, R.style.DialogStyle);
        mContext=context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_equity);
        ButterKnife.bind(this);
        Window window = getWindow();
        // Setting MATCH_PARENT on both axes makes the dialog fill the screen instead of wrapping
        // its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity( Gravity.CENTER);
        initData();
        loadEquityPic();
    }

    private void initData() {

    }
    //加载图片
    private void loadEquityPic(){
        String picUrl = RemoteConfig.getInstance().getEquityAIPicUrl();
        // An empty configured address falls back to the built-in image, so the dialog always has
        // something to load.
        if(StringUtil.isEmpty(picUrl)){
            picUrl="https://cdn.example/android/img/vip2.png";
        }
        // The placeholder icon shows until the image arrives, and Glide uses mContext, the context
        // passed to the constructor.
        Glide.with(mContext).load(picUrl).placeholder(R.mipmap.icon_vip_power).into(showEquityPic);
    }

    @OnClick({R.id.dialog_equity_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_equity_close:
                dismiss();
                break;
        }
    }


}
