// Stand-in for the maker's utility library (com.mingyang.common.utils): text file writing.
package com.mingyang.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public final class IoUtils {
    private IoUtils() {
    }

    /** Writes (or appends) the text as UTF-8, creating parent folders; false on failure. */
    public static boolean writeFile(String path, String content, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            w.write(content == null ? "" : content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
