/*
 * Shows a confirmation dialog that asks the user to read agreement text before opening a
 * membership. Each agreement title in the message is blue and tappable, and opens a help page. The
 * caller sets status and a callback before showing the dialog. onCreate reads status once and
 * shows two links when it is "1" and one link for any other value. Tapping the confirm view runs
 * the callback's onDone and then dismisses the dialog, while the close icon only dismisses it.
 */
package com.my.peiyine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.VoidCallback;
import com.my.peiyine.ui.usercenter.HelpActivity;
import com.my.utils.strings.StringUtil;
import com.my.widget.GradientView;

public class AgreementDialog extends Dialog implements View.OnClickListener {
    private ImageView closeView;
    private TextView contentText;
    private GradientView sureView;
    /**
     * Must be set before the confirm view is tapped, because onClick calls onDone on it with no
     * null check.
     */
    VoidCallback callback;
    /**
     * Read only in onCreate, so it must be set before the dialog is first shown; a null or empty
     * value is treated as "0".
     */
    String status;

    /**
     * Both spans cast the dialog's context field to Activity when tapped, so the dialog must be
     * built with an Activity context for the links to open.
     */
    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            // 处理点击用户协议
            HelpActivity.start((Activity) context, "会员协议", "http://www.dubbing-app.example/newapp/default/#/pages/agreement/agreement?app=示例应用&c=示例企业&type=py&abb=示例");
        }
    };

    ClickableSpan renewalSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            // 处理点击续费协议
            HelpActivity.start((Activity) context, "续费协议", "https://www.dubbing-app.example/newapp/default/#/pages/autoCost/andord?app=示例应用&c=示例企业&type=py&abb=示例");
        }
    };

    Context context;

    public AgreementDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m_cancle_iv) {
            this.dismiss();
        } else if (v.getId() == R.id.m_sure_tv) {
            // The callback runs before dismiss, so it runs while the dialog is still showing.
            callback.onDone();
            this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_xieyi);
        closeView = findViewById(R.id.m_cancle_iv);
        contentText = findViewById(R.id.m_xieyi_tv);
        sureView = findViewById(R.id.m_sure_tv);
        closeView.setOnClickListener(this);
        sureView.setOnClickListener(this);
        if (StringUtil.isEmpty(status)) {
            status = "0";
        }
        // Character offsets in the two-link text: the first 《 is at 6 and its 》 at 11, so the
        // end-exclusive range 6–12 covers 《会员协议》. 和 sits at 12, and the second title runs from 13
        // to 18, giving 13–19, which is the full length of 19 characters.
        if (status.equals("1")) {
            // 创建包含普通文本和可点击链接的 SpannableStringBuilder
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("开通前请阅读《会员协议》和《续费协议》");

            // 《会员协议》的文字颜色
            ForegroundColorSpan userAgreementColor = new ForegroundColorSpan(Color.parseColor("#5490FF"));
            // 《续费协议》的文字颜色
            ForegroundColorSpan renewalColor = new ForegroundColorSpan(Color.parseColor("#5490FF"));
            spannableStringBuilder.setSpan(userAgreementSpan, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // "《会员协议》" 的索引范围
            spannableStringBuilder.setSpan(renewalSpan, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // "《续费协议》" 的索引范围
            // 将颜色设置应用到 SpannableStringBuilder
            spannableStringBuilder.setSpan(userAgreementColor, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(renewalColor, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置 TextView 可点击
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setText(spannableStringBuilder);

        } else {
            // 创建包含普通文本和可点击链接的 SpannableStringBuilder
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("开通前请阅读《会员协议》");

            // 《会员协议》的文字颜色
            ForegroundColorSpan userAgreementColor = new ForegroundColorSpan(Color.parseColor("#5490FF"));

            // The range is 6–12, as in the two-link text, because this shorter string is exactly
            // the first twelve characters of that text.
            spannableStringBuilder.setSpan(userAgreementSpan, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // "《会员协议》" 的索引范围

            // 将颜色设置应用到 SpannableStringBuilder
            spannableStringBuilder.setSpan(userAgreementColor, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置 TextView 可点击
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setText(spannableStringBuilder);
        }
    }

    public void setCallback(VoidCallback callback) {
        this.callback = callback;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
