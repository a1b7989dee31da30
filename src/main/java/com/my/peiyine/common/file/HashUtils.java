/*
 * Hashes text with MD5 and renders the 16-byte digest as hex.
 */
package com.my.peiyine.common.file;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 of a text as 32 lowercase hex digits; used to turn device ids into fixed-length keys.
 */
public class HashUtils {

    /**
     * A null text hashes as the empty text.
     */
    public static String encode(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns signed bytes into 0..255, so -1 prints as "ff" and 10 as
                // "0a", always two digits each.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // The checked lookup failure is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
