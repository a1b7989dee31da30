/*
 * Binds RealAnchorActivity's annotated view fields from a source view and sends back-icon clicks
 * to target.onClick. The constructor looks up each required id, failing with the given field
 * description when a view is missing or has the wrong type, and keeps the back view so unbind can
 * detach its listener. unbind clears target first, so a second call throws.
 */
package com.my.peiyine.ui.real;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.peiyine.R;

public class RealAnchorActivity_ViewBinding implements Unbinder {
    private RealAnchorActivity target;

    private View backView;

    public RealAnchorActivity_ViewBinding(final RealAnchorActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.m_back_iv, "field 'mBackIv' and method 'onClick'");
        target.mBackIv = Utils.castView(view, R.id.m_back_iv, "field 'mBackIv'", ImageView.class);
        // The view is kept separately because unbind nulls the target's fields but must still
        // remove this listener.
        backView = view;
        // The debouncing listener ignores a click that follows an accepted one too closely, so a
        // quick double tap calls onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mRootLl'", RelativeLayout.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.m_slide_tab, "field 'mTabLayout'", SlidingTabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        RealAnchorActivity target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBackIv = null;
        target.mTitleTv = null;
        target.mRootLl = null;
        target.mTabLayout = null;
        target.mViewPager = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
