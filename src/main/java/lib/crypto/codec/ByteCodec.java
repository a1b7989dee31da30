/*
 * XORs the data with the key repeated over its length; applying it twice restores the input, which
 * is why decode just calls encode.
 */
package lib.crypto.codec;

/**
 * 数据文件的字节编码：逐字节与密钥循环异或，编码和解码是同一个运算
 */
public class ByteCodec {
    public static byte[] encode(byte[] data, byte[] key) {
        if (data == null) {
            return null;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // A null or empty key copies the bytes unchanged; with a 3-byte key, byte 4 uses
            // key[1].
            out[i] = key == null || key.length == 0 ? data[i] : (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    public static byte[] decode(byte[] data, byte[] key) {
        return encode(data, key);
    }
}
