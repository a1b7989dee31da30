// Stand-in for the maker's utility library (com.mingyang.common.utils): turns an object (the
// service config) into a URL-safe Base64 name.
package com.mingyang.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class FileNames {
    private FileNames() {
    }

    public static String encode(Object value) {
        String text = String.valueOf(value);
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
