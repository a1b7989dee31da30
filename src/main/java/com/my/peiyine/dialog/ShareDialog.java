/*
 * Bottom sheet that shares a web page to a WeChat chat or to Moments through the WeChat Open SDK,
 * or copies the link. setShareInfo supplies the title, description and link before showing. imgUrl
 * is stored, but the thumbnail always comes from a bundled resource. Each action closes the sheet
 * when it finishes, except when WeChat is missing: that case only shows a toast and leaves the
 * sheet open.
 */
package com.my.peiyine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.my.peiyine.R;
import com.my.peiyine.cloud.file.ClipboardHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

/**
 * 网页分享面板：把标题、描述和链接以网页消息分享到微信好友或朋友圈，或复制链接。
 */
public class ShareDialog extends Dialog {
    private final Activity activity;
    private String title;
    private String desc;
    private String link;
    private String imgUrl;

    public ShareDialog(Activity activity) {
        super(activity, R.style.DialogStyle);
        this.activity = activity;
    }

    /** 在 show() 之前调用 */
    public void setShareInfo(String title, String desc, String link, String imgUrl) {
        this.title = title;
        this.desc = desc;
        this.link = link;
        this.imgUrl = imgUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        // The window is set after setContentView so the sheet is full width, anchored at the
        // bottom and slides with BottomAnimStyle.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomAnimStyle);
        }
        // Both WeChat buttons share one path and differ only in the scene: Session for a chat,
        // Timeline for Moments.
        findViewById(R.id.share_weixin).setOnClickListener(v -> shareToWeixin(SendMessageToWX.Req.WXSceneSession));
        findViewById(R.id.share_circle).setOnClickListener(v -> shareToWeixin(SendMessageToWX.Req.WXSceneTimeline));
        findViewById(R.id.share_copy).setOnClickListener(v -> {
            // Copies the link as given to setShareInfo, so a null link copies nothing useful but
            // still shows the success toast.
            ClipboardHelper.copyToClipboard(activity, link);
            ToastUtil.show(activity, "复制成功");
            dismiss();
        });
        findViewById(R.id.m_cancel_tv).setOnClickListener(v -> dismiss());
    }

    private void shareToWeixin(int scene) {
        // A new API object is created on each tap, and the install check comes first, so no
        // message is built when WeChat is absent.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(activity, "您还没有安装微信");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // 封面用应用自带的缩略图（imgUrl 是网络图片，这里不下载）
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_weixin_thumb_data);
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG quality 40 keeps the thumbnail bytes small. If decoding fails, the message goes
            // out without thumbData.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            msg.thumbData = baos.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current milliseconds after "webpage" make each request's transaction id distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
        dismiss();
    }
}
