// Stand-in for Aliyun number authentication's TokenResultListener (com.mobile.auth.gatewayauth), which no registry serves.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String response);

    void onTokenFailed(String response);
}
