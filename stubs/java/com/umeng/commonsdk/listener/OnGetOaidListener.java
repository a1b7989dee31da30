// Stand-in for the Umeng common SDK (com.umeng.commonsdk.listener, not served by a registry):
// OAID result listener.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
