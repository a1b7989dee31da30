/*
 * Shows a dialog with a tip text and a confirm text; tapping the confirm text or the close icon
 * dismisses it, with the views and clicks wired by its binding class.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.my.peiyine.R;

public class EarnDialog extends Dialog {
    @BindView(R.id.m_tip_tv)
    TextView mTipTv;
    @BindView(R.id.m_sure_tv)
    TextView mSureTv;
    @OnClick({R.id.m_sure_tv, R.id.m_close_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_sure_tv:
                dismiss();
                break;
            case R.id.m_close_iv:
                dismiss();
                break;
        }
    }

    protected EarnDialog() {
        super(null);
    }
}
