/*
 * Lazily created singleton that puts task-specific entry points over the base class's upload
 * helpers uploadAndShare, uploadWorkFile, uploadContent and uploadFile. Each entry point passes a
 * fixed tag such as "realVoice", "Conf", "opinion" or "share" where the helper takes one. It also
 * passes an anonymous adapter that relays the helper's result to the caller's callback. The
 * ExportCallback adapters relay only success. The StatusCallback adapters relay success and the
 * one-argument failure, and send the two-argument failure through ReportUtils.notifyFailed.
 */
package com.my.peiyine.bl.exportshare;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

public class RemoteShareExportManager extends BaseShareExportVoiceDataManage {
    /**
     * This field is set once, by the first getInstance call. The Context given then stays in use,
     * and contexts passed to later calls are ignored.
     */
    private static RemoteShareExportManager instance;

    private RemoteShareExportManager(Context context) {
        new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        String content = (String) msg.obj;
                        ToastUtil.show(RemoteShareExportManager.this.context, content);
                        break;
                }
            }
        };
        this.context = context;
    }

    public static RemoteShareExportManager getInstance(Context context) {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (RemoteShareExportManager.instance == null) {
            synchronized (RemoteShareExportManager.class) {
                if (RemoteShareExportManager.instance == null) {
                    RemoteShareExportManager.instance = new RemoteShareExportManager(context);
                }
            }
        }
        return instance;
    }

    public void fetchRealVoice(Context localContext, String voice, String title,
                               OnSuccessCallback callback) {
        // The upload is tagged "realVoice". Only the success notification reaches the caller's
        // callback.
        uploadAndShare("realVoice", voice, title, new ExportCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String msg) {

            }
        }, localContext);
    }

    public void fetchConfig(Context localContext, String voice, String title, StatusCallback callback) {
        // The upload is tagged "Conf". The argument order is tag, voice, title, callback and
        // context, the same as uploadAndShare.
        uploadWorkFile("Conf", voice, title, new StatusCallback() {
            @Override
            public void onFailed(String info, String code) {
                // ReportUtils hands the failure to onFailed(info), which tells the caller.
                ReportUtils.notifyFailed(this, info, code);
            }

            @Override
            public void onFailed(String info) {
                callback.onFailed(info);
            }

            @Override
            public void onSuccess(String content) {
                callback.onSuccess(content);
            }
        }, localContext);
    }

    public void fetchVoiceInfo(Context localContext, String voice, String title, StatusCallback callback) {
        // Unlike the other helpers, uploadContent takes the context first, takes no tag, and takes
        // the callback last.
        uploadContent(localContext, voice, title, new StatusCallback() {
            @Override
            public void onFailed(String info, String code) {
                // As in fetchConfig, the two-argument failure is handed to ReportUtils together
                // with this adapter rather than the caller's callback.
                ReportUtils.notifyFailed(this, info, code);
            }

            @Override
            public void onFailed(String info) {
                callback.onFailed(info);
            }

            @Override
            public void onSuccess(String content) {
                callback.onSuccess(content);
            }
        });
    }

    public void submitOpinion(Context localContext, String voice, String text, OnSuccessCallback callback) {
        // This reuses uploadAndShare with the tag "opinion", passing the opinion text where
        // fetchRealVoice passes a title.
        uploadAndShare("opinion", voice, text, new ExportCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String msg) {

            }
        }, localContext);
    }

    public void shareContent(Context localContext, String path, String type, String title, StatusCallback callback) {
        // uploadFile takes the file path and a type between the tag and the title.
        uploadFile("share", path, type, title, new StatusCallback() {
            @Override
            public void onFailed(String info, String code) {
                ReportUtils.notifyFailed(this, info, code);
            }

            @Override
            public void onFailed(String info) {
                callback.onFailed(info);
            }

            @Override
            public void onSuccess(String text) {
                callback.onSuccess(text);
            }
        }, localContext);
    }

}
