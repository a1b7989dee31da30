/*
 * A single mutable bitmap field, null until it is assigned.
 */
package com.my.peiyine.bl.bizinterface.model;

import android.graphics.Bitmap;

/**
 * 切图得到的一块图片
 */
public class ImagePiece {
    public Bitmap bitmap;
}
