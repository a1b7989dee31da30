/*
 * Holds the context passed in, for use as the customer-service SDK's event handler.
 */
package com.my.peiyine.common.file;

import android.content.Context;

import com.qiyukf.unicorn.api.event.UnicornEventBase;

/**
 * The customer-service SDK's handler for event type 5, made with the application context.
 */
public class ChatEvent implements UnicornEventBase<Object> {

    private final Context context;

    public ChatEvent(Context context) {
        this.context = context;
    }
}
