/*
 * Static entry points for the app's dialogs, most of them thin overloads that fill in titles and
 * button texts and hand off to one of a few builders. Message-style dialogs all go through
 * message, which resolves an activity from the given context or the session's current one and
 * silently does nothing if none is usable. Name dialogs go through showNameDialog, which edits a
 * TTSData in place, stores it when it already has a database ID, and then tells a listener. The
 * tool-result variant chains that to opening the export screen. The loading and quota helpers
 * stand apart and return their result to the caller.
 */
package com.my.peiyine.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.SessionHolder;
import com.my.peiyine.base.ui.BottomDialog;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.ui.exportshare.ExportActivity;
import com.my.peiyine.ui.usercenter.ChargeActivity;
import com.my.utils.strings.StringUtil;

import SharedPrefs.Keeper.MessageUtils.TimeUtil;

/**
 * The app's common dialogs in one place: the sign-in agreement, the membership agreement before
 * paying, messages and confirmations, loading dialogs, the text quota check, and the name dialog
 * of a work (rename, or save a tool result and go on to the export screen).
 */
public class AgreementDialog2 {

    /** Answer of the name dialog of a work. */
    public interface ExportDialogActionListener {
        void onSuccess();

        void onCancel();

        default void onError(String msg) {
        }
    }

    /** Choice of a list prompt, by position. */
    public interface AgreementCallback {
        void onSelected(int position);
    }

    // ---------- agreements ----------

    /** Terms of service and privacy policy before signing in; "同意" calls back. */
    public static void show(Activity activity, BottomDialog.ConfirmCallback callback) {
        BottomDialog.BottomDialogBuilder<Object> builder = new BottomDialog.BottomDialogBuilder<>(activity);
        builder.setContentView(R.layout.dialog_login_agreement);
        builder.setAnimStyle(R.style.BottomAnimStyle);
        builder.setCanceledOnTouchOutside(false);
        // Cancel only dismisses and the callback hears nothing; touching outside cannot close the
        // dialog.
        builder.setOnClickListener(R.id.m_cancel_tv, (dialog, view) -> dialog.dismiss());
        builder.setOnClickListener(R.id.m_agree_tv, (dialog, view) -> {
            // Dismissing first means the dialog is gone before the callback runs, even if the
            // callback throws.
            dialog.dismiss();
            callback.onConfirm(dialog, view);
        });
        builder.show();
    }

    /** Membership agreement before paying; confirming answers 1, closing answers nothing. */
    public static void show(Activity activity, int type, IntCallback callback) {
        AgreementDialog dialog = new AgreementDialog(activity);
        dialog.setCallback(() -> callback.onCode(1));
        dialog.show();
    }

    public static void showPayChannel(Activity activity, int payType, IntCallback callback) {
        show(activity, payType, callback);
    }

    // ---------- messages and confirmations ----------

    public static void show(Activity activity, String msg) {
        message(activity, null, msg, "确定", null, 0, 0, null);
    }

    /** Without a listener only "确定"; with one, "取消" and "确定" go to it. */
    public static void show(Activity activity, ShareProgressDialog.ShareDialogListener listener, String msg) {
        // The cancel text is supplied only when there is a listener, and message adds a negative
        // button only for a non-null cancel text.
        message(activity, "温馨提示", msg, "确定", listener == null ? null : "取消", 0, 0, listener);
    }

    /** One button with its own background and text colour resources (0 for the defaults). */
    public static void show(Activity activity, String title, String msg, String button, int bgRes, int colorRes, ShareProgressDialog.ShareDialogListener listener) {
        message(activity, title, msg, button, null, bgRes, colorRes, listener);
    }

    public static void showMessage(Context context, ShareProgressDialog.ShareDialogListener listener, String msg) {
        message(context, null, msg, "确定", null, 0, 0, listener);
    }

    public static void showErrorDialog(Context context, ShareProgressDialog.ShareDialogListener listener, String msg) {
        message(context, "提示", msg, "确定", null, 0, 0, listener);
    }

    public static void showPathDialog(Context context, ShareProgressDialog.ShareDialogListener listener, String title, String path) {
        message(context, title, path, "确定", null, 0, 0, listener);
    }

    /** "cancel" answers 0, "ok" answers 1. */
    public static void showConfirm(Activity activity, String msg, String cancel, String ok, IntCallback callback) {
        CommonUtils.showConfirmDialog(activity, msg, cancel, ok, callback);
    }

    public static void showConfirm(Activity activity, String title, String msg, String ok, String cancel, ShareProgressDialog.ShareDialogListener listener) {
        message(activity, title, msg, ok, cancel, 0, 0, listener);
    }

    /**
     * Falls back to the session's current activity for non-activity contexts such as the
     * application, and may return null.
     */
    private static Activity activityOf(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return SessionHolder.getInstance().getCurrentActivity();
    }

