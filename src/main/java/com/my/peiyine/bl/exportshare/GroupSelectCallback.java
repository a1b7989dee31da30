/*
 * Reacts to a choice in a group list. Position 0 opens AddGroupActivity. Any other position
 * sanitizes the title of the shared ttsData and shows AgreementDialog2 for it, with a
 * ShareRefreshCallback that saves and refreshes when the user confirms.
 */
package com.my.peiyine.bl.exportshare;

import android.content.Intent;

import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.ui.usercenter.AddGroupActivity;
import com.my.utils.strings.StringUtil;

class GroupSelectCallback implements IntCallback {
    final Mp3ExportListener listener;

    GroupSelectCallback(Mp3ExportListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCode(int position) {
        if (position == 0) {
            listener.exportManager.context.startActivity(new Intent(listener.exportManager.context, AddGroupActivity.class));
        } else {
            // The title is rewritten in place on the shared ttsData, so both the dialog and the
            // later database update see the sanitized value.
            listener.exportManager.ttsData.title = "" + StringUtil.sanitize(listener.exportManager.ttsData.title);
            AgreementDialog2.show(listener.exportManager.context, listener.exportManager.ttsData, new ShareRefreshCallback(this));
        }
    }
}
