/*
 * Reply of the voice-identify request, holding a numeric code and the data string that is still
 * encrypted.
 */
package com.my.peiyine.bl.bizinterface.model;

/**
 * 声音识别（请求 1046）的回复；data 是加密的 JSON
 */
public class AnchorIdentifyData {
    public int code;
    public String data;
}
