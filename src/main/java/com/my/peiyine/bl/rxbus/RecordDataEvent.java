package com.my.peiyine.bl.rxbus;

/**
 * RxBus "record" 标签上录到的一块采样（16 位单声道），用来画波形。
 */
public class RecordDataEvent {

    private final short[] samples;
    private final int length;

    public RecordDataEvent(short[] samples, int length) {
        this.samples = samples;
        this.length = length;
    }

    public short[] getSamples() {
        return samples;
    }

    /** samples 中有效采样的个数 */
    public int getLength() {
        return length;
    }
}
