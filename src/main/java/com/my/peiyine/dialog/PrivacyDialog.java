/*
 * Presents the agreement prompt: a centered dialog whose body text carries two tappable, blue
 * links to the user agreement and privacy policy pages, plus two buttons. Pressing agree or
 * disagree posts a RefreshEvent on the RxBus "refresh" tag carrying agree_xieyi or refuse_xieyi,
 * then closes the dialog, leaving the outcome to whatever subscribes to that tag. The link spans
 * read context only when tapped and cast it to Activity, so the dialog must be built with an
 * Activity context.
 */
package com.my.peiyine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.ui.usercenter.HelpActivity;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    TextView titleView;
    TextView contentView;
    TextView agreeButton;
    TextView disagreeButton;


    Context context;

    public PrivacyDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    /**
     * Both buttons behave the same apart from the event payload; the dialog itself records no
     * choice.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.agreement) {
            RxBus.get().post("refresh", new RefreshEvent<>("agree_xieyi"));
            dismiss();
        } else if (id == R.id.disagreement) {
            RxBus.get().post("refresh", new RefreshEvent<>("refuse_xieyi"));
            dismiss();
        }
    }

    /**
     * Field initializers run before the constructor assigns context, which works only because
     * context is read inside onClick, long after construction.
     */
    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            HelpActivity.openWebPage((Activity) context, "用户协议", "http://www.dubbing-app.example/newapp/default/#/?app=配音鹅&c=ExampleCo&type=py&abb=Example");
        }
    };

    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            HelpActivity.openWebPage((Activity) context, context.getString(R.string.app_name) + "隐私政策", "http://www.dubbing-app.example/newapp/default/#/pages/privacy/py/privacy?app=配音鹅&c=ExampleCo&type=py&abb=Example&appid=YOUR_APP_ID");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.IOSAnimStyle);
            window.setGravity(Gravity.CENTER);
        }
        titleView = (TextView) findViewById(R.id.m_title_tv);
        contentView = (TextView) findViewById(R.id.content);
        agreeButton = (TextView) findViewById(R.id.agreement);
        disagreeButton = (TextView) findViewById(R.id.disagreement);

        titleView.setText("欢迎使用" + context.getString(R.string.app_name));

        SpannableStringBuilder spannableString = new SpannableStringBuilder("感谢您选择并信赖我们的产品！为保障您的隐私与个人信息安全，我们将始终采用互联网行业通用的技术手段及数据安全防护措施。关于具体的保护细则，您可通过查阅完整的《用户协议》和《隐私协议》进行深入了解。若您认可上述内容，请点击 “同意并继续”，开启我们的服务体验。");
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#5490FF"));//设置前景色属性为蓝色
        // The second link needs its own color span object, because setting an already attached
        // span again would move it rather than add a second range.
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor("#5490FF"));
        // Each link range starts at the index of its bracketed title in the full body text and
        // ends 6 characters later, the length of 《用户协议》 or 《隐私协议》 with both brackets, so the whole
        // title becomes clickable. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // outside the span.
        spannableString.setSpan(userAgreementSpan, "感谢您选择并信赖我们的产品！为保障您的隐私与个人信息安全，我们将始终采用互联网行业通用的技术手段及数据安全防护措施。关于具体的保护细则，您可通过查阅完整的《用户协议》和《隐私协议》进行深入了解。若您认可上述内容，请点击 “同意并继续”，开启我们的服务体验。".indexOf("《用户协议》") ,"感谢您选择并信赖我们的产品！为保障您的隐私与个人信息安全，我们将始终采用互联网行业通用的技术手段及数据安全防护措施。关于具体的保护细则，您可通过查阅完整的《用户协议》和《隐私协议》进行深入了解。若您认可上述内容，请点击 “同意并继续”，开启我们的服务体验。".indexOf("《用户协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); spannableString.setSpan(privacySpan, "感谢您选择并信赖我们的产品！为保障您的隐私与个人信息安全，我们将始终采用互联网行业通用的技术手段及数据安全防护措施。关于具体的保护细则，您可通过查阅完整的《用户协议》和《隐私协议》进行深入了解。若您认可上述内容，请点击 “同意并继续”，开启我们的服务体验。".indexOf("《隐私协议》"), "感谢您选择并信赖我们的产品！为保障您的隐私与个人信息安全，我们将始终采用互联网行业通用的技术手段及数据安全防护措施。关于具体的保护细则，您可通过查阅完整的《用户协议》和《隐私协议》进行深入了解。若您认可上述内容，请点击 “同意并继续”，开启我们的服务体验。".indexOf("《隐私协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(fcs, "感谢您选择并信赖我们的产品！为保障您的隐私与个人信息安全，我们将始终采用互联网行业通用的技术手段及数据安全防护措施。关于具体的保护细则，您可通过查阅完整的《用户协议》和《隐私协议》进行深入了解。若您认可上述内容，请点击 “同意并继续”，开启我们的服务体验。".indexOf("《用户协议》"), "感谢您选择并信赖我们的产品！为保障您的隐私与个人信息安全，我们将始终采用互联网行业通用的技术手段及数据安全防护措施。关于具体的保护细则，您可通过查阅完整的《用户协议》和《隐私协议》进行深入了解。若您认可上述内容，请点击 “同意并继续”，开启我们的服务体验。".indexOf("《用户协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); spannableString.setSpan(fcs2, "感谢您选择并信赖我们的产品！为保障您的隐私与个人信息安全，我们将始终采用互联网行业通用的技术手段及数据安全防护措施。关于具体的保护细则，您可通过查阅完整的《用户协议》和《隐私协议》进行深入了解。若您认可上述内容，请点击 “同意并继续”，开启我们的服务体验。".indexOf("《隐私协议》"), "感谢您选择并信赖我们的产品！为保障您的隐私与个人信息安全，我们将始终采用互联网行业通用的技术手段及数据安全防护措施。关于具体的保护细则，您可通过查阅完整的《用户协议》和《隐私协议》进行深入了解。若您认可上述内容，请点击 “同意并继续”，开启我们的服务体验。".indexOf("《隐私协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes touches on the text to the ClickableSpans; without it the
        // links are shown but do nothing.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(spannableString);

        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);

    }


}
