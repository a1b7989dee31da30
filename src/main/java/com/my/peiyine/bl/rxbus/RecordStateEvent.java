/*
 * Immutable recording command for the bus: one of the three state constants plus a segment number,
 * both fixed at construction and read back through plain getters.
 */
package com.my.peiyine.bl.rxbus;

/**
 * RxBus "record" 标签上的录音指令：state 1 开始、2 继续（新的一段）、3 停止；segment 是分段序号，
 * 录音写到临时目录下的 &lt;segment&gt;.pcm。
 */
public class RecordStateEvent {

    public static final int STATE_START = 1;
    public static final int STATE_RESUME = 2;
    public static final int STATE_STOP = 3;

    private final int state;
    private final int segment;

    public RecordStateEvent(int state, int segment) {
        this.state = state;
        this.segment = segment;
    }

    public int getState() {
        return state;
    }

    public int getSegment() {
        return segment;
    }
}
