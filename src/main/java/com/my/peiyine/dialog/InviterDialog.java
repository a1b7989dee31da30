/*
 * Shows inviter records as one text block, built in onCreate from the list given to setData.
 */
package com.my.peiyine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.InviteInfo;

import java.util.List;

/**
 * Lists the inviter records sent after login: invitees, total and withdrawable cash, one line each.
 */
public class InviterDialog extends Dialog {

    List<InviteInfo> inviteInfos;

    public InviterDialog(Activity activity) {
        super(activity, R.style.DialogStyle);
    }

    /**
     * Call before show(); the text is built once, when the dialog is created.
     */
    public void setData(List<InviteInfo> inviteInfos) {
        this.inviteInfos = inviteInfos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inviter);
        StringBuilder text = new StringBuilder();
        // The list must be set before the dialog is created; an empty list leaves the text empty.
        // Lines are joined with '\n' and no trailing newline, so two records give exactly two
        // lines.
        for (InviteInfo info : inviteInfos) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append("邀请人数：").append(info.inviteNum)
                    .append("  累计奖励：").append(info.totalCash).append("元")
                    .append("  可提现：").append(info.cash).append("元");
        }
        ((TextView) findViewById(R.id.m_content_tv)).setText(text);
        // The only button just closes the dialog.
        findViewById(R.id.m_ok_tv).setOnClickListener(v -> dismiss());
    }
}
