// Stand-in for AndroidAutoSize's AutoSize (me.jessyan.autosize), which no registry serves. Screens
// keep Android's own density here.
package me.jessyan.autosize;

import android.app.Application;

public final class AutoSize {

    private AutoSize() {
    }

    public static void checkAndInit(Application application) {
    }
}
