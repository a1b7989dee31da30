/*
 * Connects MediaActivity to its layout. The constructor assigns the title bar, tab strip and pager
 * fields from source by id, then routes both the back and commit buttons to the activity's single
 * onClick, which switches on the view id. unbind nulls the fields and detaches both listeners. A
 * second unbind throws because target is already cleared.
 */
package com.my.peiyine.ui.task;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.peiyine.R;

public class MediaActivity_ViewBinding implements Unbinder {

    private MediaActivity target;

    /**
     * Both button views are kept only so unbind can remove their listeners.
     */
    private View backView;

    private View commitView;

    public MediaActivity_ViewBinding(MediaActivity target, View source) {
        this.target = target;

        View view;
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mRootLl'", RelativeLayout.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        target.mSlideTab = Utils.findRequiredViewAsType(source, R.id.m_slide_tab, "field 'mSlideTab'", SlidingTabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
        // The same view local is reused for each button. The fields store the references the
        // listeners need to be cleared later.
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_commit_tv, "method 'onClick'");
        commitView = view;
        // The debouncing wrapper filters rapid repeat taps, so one burst of taps on commit does
        // not open several dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        MediaActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind fail on the check above.
        this.target = null;

        target.mRootLl = null;
        target.mTitleTv = null;
        target.mSlideTab = null;
        target.mViewPager = null;

        // Removing each listener releases the anonymous listener's hold on the activity.
        backView.setOnClickListener(null);
        backView = null;
        commitView.setOnClickListener(null);
        commitView = null;
    }
}
