/*
 * Wraps an input stream and XORs every byte it returns with the next key from its own KeyStream.
 * Both read methods share that stream, so the key position moves exactly once per byte delivered,
 * in file order.
 */
package com.my.peiyine.cloud.file.cipher;

import java.io.IOException;
import java.io.InputStream;

public class KeyedInputStream extends InputStream {

    private InputStream inputStream;

    private KeyStream keyStream;

    /**
     * @param inputStream 文件输入流
     */
    public KeyedInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        this.keyStream = new KeyStream();
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // A result of 0 or -1 uses no keys, which keeps each key aligned with its byte's position
        // in the file.
        int readLen = inputStream.read(b, off, len);

        /*
            * 对读取的结果进行异或运行
         */
        if (readLen > 0) {
            // readLen！=-1
            for (int i = 0; i < readLen; i++) {
                // The byte is sign-extended here, but after the XOR and the cast back, the low
                // eight bits match what the unsigned value would give.
                int valueOfFileChar = b[off + i];
                b[off + i] = (byte) (keyStream.nextKey() ^ valueOfFileChar);
            }
        }
        return readLen;
    }

    @Override
    public int read() throws IOException {
        int read = inputStream.read();
        if (read == -1) {
            return read;
        }
        // 文件真实数据 异或 密钥流
        return keyStream.nextKey() ^ read;
    }
}
