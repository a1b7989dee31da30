/*
 * Holds the given context while implementing the customer-service SDK's image loading interface.
 */
package com.my.peiyine.common.file;

import android.content.Context;

import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * Image loader handed to the customer-service SDK at start-up.
 */
public class ImageLoader implements UnicornImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }
}
