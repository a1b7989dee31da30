/*
 * Bottom panel for a just-uploaded TTSData work that offers a WeChat mini-program share or copies
 * a link to the clipboard. setData must be called before the first show, since onCreate and both
 * actions read the record's fields. link() picks the share URL when it has text and falls back to
 * the audio file's URL. The same choice feeds both the displayed text and the copied clip.
 */
package com.my.peiyine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.utils.strings.StringUtil;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

/**
 * Shown when a work has been uploaded: shares it as the WeChat mini-program page of the work
 * ("path?workid=..&authorid=..") or copies its link (share URL, else the audio URL).
 */
public class VoiceShareDialog extends Dialog {
    private final Context context;
    private TTSData data;

    public VoiceShareDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    public void setData(TTSData data) {
        this.data = data;
    }

    private String link() {
        // E.g. an empty or null shareUrl with ossMp3Url set yields ossMp3Url.
        return StringUtil.isEmpty(data.shareUrl) ? data.ossMp3Url : data.shareUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_voice_share);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) findViewById(R.id.m_title_tv)).setText("作品「" + (data.title == null ? "" : data.title) + "」已上传，分享给好友");
        ((TextView) findViewById(R.id.m_link_tv)).setText(link());
        findViewById(R.id.m_wx_tv).setOnClickListener(v -> {
            dismiss();
            // Mini-program sharing needs an Activity. With any other Context the panel just closes
            // without sharing.
            if (context instanceof Activity) {
                // The path is the remotely configured page plus query parameters, e.g. page
                // "pages/x" with uploadId 12 and authorid 7 gives "pages/x?workid=12&authorid=7".
                CommonUtils.shareMiniProgram((Activity) context, RemoteConfig.getInstance().getShareWxSmallPath() + "?workid=" + data.uploadId + "&authorid=" + data.authorid, data.title, data.iconurl);
            }
        });
        findViewById(R.id.m_copy_tv).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is "link", and the text is worked out again through link() at tap
            // time.
            clipboard.setPrimaryClip(ClipData.newPlainText("link", link()));
            ToastUtil.show(context, "链接已复制");
            dismiss();
        });
        findViewById(R.id.m_cancel_tv).setOnClickListener(v -> dismiss());
    }
}
