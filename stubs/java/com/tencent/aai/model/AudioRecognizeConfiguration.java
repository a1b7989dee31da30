// Stand-in for Tencent real-time ASR's AudioRecognizeConfiguration (com.tencent.aai.model), which no registry serves.
package com.tencent.aai.model;

public class AudioRecognizeConfiguration {

    private AudioRecognizeConfiguration() {
    }

    public static class Builder {

        /**
         * Every setter ignores its value; build always returns an empty configuration.
         */
        public Builder setSilentDetectTimeOut(boolean enable) {
            return this;
        }

        public Builder audioFlowSilenceTimeOut(int millis) {
            return this;
        }

        public Builder minVolumeCallbackTime(int millis) {
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return new AudioRecognizeConfiguration();
        }
    }
}
