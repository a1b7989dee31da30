/*
 * Connects a RecordSelectFragment to its inflated view for ButterKnife. The constructor looks up
 * the required list and next views and forwards clicks on next to the fragment's onClick, and
 * unbind undoes both.
 */
package com.my.peiyine.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class RecordSelectFragment_ViewBinding implements Unbinder {
    private RecordSelectFragment target;

    private View nextView;

    public RecordSelectFragment_ViewBinding(final RecordSelectFragment fragment, View source) {
        target = fragment;

        fragment.mAudioLv = Utils.findRequiredViewAsType(source, R.id.m_audio_lv, "field 'mAudioLv'", ListView.class);
        nextView = Utils.findRequiredView(source, R.id.m_next_tv, "method 'onClick'");
        // The debouncing listener drops repeated clicks that arrive in quick succession, so a
        // double tap cannot post the selection twice.
        nextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        RecordSelectFragment target = this.target;
        // The target is cleared on the first call, so unbinding a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAudioLv = null;

        nextView.setOnClickListener(null);
        nextView = null;
    }
}
