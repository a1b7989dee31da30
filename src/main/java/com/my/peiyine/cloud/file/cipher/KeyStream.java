/*
 * Produces a fixed byte key sequence that is the same for every new instance. nextKey walks
 * keyTable one row at a time, changing direction each time, and puts a constant key at every turn.
 */
package com.my.peiyine.cloud.file.cipher;

public class KeyStream {
    private int[][] keyTable;  // 密钥流
    private int pos;
    private int offset;
    private int index;
    private int unusedKeysSize;

    public KeyStream() {
        index = -1;
        pos = 8;
        offset = 1;
        unusedKeysSize = -1;
        keyTable = new int[][]{
                new int[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
                new int[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
                new int[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
                new int[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
                new int[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
                new int[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
                new int[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
                new int[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}
        };
    }

    /**
     * The walk runs: turn key, row 0 forward (7 keys), turn key, row 7 backward, turn key, row 1
     * forward, then rows 6, 2, 5, 3, 4, 4, 3 and so on. Each pass therefore takes 8 calls.
     */
    public int nextKey() {
        int count = ++unusedKeysSize;
        int key;
        if (index < 0) {
            offset = 1;
            pos = (8 - pos) % 8;
            key = 0xC3;
        } else if (index > 6) {
            offset = -1;
            pos = 7 - pos;
            key = 0xD8;
        } else {
            key = keyTable[pos][index];
        }
        index += offset;
        // 在特定序号上生成的密钥被丢弃，改用下一个
        if (count == 32768 || (count > 32768 && (count + 1) % 32768 == 0)) {
            return nextKey();
        }
        return key;
    }
}
