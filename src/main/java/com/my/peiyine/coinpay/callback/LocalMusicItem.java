/*
 * Callbacks reporting whether a coin purchase succeeded or failed.
 */
package com.my.peiyine.coinpay.callback;

public interface LocalMusicItem {
    void onSuccess( );
    void onFailure();
}
