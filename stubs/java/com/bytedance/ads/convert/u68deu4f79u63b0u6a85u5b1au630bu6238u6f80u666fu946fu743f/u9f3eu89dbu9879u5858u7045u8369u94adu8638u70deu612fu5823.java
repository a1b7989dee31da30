// Stand-in for the ByteDance ads conversion SDK's event-report helper (com.bytedance.ads.convert),
// which no registry serves, under the obfuscated names the app calls. Events are not sent anywhere.
package com.bytedance.ads.convert.u68deu4f79u63b0u6a85u5b1au630bu6238u6f80u666fu946fu743f;

public final class u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823 {

    private u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823() {
    }

    /** Purchase event: type, name, id, number, channel, currency, success, amount. */
    public static void 鼾觛项塘灅荩钭蘸烞愯堣(String type, String name, String id, int num, String channel,
            String currency, boolean isSuccess, int amount) {
    }

    /** Register event: method, success. */
    public static void 婡锉窦(String method, boolean isSuccess) {
    }
}
