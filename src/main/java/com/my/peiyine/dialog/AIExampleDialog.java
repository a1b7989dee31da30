/*
 * Shows a bottom-anchored list of fixed sample prompts and hands the one the user taps to a
 * caller-supplied StringCallback, then closes. The caller creates the dialog, calls setTarget and
 * shows it. onCreate builds the list from the examples array, and the click handler reads that
 * same array by position, so list rows and strings stay aligned.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.StringCallback;
import com.my.peiyine.ui.adapter.AIExampleAdapter;

public class AIExampleDialog extends Dialog implements View.OnClickListener {

    ImageView closeButton;

    ListView listView;
    AIExampleAdapter adapter;

    StringCallback receiver;

    /**
     * The adapter's rows and the click handler both index into this one array, so the row at
     * position 2 delivers examples[2].
     */
    String[] examples = new String[]{"地球上的生命是如何起源的？", "全球化对文化多样性的影响", "写一篇关于冬梅的作文", "大学生心理健康教育", "番茄炒蛋怎么做？"};

    Context context;

    public AIExampleDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ai_example);
        Window window = getWindow();
        if (window != null) {
            // Full width and content height, pinned to the bottom edge with the bottom animation
            // style.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomAnimStyle);
            window.setGravity(Gravity.BOTTOM);
        }
        closeButton = (ImageView) findViewById(R.id.m_close_iv);
        listView = (ListView) findViewById(R.id.m_example_lv);
        adapter = new AIExampleAdapter(context);
        adapter.setExamples(examples);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // receiver is read without a null check, so setTarget must have been called before
                // any row is tapped.
                receiver.onSingle(examples[position]);
                dismiss();
            }
        });

        closeButton.setOnClickListener(this);

    }

    public void setTarget(StringCallback target){
        this.receiver = target;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m_close_iv) {
            dismiss();
        }
    }
}
