// Stand-in for the maker's native curl library helpers (com.mingyang.jni.curl.utils): app
// directory and the CA bundle (cacert.pem) placed there for the transport.
package com.mingyang.jni.curl.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class Misc {
    private Misc() {
    }

    /** The app's private files folder, ending with a separator. */
    public static String getAppDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /** Copies cacert.pem from the app's assets, or else the system CA bundle, into getAppDir. */
    public static void copyCertFile(Context context) {
        File target = new File(getAppDir(context), "cacert.pem");
        if (target.exists()) {
            return;
        }
        InputStream in = null;
        try {
            try {
                in = context.getAssets().open("cacert.pem");
            } catch (Exception e) {
                File system = new File("/etc/ssl/certs/ca-certificates.crt");
                if (!system.exists()) {
                    return;
                }
                in = new FileInputStream(system);
            }
            OutputStream out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
        } catch (Exception e) {
            target.delete();
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
