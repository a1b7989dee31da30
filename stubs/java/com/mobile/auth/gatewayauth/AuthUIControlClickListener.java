// Stand-in for Aliyun number authentication's AuthUIControlClickListener (com.mobile.auth.gatewayauth), which no registry serves.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {

    void onClick(String code, Context context, String jsonObj);
}
