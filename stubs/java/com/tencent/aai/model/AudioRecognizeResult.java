// Stand-in for Tencent real-time ASR's AudioRecognizeResult (com.tencent.aai.model), which no registry serves.
package com.tencent.aai.model;

public class AudioRecognizeResult {

    private String text;
    /**
     * Never set here, so these read as null or zero rather than the server's values.
     */
    private String voiceId;
    private long startTime;
    private long endTime;
    private String resultJson;

    public AudioRecognizeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getResultJson() {
        return resultJson;
    }
}
