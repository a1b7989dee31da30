/*
 * Copies a file through KeyedInputStream, so the target holds each source byte XORed with the key
 * stream. Each copy starts a fresh KeyStream, and XOR undoes itself, so copying an output again
 * restores the original bytes.
 */
package com.my.peiyine.cloud.file.cipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopier {

    private String sourcePath;
    private String targetPath;

    /**
     * @param sourcePath 源文件
     * @param targetPath 拷贝到的目标文件
     */
    public FileCopier(String sourcePath, String targetPath) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        new File(sourcePath).length();
    }

    public void copy() throws IOException {
        try (KeyedInputStream inputStream = new KeyedInputStream(new FileInputStream(sourcePath)); FileOutputStream outputStream = new FileOutputStream(targetPath)) {
            // The buffer size affects only speed, because keys advance once per byte however the
            // reads are chunked.
            byte[] buffer = new byte[1024 * 64];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        }
    }
}
