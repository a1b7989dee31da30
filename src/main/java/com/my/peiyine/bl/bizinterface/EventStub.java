/*
 * Holds a static handler for QR code callback events that does nothing with its arguments.
 */
package com.my.peiyine.bl.bizinterface;

public final class EventStub {

    // No-op.
    public static void handle(WeixinClient.QrCodeCallback callback, String discard_value_url) {
    }
}
