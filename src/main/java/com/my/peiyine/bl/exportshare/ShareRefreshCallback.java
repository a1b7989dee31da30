/*
 * Handles the outcome of AgreementDialog2 for GroupSelectCallback. Confirming saves the
 * already-sanitized ttsData through TtsDataDao and posts two refresh events. Cancel does nothing,
 * and an error is shown through MessageDialog.
 */
package com.my.peiyine.bl.exportshare;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.MessageDialog;

class ShareRefreshCallback implements AgreementDialog2.ExportDialogActionListener {
    final GroupSelectCallback group;

    ShareRefreshCallback(GroupSelectCallback group) {
        this.group = group;
    }

    @Override
    public void onSuccess() {
        TtsDataDao.getInstance(group.listener.exportManager.context).update(group.listener.exportManager.ttsData);
        // Both events go to the "refresh" tag, one carrying "export" and the other "export2", so
        // subscribers that check either label reload.
        RxBus.get().post("refresh", new RefreshEvent<>("export"));
        RxBus.get().post("refresh", new RefreshEvent<>("export2"));
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(String s) {
        MessageDialog.showError(this, s);
    }
}