    private static void message(Context context, String title, String msg, String ok, String cancel, int bgRes, int colorRes, final ShareProgressDialog.ShareDialogListener listener) {
        Activity activity = activityOf(context);
        // Without a live activity the request is dropped, and the listener never hears back.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MessageDialog2 dialog = new MessageDialog2(activity);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(msg);
        // A null listener is allowed, because both button handlers check it on each click.
        if (cancel != null) {
            dialog.setNegative(cancel, v -> {
                if (listener != null) {
                    listener.onCancel();
                }
            });
        }
        dialog.setPositive(ok, bgRes, colorRes, v -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });
        dialog.show();
    }

    // ---------- loading ----------

    /** A shown loading dialog with the message; the caller dismisses it. */
    public static AlertDialog createLoadingDialog(Context context, String msg) {
        LoadingDialog dialog = new LoadingDialog(context, msg);
        // Non-activity contexts are always shown, and only a finishing activity skips show. The
        // unshown dialog is still returned, so callers can call dismiss either way.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static AlertDialog create(Context context, String msg) {
        return createLoadingDialog(context, msg);
    }

    public static AlertDialog createLoading(Context context, String msg) {
        return createLoadingDialog(context, msg);
    }

    // ---------- text quota ----------

    /**
     * True (and a notice) when the text does not fit in the characters left this month: the
     * quota and the characters used come from the membership info (request 1042) in
     * SettingsStore, the VIP ones for members. A quota of 0 (not loaded) blocks nothing.
     */
    public static boolean checkTextLimit(String text, final Activity activity) {
        boolean vip = UserManager.getInstance().isVip();
        SettingsStore store = SettingsStore.getInstance();
        // VIP members are checked against the VIP quota and count, everyone else against the free
        // ones; missing or non-numeric values become 0.
        int limit = toInt(vip ? store.getVipTextNum() : store.getFreeTextNum());
        int used = toInt(vip ? store.getVipTextSize() : store.getFreeTextSize());
        int length = text == null ? 0 : text.length();
        // Example: with limit 1000 and used 950, a text of 80 characters gives 1030 > 1000, so the
        // check blocks and reports 50 left and 80 needed; with 40 characters it passes. Length
        // counts UTF-16 units.
        if (limit <= 0 || used + length <= limit) {
            return false;
        }
        // Max keeps the remaining count from going negative when the used count already exceeds
        // the quota.
        String msg = "本月剩余可用" + Math.max(0, limit - used) + "字，本次需要" + length + "字";
        if (vip) {
            show(activity, msg + "，请减少文本后再试。");
        } else {
            // Non-members get a two-button dialog whose second button (code 1) opens the charge
            // screen on its first tab.
            CommonUtils.showCustomDialog(activity, "温馨提示", msg + "，开通会员可获得更多字数。", "取消", "开通会员", code -> {
                if (code == 1) {
                    Intent intent = new Intent(activity, ChargeActivity.class);
                    intent.putExtra("index", 0);
                    activity.startActivity(intent);
                }
            });
        }
        return true;
    }

    private static int toInt(String value) {
        try {
            // Catching every exception also covers a null value, so an absent store value reads as
            // 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------- name of a work ----------

    /** Rename a work: the title is set (and stored when the record is saved) before onSuccess. */
    public static void show(Context context, TTSData data, ExportDialogActionListener listener) {
        showNameDialog(context, data, "重命名", listener);
    }

    public static void showExport(Activity activity, TTSData data, ExportDialogActionListener listener) {
        showNameDialog(activity, data, "保存作品", listener);
    }

    public static void showExportDialog(Activity activity, TTSData data, ExportDialogActionListener listener) {
        showNameDialog(activity, data, "修改作品名称", listener);
    }

    /** A tool's result: after naming it, the export screen opens for source "tools". */
    public static void show(Activity activity, TTSData data) {
        show(activity, data, "tools");
    }

    public static void showWorkDialog(Activity activity, TTSData data) {
        show(activity, data, "tools");
    }

    public static void showSaveDialog(Activity activity, TTSData data) {
        show(activity, data, "tools");
    }

    public static void showWithData(Activity activity, TTSData data, String source) {
        show(activity, data, source);
    }

    public static void show(final Activity activity, final TTSData data, final String source) {
        showNameDialog(activity, data, "处理完成，保存作品", new ExportDialogActionListener() {
            @Override
            public void onSuccess() {
                // Runs after the name dialog has saved the title, so the export screen receives
                // the named data.
                ExportActivity.startExportTts(activity, source, data);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * data must not be null; its title pre-fills the field, with the cursor placed after the last
     * character.
     */
    private static void showNameDialog(Context context, final TTSData data, String title, final ExportDialogActionListener listener) {
        final Activity activity = activityOf(context);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_rename);
        ((TextView) dialog.findViewById(R.id.m_title_tv)).setText(title);
        final EditText nameEt = dialog.findViewById(R.id.m_name_et);
        if (data.title != null) {
            nameEt.setText(data.title);
            nameEt.setSelection(nameEt.getText().length());
        }
        dialog.findViewById(R.id.m_cancel_tv).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        dialog.findViewById(R.id.m_sure_tv).setOnClickListener(v -> {
            String name = nameEt.getText().toString().trim();
            // A blank or whitespace-only name keeps the dialog open and is reported through
            // onError, whose default does nothing.
            if (StringUtil.isEmpty(name)) {
                if (listener != null) {
                    listener.onError("请输入作品名称");
                }
                return;
            }
            dialog.dismiss();
            // The trimmed name replaces the title in place, so the caller's object sees it even
            // when nothing is stored.
            data.title = name;
            if (StringUtil.isEmpty(data.time)) {
                // Only an empty time is stamped with the current time; an existing time is kept on
                // rename.
                data.time = TimeUtil.currentTime();
            }
            // Only records that already have a database ID are updated; a new record stays in
            // memory for the caller to store.
            if (data.ID > 0) {
                TtsDataDao.getInstance(activity).update(data);
            }
            if (listener != null) {
                listener.onSuccess();
            }
        });
        dialog.show();
    }
}
