/*
 * Shows a screen-wide list of recognition languages anchored to the bottom of the screen. Tapping
 * a row reports a display label and a language code through the registered callback and then
 * closes the dialog, while the close icon only dismisses it.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.my.peiyine.cloud.file.ScreenUtil;
import com.my.peiyine.R;
import com.my.peiyine.callback.listener.StringCallback;
import com.my.peiyine.ui.adapter.RttAdapter;

/**
 * Desc: 语言选择弹窗
 */

public class LanguageDialog extends Dialog {
    @BindView(R.id.m_language_lv)
    ListView mLanguageLv;
    Context mContext;
    RttAdapter adapter;
    /**
     * The two arrays are parallel, because a row's position indexes both of them, so entries must
     * be added or reordered together.
     */
    String[] languageNames = {"中文(普通话)", "英文", "中英文", "中文(方言)","日语"};
    String[] languageCodes = {"16k_zh","16k_en", "16k_zh-PY", "16k_zh_dialect","16k_ja"};

    StringCallback listener;

    public LanguageDialog(Context context) {
        super(context, R.style.DialogStyle);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_language);
        ButterKnife.bind(this);
        getWindow().setLayout(ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity( Gravity.BOTTOM);
        adapter = new RttAdapter(mContext);
        adapter.setData(languageNames);

        // Row 0 starts highlighted regardless of any earlier choice.
        adapter.setSelected(0);
        mLanguageLv.setAdapter(adapter);
        // listener is called without a null check, so setListener must be called before the user
        // can tap a row.
        mLanguageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 3 report shortened labels, so tapping the dialect row sends
                // ("方言", "16k_zh_dialect"), while tapping row 1 sends ("英文", "16k_en").
                if (position == 0) {
                    listener.onDual("中文", languageCodes[position]);
                } else if (position == 3) {
                    listener.onDual("方言", languageCodes[position]);
                } else {
                    listener.onDual(languageNames[position], languageCodes[position]);
                }
                dismiss();
            }
        });
    }
    @OnClick(R.id.m_close_iv)
    public void onViewClicked() {
        dismiss();
    }

    public void setListener(StringCallback listener) {
        this.listener = listener;
    }
}
