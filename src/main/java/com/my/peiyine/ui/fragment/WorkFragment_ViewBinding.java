/*
 * Copies the two views from the inflated layout into WorkFragment's fields when constructed,
 * failing if either is missing or of the wrong type, and clears them on unbind.
 */
package com.my.peiyine.ui.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.peiyine.R;
import com.my.widget.NavigationTabStrip;

public class WorkFragment_ViewBinding implements Unbinder {
    private WorkFragment target;

    public WorkFragment_ViewBinding(WorkFragment target, View source) {
        this.target = target;

        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.nts_top, "field 'mTabLayout'", NavigationTabStrip.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        WorkFragment target = this.target;
        // unbind works once; target is set to null below, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
        target.mViewPager = null;
    }
}
