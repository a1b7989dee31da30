/*
 * Hands the type string unchanged to RealSampleFragment.newInstance for every category.
 */
package com.my.peiyine.ui.fragment;

import androidx.fragment.app.Fragment;

/**
 * 按样音分类建真人主播页；分类 "0" 是全部样音。
 */
public class TypeFragmentFactory {

    public static Fragment create(String type) {
        return RealSampleFragment.newInstance(type);
    }
}
