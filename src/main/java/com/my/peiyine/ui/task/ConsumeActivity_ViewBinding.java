/*
 * Connects ConsumeActivity to its layout. The constructor looks up each required view in source by
 * id, assigns it to the matching activity field, and wires the back button to onViewClicked.
 * unbind clears those fields and removes the listener. Because it nulls target on the first call,
 * a second call throws IllegalStateException.
 */
package com.my.peiyine.ui.task;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class ConsumeActivity_ViewBinding implements Unbinder {

    private ConsumeActivity target;

    /**
     * Kept only so unbind can detach the click listener it set.
     */
    private View backView;

    public ConsumeActivity_ViewBinding(ConsumeActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has another type. The
        // quoted text names the field in that error message.
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mRootLl'", RelativeLayout.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        target.mConsumeRv = Utils.findRequiredViewAsType(source, R.id.m_consume_rv, "field 'mConsumeRv'", RecyclerView.class);
        target.mEmptyLl = Utils.findRequiredViewAsType(source, R.id.m_empty_ll, "field 'mEmptyLl'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
        backView = view;
        // The debouncing listener filters rapid repeat taps before forwarding to the activity, so
        // finish is not triggered several times by one burst of clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        ConsumeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the field resets makes any later unbind hit the check above.
        this.target = null;

        target.mRootLl = null;
        target.mTitleTv = null;
        target.mConsumeRv = null;
        target.mEmptyLl = null;

        // Removing the listener drops the anonymous listener's reference to the activity along
        // with the view.
        backView.setOnClickListener(null);
        backView = null;
    }
}
