// Stand-in for the ByteDance ads conversion SDK's init config (com.bytedance.ads.convert), which no
// registry serves, under the obfuscated names the app calls. It only keeps the settings: no
// conversion data leaves the app here.
package com.bytedance.ads.convert.u5a61u9509u7aa6;

public class u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823 {

    /** Supplies a device identifier when the SDK asks for it. */
    public interface IdCallback {
        String get();
    }

    private final boolean[] switches = new boolean[4];
    private IdCallback oaidCallback;
    private IdCallback androidIdCallback;

    public void 孎鉆衚攏藽讶(boolean on) {
        switches[0] = on;
    }

    public void 塱悀郩勵壈暠桕刴沵丞(boolean on) {
        switches[1] = on;
    }

    public void 虀護肥箴悽(boolean on) {
        switches[2] = on;
    }

    public void 焅訖醅嵿篧倜禮(boolean on) {
        switches[3] = on;
    }

    /** The custom OAID callback. */
    public void 玃軁快珙啧鑜牆畢(IdCallback callback) {
        oaidCallback = callback;
    }

    /** The custom Android ID callback. */
    public void 耴鱕(IdCallback callback) {
        androidIdCallback = callback;
    }
}
