/*
 * Encrypts text into Base64 that holds a fresh random 16-byte IV followed by the AES-CBC body, and
 * decrypts by splitting the bytes again at that same offset. Both directions build the key through
 * keyOf, so only the same key string reverses the output. Errors come back as null instead of
 * exceptions.
 */
package com.my.peiyine.cloud.file;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文本加解密：AES/CBC，密钥取 key 的 SHA-256 前 16 字节，结果是 Base64（随机 IV 在前）。
 * 缓存文件（如优惠券）和请求参数用它加密，CommonUtils.readFileText 读回时解密。
 */
public class CryptoUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /** 加密失败或 plain 为 null 时返回 null */
    public static String encrypt(String plain, String key) {
        if (plain == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on every call makes the same plain text encrypt differently each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // copyOf puts the IV first and makes the array full size, and the body then fills from
            // byte 16 on. For example, 5 bytes of text pad to a 16-byte body, giving 32 bytes and
            // 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 不是用同一 key 加密的文本（或 null）返回 null */
    public static String decrypt(String cipherText, String key) {
        if (cipherText == null || key == null) {
            return null;
        }
        try {
            byte[] in = Base64.getDecoder().decode(cipherText.trim());
            // 16 bytes or fewer leaves no body after the IV, so such input is turned away before
            // the cipher runs.
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeping 16 of the 32 digest bytes gives an AES-128 key.
     */
    private static SecretKeySpec keyOf(String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}
