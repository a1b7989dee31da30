/*
 * Debug screen that shares the debug-samples and log paths through WeChat, deletes both, and
 * starts an anchor download that reports its output path. initView binds each row to its handler.
 * Both share handlers go through shareFile, which checks that the path exists and then branches on
 * API level. On API 24 and above it sends a FileProvider content URI to an explicit WeChat
 * activity; below that it builds a file message with the WeChat open SDK.
 */
package com.my.peiyine.ui.usercenter;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.AnchorDetail;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.cloud.file.DebugConfig;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

public class LogActivity extends BaseActivity {

    private void onDebugLogClick(View view) {
        // The fileName argument is used only as the message title in the pre-24 SDK branch of
        // shareFile.
        shareFile(DebugConfig.samplesDir, "debug.txt");
    }

    private void onClearClick(View view) {
        // Each directory is checked and deleted independently, and the confirmation toast is shown
        // even when neither existed.
        if (FileUtil.exists(DebugConfig.samplesDir)) {
            FileUtil.delete(DebugConfig.samplesDir);
        }
        if (FileUtil.exists(DebugConfig.logDir)) {
            FileUtil.delete(DebugConfig.logDir);
        }
        ToastUtil.show(this, "日志已清除!");
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onLogClick(View view) {
        shareFile(DebugConfig.logDir, "log.txt");
    }

    private void onAnchorClick(View view) {
        // The download is asynchronous; the success toast reports
        // StoragePaths.rootAnchorsFilePath(), and the returned list is not used here.
        AnchorManager.instance().downAnchor(new AnchorManager.ILoadAnchorListener() {
            @Override
            public void onLoadAnchorFail() {
                toast("生成失败");
            }

            @Override
            public void onLoadAnchorSuccess(List<AnchorDetail> list) {
                toast("生成成功 " + StoragePaths.rootAnchorsFilePath());
            }
        });
    }

    private void shareFile(String path, String fileName) {
        File file = new File(path);
        if (!file.exists()) {
            ToastUtil.show(LogActivity.this, "文件不存在");
            return;
        }

        if (Build.VERSION.SDK_INT >= 24) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri fileUri = FileProvider.getUriForFile(
                    LogActivity.this,
                    this.getPackageName() + ".fileprovider",
                    file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType("text/plain");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
            shareIntent.setPackage("com.tencent.mm");
            // The explicit component targets WeChat's share screen. If WeChat or that activity is
            // absent, startActivity throws ActivityNotFoundException, which the catch below turns
            // into a toast.
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            shareIntent.setComponent(comp);
            try {
                startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.show(LogActivity.this, "分享失败");
            }
        } else {
            //微信分享文件的code start
            IWXAPI api = WXAPIFactory.createWXAPI(LogActivity.this, "YOUR_WECHAT_APP_ID", true);
            // The app is registered before sendReq. WXFileObject takes the raw path, so no content
            // URI is needed on these API levels.
            api.registerApp("YOUR_WECHAT_APP_ID");

//初始化一个WXFileObject，填写文件路径
            WXFileObject fileObject = new WXFileObject(); //发送本地文件
            fileObject.setFilePath(path);
//初始化WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
//设置mediaObject
            msg.mediaObject = fileObject;
            msg.description = "日志";
            msg.mediaTagName = "日志";
            msg.title = fileName; //文件名
//创建Req并且发送
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A timestamp makes the transaction string distinct per request, so a reply can be
            // matched to it.
            req.transaction = "file" + System.currentTimeMillis();
            // WXSceneSession sends the file to a chat conversation.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = msg;
            api.sendReq(req);
        }
    }

    /**
     * Uses findViewById, so it has to run after setContentView, as onCreate does.
     */
    protected void initView() {

        applyImmersiveTop(findViewById(R.id.title_layout));

        TextView title_tv = (TextView) findViewById(R.id.m_title_tv);
        title_tv.setText("日志");

        View back = findViewById(R.id.m_back_iv);
        back.setOnClickListener(this::onBackClick);

        // m_al_log_ll shares the debug-samples path and m_log_ll shares the log path.
        View safety = findViewById(R.id.m_al_log_ll);
        safety.setOnClickListener(this::onDebugLogClick);
        View log = findViewById(R.id.m_log_ll);
        log.setOnClickListener(this::onLogClick);
        View clear = findViewById(R.id.m_clear_ll);
        clear.setOnClickListener(this::onClearClick);
        View anchor = findViewById(R.id.anchor_ll);
        anchor.setOnClickListener(this::onAnchorClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        initView();
    }

}
