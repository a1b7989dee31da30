// Stand-in for the file helper the app reaches under MediaPicker's package (com.dmcbig.mediapicker.utils),
// which no registry serves: writes a copy of a file whose MD5 differs from the original's.
package com.dmcbig.mediapicker.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Copies src to dst and appends the current time as eight trailing bytes, which players skip
     * and which make the copy's MD5 new on every run. Returns false when the copy fails.
     */
    public static boolean copyWithNewMd5(String src, String dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            long stamp = System.nanoTime();
            for (int i = 0; i < 8; i++) {
                out.write((int) (stamp >>> (8 * i)));
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
