/*
 * Binds an OriginalFragment's views from a root view. It finds the input field, the size label and
 * the tag list by id and assigns them to the fragment's fields. It then attaches debounced click
 * listeners to four views, and every one of them forwards to the fragment's onViewClicked. unbind
 * may be called only once: it clears those fields and listeners, and a second call throws.
 */
package com.my.peiyine.ui.ai;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class OriginalFragment_ViewBinding implements Unbinder {
    /**
     * Non-null while bindings are live; unbind sets it to null, and that is how a repeat call is
     * detected.
     */
    private OriginalFragment target;

    /**
     * The clicked views are kept only so unbind can detach their listeners.
     */
    private View clearTv;
    private View historyTv;
    private View setTv;
    private View createTv;

    public OriginalFragment_ViewBinding(OriginalFragment target, View source) {
        this.target = target;

        // The description string names the member in the error ButterKnife raises when the id is
        // missing from the layout or the view has the wrong type.
        target.mInputEt = Utils.findRequiredViewAsType(
                source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
        target.mSizeTv = Utils.findRequiredViewAsType(
                source, R.id.m_size_tv, "field 'mSizeTv'", TextView.class);
        target.mTagRv = Utils.findRequiredViewAsType(
                source, R.id.m_tag_rv, "field 'mTagRv'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.m_clear_tv, "method 'onViewClicked'");
        this.clearTv = view;
        // The debouncing listener ignores a tap that arrives while an earlier click is still being
        // handled, so rapid double taps reach onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_history_tv, "method 'onViewClicked'");
        this.historyTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_set_tv, "method 'onViewClicked'");
        this.setTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_create_tv, "method 'onViewClicked'");
        this.createTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        OriginalFragment target = this.target;
        // A second unbind throws rather than silently doing nothing.
        if(target == null){
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mInputEt = null;
        target.mSizeTv = null;
        target.mTagRv = null;

        // Clearing the listeners stops the views from calling back into a fragment whose fields
        // are already null.
        this.clearTv.setOnClickListener(null);
        this.clearTv = null;
        this.historyTv.setOnClickListener(null);
        this.historyTv = null;
        this.setTv.setOnClickListener(null);
        this.setTv = null;
        this.createTv.setOnClickListener(null);
        this.createTv = null;
    }
}
