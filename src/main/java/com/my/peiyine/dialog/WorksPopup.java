/*
 * Popup window with two text options, add and edit. It reports the choice as an int through an
 * IntCallback and then dismisses itself. The listener must be set before either option is tapped,
 * because onClick calls it with no null check.
 */
package com.my.peiyine.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.IntCallback;

public class WorksPopup extends PopupWindow implements View.OnClickListener {
    TextView addText;
    TextView editText;

    IntCallback listener;

    public WorksPopup(Context context) {
        super(context);
        View popupView = View.inflate(context, R.layout.dialog_set_works,null);//加载布局
        addText = popupView.findViewById(R.id.m_add_tv);
        editText = popupView.findViewById(R.id.m_edit_tv);
        editText.setOnClickListener(this);
        addText.setOnClickListener(this);
        setContentView(popupView);//填入弹窗
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);//设置弹窗的宽度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);//设置弹窗的高度
        setFocusable(true);//设置获取焦点，这样点击其他地方就能关闭弹出框
        // Gives the window a transparent background, so only the inflated layout's own drawing is
        // visible.
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,R.color.transparent)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m_add_tv){
            // Add maps to code 1 and edit to code 0; in both cases the listener is called before
            // dismiss.
            listener.onCode(1);
            this.dismiss();
        }else if (v.getId() == R.id.m_edit_tv){
            listener.onCode(0);
            this.dismiss();
        }
    }

    public void setListener(IntCallback listener) {
        this.listener = listener;
    }
}
