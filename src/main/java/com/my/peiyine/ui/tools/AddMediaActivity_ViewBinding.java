/*
 * Wires AddMediaActivity's layout to its fields. Each required view is looked up by id in source
 * and assigned to the activity. Clicks on the right, next and back views are routed through
 * debouncing listeners to the activity's onClick. unbind reverses this, and a second call throws.
 */
package com.my.peiyine.ui.tools;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class AddMediaActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private AddMediaActivity target;

    /**
     * The clickable views are kept only so unbind can detach their listeners.
     */
    private View rightTvView;

    private View nextTvView;

    private View backView;

    public AddMediaActivity_ViewBinding(final AddMediaActivity target, View source) {
        this.target = target;

        View view;
        // The description string names the field and is used in the error if the required view is
        // missing or of the wrong type.
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onClick'");
        target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
        rightTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mAudioLv = Utils.findRequiredViewAsType(source, R.id.m_audio_lv, "field 'mAudioLv'", ListView.class);
        view = Utils.findRequiredView(source, R.id.m_next_tv, "field 'mNextTv' and method 'onClick'");
        target.mNextTv = Utils.castView(view, R.id.m_next_tv, "field 'mNextTv'", TextView.class);
        nextTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
        // The back view has no field; it is bound only for its click method.
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AddMediaActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields, so any later unbind call fails at the null
        // check.
        this.target = null;

        target.mTitleTv = null;
        target.mRightTv = null;
        target.mAudioLv = null;
        target.mNextTv = null;
        target.mInputEt = null;

        // Detaching the listeners drops the views' references to the activity.
        rightTvView.setOnClickListener(null);
        rightTvView = null;
        nextTvView.setOnClickListener(null);
        nextTvView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
