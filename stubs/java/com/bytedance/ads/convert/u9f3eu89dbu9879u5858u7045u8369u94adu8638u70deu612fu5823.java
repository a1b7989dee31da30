// Stand-in for the ByteDance ads conversion SDK's entry class (com.bytedance.ads.convert), which no
// registry serves, under the obfuscated names the app calls. Init only records the config.
package com.bytedance.ads.convert;

import android.content.Context;

public final class u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823 {

    /** The SDK's single instance. */
    public static final u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823 棞佹掰檅嬚挋戸澀景鑯琿 =
            new u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823();

    private Context context;
    private com.bytedance.ads.convert.u5a61u9509u7aa6.u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823 config;

    private u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823() {
    }

    /** init(Context, config). */
    public void 溌錌婳儷藔堫滷鯺钠繰霐冔(Context context,
            com.bytedance.ads.convert.u5a61u9509u7aa6.u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823 config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }
}
