/*
 * Scales gallery cards around their centre according to their distance from the middle.
 */
package com.my.peiyine.ui.view;

import android.view.View;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

/**
 * 会员卡片画廊的变换：居中的卡片原大，越偏离中心越小。
 */
public class ScaleTransformer implements GalleryLayoutManager.ItemTransformer {

    @Override
    public void transformItem(GalleryLayoutManager layoutManager, View item, float fraction) {
        item.setPivotX(item.getWidth() / 2.f);
        item.setPivotY(item.getHeight() / 2.0f);
        // A fraction of 0 gives 1.0, ±0.5 gives 0.9 and ±1 gives 0.8. The centre pivot keeps a
        // card centred while it shrinks.
        float scale = 1 - 0.2f * Math.abs(fraction);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }
}
