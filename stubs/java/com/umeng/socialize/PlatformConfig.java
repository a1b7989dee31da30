// Stand-in for Umeng share's PlatformConfig (com.umeng.socialize), which no registry serves.
package com.umeng.socialize;

public final class PlatformConfig {

    private PlatformConfig() {
    }

    /**
     * All four ignore their arguments; nothing is registered.
     */
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setWXFileProvider(String authority) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setQQFileProvider(String authority) {
    }
}
