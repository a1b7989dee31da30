package com.my.peiyine.bl.bizinterface;

import android.content.Context;

/**
 * Base of the request classes: holds the context their requests and error texts use.
 */
public class BaseApi {
    protected Context context;
}
